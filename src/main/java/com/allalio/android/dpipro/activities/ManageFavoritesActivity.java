/*
 * Lets the user edit the saved favorite values. The list shows an adapter built from
 * Favorites.getValues(), and rows removed there change only the adapter's own copy until Save
 * writes it back with setValues and saveValues and closes the screen. The options menu starts a
 * text-file picker whose result comes back through onActivityResult, where the user picks merge or
 * replace and the list is rebuilt and saved at once. Export writes from Favorites to a fixed file
 * on external storage.
 */
package com.allalio.android.dpipro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.allalio.android.dpipro.Favorites;
import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.adapters.FavoritesAdapter;

import java.io.File;

public class ManageFavoritesActivity extends Activity {
    static final int MANAGE_FAVES_CODE = 200;
    static final int PICK_IMPORT_FILE = 201;
    static final int PICK_EXPORT_FOLDER = 202;
    private ListView listFaves;
    private FavoritesAdapter adapter;

    /**
     * Builds a new adapter from the current Favorites values each time, so removals made in the
     * previous adapter but not yet saved are dropped.
     */
    private void refresh() {
        adapter = new FavoritesAdapter(this, Favorites.getValues());

        listFaves.setAdapter(adapter);
    }

    // UI events
    public void btnCancelFaves_Click(View v) {
        this.finish();
    }

    public void btnSaveFaves_Click(View v) {
        saveFaves();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Only the import request is handled, and resultCode is not read, so a null data
            // Intent is the only case that skips the import.
            case PICK_IMPORT_FILE:
                if (data != null) {
                    final String fname = data.getDataString().replace("file:///", "");

                    new AlertDialog.Builder(this)
                        .setTitle("替换或合并")
                        .setMessage("您是要使用此文件来替换您当前的常用，还是将此文件中的内容与您当前的常用合并？")
                        .setPositiveButton("合并", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // merge
                                Favorites.importFromFile(ManageFavoritesActivity.this, fname, true);
                                // The list is rebuilt from Favorites after the import, and that
                                // same list is written back and saved, so the imported result is
                                // kept without pressing Save.
                                refresh();
                                Favorites.setValues(adapter.getValues());
                                Favorites.saveValues(ManageFavoritesActivity.this);
                                Toast.makeText(ManageFavoritesActivity.this, "已导入常用", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("替换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // replace
                                Favorites.importFromFile(ManageFavoritesActivity.this, fname, false);
                                refresh();
                                Favorites.setValues(adapter.getValues());
                                Favorites.saveValues(ManageFavoritesActivity.this);
                                Toast.makeText(ManageFavoritesActivity.this, "已导入常用", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_faves_activity);

        listFaves = (ListView)findViewById(R.id.listFaves);

        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_faves, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         boolean ret = true;

         switch (item.getItemId()) {
            case R.id.menu_import:
                doImport();
                break;
             case R.id.menu_export:
                doExport();
                break;
             case R.id.menu_save_faves:
                 saveFaves();
                 break;
             case R.id.menu_discard:
                 finish();
                 break;
             default:
                 ret = super.onOptionsItemSelected(item);
         }

         return ret;
    }

    /**
     * Stores the adapter's copy, so removals made on this screen are what gets saved; the activity
     * then finishes, and the toast uses the application context so it can outlive the activity.
     */
    public void saveFaves() {
        Favorites.setValues(adapter.getValues());
        Favorites.saveValues(this);
        Toast.makeText(getApplicationContext(), "常用已保存", Toast.LENGTH_SHORT).show();

        this.finish();
    }

    private void doImport() {
        // import a file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The URI of the picked file comes back to onActivityResult under PICK_IMPORT_FILE.
        startActivityForResult(intent, PICK_IMPORT_FILE);
    }

    private void doExport() {
        // Exports from Favorites rather than the adapter, so unsaved removals on this screen are
        // not in the file; the file name is fixed, so every export targets the same path.
        Favorites.exportToFile(this,
                new File(Environment.getExternalStorageDirectory(), "dpi_favorites.txt").getAbsolutePath());
    }
}
