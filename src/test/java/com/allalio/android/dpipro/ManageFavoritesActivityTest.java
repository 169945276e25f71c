/*
 * Exercises the favourites editor on the stub device. Favourites are either stored through
 * Favorites or written straight into the app's favourites file, and the editor lists them in its
 * ListView. Rows are removed through each row's remove button, and the save, discard, import and
 * export actions are checked against the file that Favorites reads. Removals live only in the
 * editor until a save writes them out.
 */
package com.allalio.android.dpipro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allalio.android.dpipro.activities.HomeActivity;
import com.allalio.android.dpipro.activities.ManageFavoritesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ManageFavoritesActivityTest extends DeviceTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String favouritesFile() {
        return new File(app().getFilesDir(), Favorites.FAVORITES_FILENAME).getPath();
    }

    private static void store(Integer... values) {
        // Sets the static list and writes it, so the file and memory agree before the editor
        // opens.
        Favorites.setValues(new Vector<Integer>(Arrays.asList(values)));
        Favorites.saveValues(app());
    }

    private static ManageFavoritesActivity open() {
        return Robolectric.buildActivity(ManageFavoritesActivity.class).setup().get();
    }

    private static List<String> rows(ManageFavoritesActivity activity) {
        ListView list = activity.findViewById(R.id.listFaves);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call builds a fresh row view with nothing to reuse, so the text reflects the
            // adapter's data at that moment.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblDPI)).getText().toString());
        }
        return rows;
    }

    private static void remove(ManageFavoritesActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listFaves);
        ListAdapter adapter = list.getAdapter();
        // The remove button sits inside the row view. Clicking it on a freshly built row is
        // expected to drop the item at that position from the editor's list.
        adapter.getView(row, null, list).findViewById(R.id.btnRemove).performClick();
    }

    @Test
    public void openedFromHomeMenuListsRemovesAndSaves() throws Exception {
        write(favouritesFile(), "160\n200\n240\n");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        selectMenuItem(home, R.id.menu_manage_faves);
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ManageFavoritesActivity activity = Robolectric.buildActivity(ManageFavoritesActivity.class, started.intent).setup().get();
        assertEquals(Arrays.asList("160", "200", "240"), rows(activity));

        // Removing index 1 drops 200 from the editor's list.
        remove(activity, 1);
        assertEquals(Arrays.asList("160", "240"), rows(activity));
        activity.findViewById(R.id.btnSaveFaves).performClick();
        // Saving writes one value per line and finishes the editor.
        assertEquals("160\n240\n", read(favouritesFile()));
        assertTrue(activity.isFinishing());
        // The home screen reloads the favourites from the file when the editor returns.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(160, 240), Favorites.getValues());
    }

    @Test
    public void menuSavesToo() throws Exception {
        store(160, 240);
        ManageFavoritesActivity activity = open();
        remove(activity, 0);
        selectMenuItem(activity, R.id.menu_save_faves);
        assertEquals("240\n", read(favouritesFile()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardAndCancelLeaveTheFileAsItWas() throws Exception {
        store(160, 240);
        ManageFavoritesActivity activity = open();
        remove(activity, 0);
        // Neither discard nor cancel writes anything. Reopening the editor at the end still lists
        // both values from the file.
        selectMenuItem(activity, R.id.menu_discard);
        assertTrue(activity.isFinishing());
        activity = open();
        remove(activity, 0);
        activity.findViewById(R.id.btnCancelFaves).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("160\n240\n", read(favouritesFile()));
        assertEquals(Arrays.asList("160", "240"), rows(open()));
    }

    private static void importFile(int button) throws Exception {
        // The app drops "file:///" and reads the rest from the working folder, which on a phone is /.
        write("target/import.txt", "300\nabc\n-5\n180\n160\n\n400\n");
        pick("file:///target/import.txt", button);
        assertEquals("已导入常用", ShadowToast.getTextOfLatestToast());
    }

    private static void pick(String uri, int button) {
        ManageFavoritesActivity activity = open();
        selectMenuItem(activity, R.id.menu_import);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picked file comes back as the data of a RESULT_OK intent, which leads to the
        // replace-or-merge dialog.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        assertEquals("替换或合并", dialogTitle());
        // In that dialog the positive button merges and the negative one replaces.
        press(button);
    }

    @Test
    public void importMergesWithTheFavourites() throws Exception {
        store(160, 240);
        importFile(BUTTON_POSITIVE);
        // Merging keeps 160 and 240 and adds 300 and 180. It skips abc, -5 and the repeated 160,
        // and stops at the blank line, so 400 is never read.
        assertEquals("160\n240\n300\n180\n", read(favouritesFile()));
    }

    @Test
    public void importReplacesTheFavourites() throws Exception {
        store(160, 240);
        importFile(BUTTON_NEGATIVE);
        // Replacing keeps only the imported file's good values before the blank line: 300, 180,
        // 160.
        assertEquals("300\n180\n160\n", read(favouritesFile()));
        // A file that cannot be read leaves the favourites file as it was, even after choosing
        // replace.
        pick("file:///target/missing.txt", BUTTON_NEGATIVE);
        assertEquals("300\n180\n160\n", read(favouritesFile()));
    }

    @Test
    public void exportCopiesTheFavouritesToExternalStorage() throws Exception {
        store(160, 240);
        selectMenuItem(open(), R.id.menu_export);
        // The export goes to dpi_favorites.txt at the root of external storage, with one value per
        // line.
        assertEquals("160\n240\n", read(new File(Environment.getExternalStorageDirectory(), "dpi_favorites.txt").getPath()));
    }

    @Test
    public void loadStopsAtABlankLineAndSkipsBadZeroAndRepeatedValues() throws Exception {
        write(favouritesFile(), "200\nabc\n-5\n0\n200\n160\n\n320\n");
        Favorites.loadValues(app());
        // 200 is kept once, abc, -5 and 0 are skipped, 160 is kept, and the blank line ends
        // reading before 320.
        assertEquals(Arrays.asList(200, 160), Favorites.getValues());
    }
}
