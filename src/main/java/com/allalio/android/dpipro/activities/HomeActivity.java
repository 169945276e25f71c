/*
 * Presents a screen for choosing the display density, where a text field and a slider stay in step
 * and the slider position is stored as an offset from MIN_DPI. The chosen value goes to
 * SaveDPITask, or to TempApplyTask after confirmation dialogs. onCreate applies the min/max range,
 * warning and temp-button settings from the default SharedPreferences, then reads the current and
 * saved DPI through RootHelper and seeds the text field. The slider listener is
 * attached in onTextChanged, so setting the text in onCreate is what first wires the slider to the
 * field. The preferences and favourites screens use request codes 100 and 200, and
 * onActivityResult reapplies settings or reloads Favorites to match.
 */
package com.allalio.android.dpipro.activities;

import JwDC6VMXkoQF.jthTto5DK3wZgl02fJsrJJIZ6VqVH6XBLCEvaHwqvdjjF80ND6fTkmI2rD9h2ebSX3sckFYhhXuGtdlNYGX684X2uwAyLOhVW3FOTllrKT7vBbbVmLHBcg54vfZ7fHsYJLpuaHIkSqkSVRYqVqilVx5sOZzc5JJ04E3J7zhkbgFUi3IyETL4xAsgX1v7MrilGXjCVK8LJKm8iUL15bubUZsqwYazZfXl5gwcNq1PA7J18;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allalio.android.dpipro.Favorites;
import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.allalio.android.dpipro.tasks.SaveDPITask;
import com.allalio.android.dpipro.tasks.TempApplyTask;
import com.stericson.RootTools.RootToolsException;

import java.io.IOException;

public class HomeActivity extends Activity implements SeekBar.OnSeekBarChangeListener, TextWatcher {
    
    /**
     * Fallback range used when the pref_min_dpi and pref_max_dpi preferences are unset; the slider
     * then spans MAX minus MIN, 200 steps by default.
     */
    private static final int MIN_DPI_DEFAULT = 120;
    private static final int MAX_DPI_DEFAULT = 320;
    
    private static final String TAG = "LCD_DENSITY";
    
    private TextView txtCurrentDPI;
    private EditText txtNewDPI;
    private TextView txtSavedDPI;
    private SeekBar seekDPI;
    private Button btnMinus;
    private Button btnPlus;
    private TextView lblWarning;
    private LinearLayout layoutSave;
    private Button btnTempSave;
    private View viewTempPadding;
    
    /**
     * Active range read from preferences; getDPIProgress and setDPIProgress convert between slider
     * progress and DPI by adding or subtracting MIN_DPI, so changing MIN_DPI shifts what every
     * slider position means.
     */
    private int MIN_DPI = MIN_DPI_DEFAULT;
    private int MAX_DPI = MAX_DPI_DEFAULT;
    
    private int currentDPI;
    /**
     * savedDPI is -1 when RootHelper could not read it, and readSavedDPI treats that value as
     * failure.
     */
    private int savedDPI;
    
    private void addToFaves() {
        // Uses the slider value rather than the text, so a typed value beyond the range is added
        // as the clamped slider value, e.g. 400 with a 320 maximum adds 320.
        int s = getDPIProgress();
        if (s >= MIN_DPI && s <= MAX_DPI) {
            Favorites.addIfNotContains(this, s);
            Toast.makeText(this, "已添加 " + s + " DPI 到常用", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void askReboot(String msg) {
        // Reboots only through the positive button; cancelling just dismisses the dialog.
        new AlertDialog.Builder(this)
        .setTitle("重启")
        .setMessage(msg)
        .setPositiveButton("重启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reboot();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }
    
    private void changeDPIProgress(int diff) {
        // Goes through the slider, whose listener rewrites the text field; the SeekBar clamps a
        // step past either end, and the plus/minus buttons are disabled there anyway.
        setDPIProgress(getDPIProgress() + diff);
    }
    
    private void chooseFromDefaults() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("标准");
        // The value is looked up by the index of the chosen name, so defaultDPIValues and
        // defaultDPINames must list their entries in the same order.
        final int[] dpi_values = getResources().getIntArray(R.array.defaultDPIValues);
        builder.setItems(R.array.defaultDPINames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the text fires onTextChanged, which moves the slider to match.
                txtNewDPI.setText(String.valueOf(dpi_values[which]));
            }
        });
        builder.create().show();        
    }
    
    private void chooseFromFaves() {
        // Adds the current DPI before the list is built, so the dialog includes it alongside the
        // stored favourites.
        Favorites.addIfNotContains(this, currentDPI);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("常用");
        final String[] dpi_values = new String[Favorites.getValues().size()];
        for (int i = 0; i < Favorites.getValues().size(); i++) {
            dpi_values[i] = String.valueOf(Favorites.getValues().get(i));
        }
        builder.setItems(dpi_values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtNewDPI.setText(dpi_values[which]);
            }
        });
        builder.create().show();        
    }

    private void exitNotRoot() {
        new AlertDialog.Builder(this)
            .setTitle("警告！")
            .setMessage("没有检测到 ROOT 权限！应用程序现在将会关闭。")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
                System.exit(0);
            }}).show();
    }

    private void fixMarket() {
        startActivity(new Intent(this, MarketFragmentActivity.class));
    }
    
    private int getDPIProgress() {
        // Progress runs from 0 to MAX_DPI-MIN_DPI, so with the default range a progress of 40
        // means 160 DPI.
        return seekDPI.getProgress() + MIN_DPI;
    }
    
    private void hideSoftKeyboard() {
        // Uses txtNewDPI's window token, so it works only after the layout is set and the field
        // has been found.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtNewDPI.getWindowToken(), 0);        
    }
    
    private void manageFaves() {
        startActivityForResult(new Intent(this, ManageFavoritesActivity.class), ManageFavoritesActivity.MANAGE_FAVES_CODE);
    }
    
    private void openFixMarketIfRequested() {
        // One-shot flag: it is cleared and committed before the activity opens, so later launches
        // skip it; a failed commit is only logged and the activity still opens.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("pref_open_fix_market", false)) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            prefsEd.putBoolean("pref_open_fix_market", false);
            try {
                prefsEd.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fixMarket();
        }        
    }
    
    private boolean readSavedDPI() {
        savedDPI = RootHelper.getSavedDPI();
        txtSavedDPI.setText(savedDPI > 0 ? String.valueOf(savedDPI) : "N/A");
        // Any non-positive value is shown as N/A, but only -1 counts as unread, so onCreate falls
        // back to the current DPI only in that case.
        return savedDPI != -1;
    }
    
    private void reboot() {
        RootHelper.fullReboot();
    }

    private void restoreBackup() {
        // A result of -1 means the backup could not be read, so the choice dialog appears only for
        // a readable backup.
        if (RootHelper.getBackupDPI(this) == -1) {
            showOkAlert("错误！", "读取备份文件时出现问题！");
        } else {
            new AlertDialog.Builder(this)
            .setTitle("恢复备份")
            .setMessage("完全恢复 build.prop 备份文件（危险），或仅恢复 DPI 值（安全）？")
            .setPositiveButton("仅恢复 DPI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreDPIFromBackup();
                }
            })
            .setNeutralButton("完全恢复", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreFullBackup();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }
    }
    
    private void restoreDPIFromBackup() {
        // Moving the slider rewrites txtNewDPI through onProgressChanged, and saveDPI then reads
        // that text, so these two calls must stay in this order; the backup value is clamped to
        // the slider range before saving.
        setDPIProgress(RootHelper.getBackupDPI(this));
        saveDPI(true, false);
    }
    
    private void restoreFullBackup() {
        try {
            RootHelper.restoreBackup(this);
            // Re-reads the saved DPI after the restore and moves the slider, so the screen matches
            // the restored file before the reboot prompt.
            readSavedDPI();
            setDPIProgress(savedDPI);
            askReboot("备份文件恢复成功，更改将会在重启后生效。\n\n设备现在将会重启。");
        } catch (IOException e) {
            e.printStackTrace();
            showOkAlert("错误！", "恢复备份文件时出现问题：\n\n" + e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            showOkAlert("错误！", "恢复备份文件时出现问题：\n\n" + e.getMessage());
        } catch (RootToolsException e) {
            e.printStackTrace();
            showOkAlert("错误！", "恢复备份文件时出现问题：\n\n" + e.getMessage());
        }        
    }    
    
    private void saveDPI(boolean doReboot, boolean doTempSaveHack) {
        try {
            // The saved value comes from the text field, not the slider, so a typed out-of-range
            // number reaches SaveDPITask unchanged together with MIN_DPI and MAX_DPI; an empty
            // field is reported instead of parsed.
            if (!txtNewDPI.getText().toString().equals("")) {
                new SaveDPITask(this, Integer.parseInt(txtNewDPI.getText().toString()), MIN_DPI, MAX_DPI, doReboot, doTempSaveHack, txtSavedDPI, false).execute();
            } else {
                showOkAlert("警告！", "没有输入 DPI 值。");
            }
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" ends here, and the task is never started.
            showOkAlert("错误！", "保存 DPI 时发生错误：\n\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setDPIProgress(int val) {
        // No bounds check here because the SeekBar clamps, so setDPIProgress(0) with MIN_DPI 120
        // leaves the slider at 120.
        seekDPI.setProgress(val - MIN_DPI);
    }
    
    private void showHelp() {
    }

    private void showOkAlert(String title, String msg) {
        new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }
    
    private void showSettings() {
        startActivityForResult(new Intent(this, PreferencesActivity.class), PreferencesActivity.PREFERENCES_SHOW_CODE);        
    }
    
    private void showWhatsNewIfNeeded() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is flipped and committed before anything else, so later launches skip this
        // block.
        if (prefs.getBoolean("pref_first_run_242", true)) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            prefsEd.putBoolean("pref_first_run_242", false);
            try {
                prefsEd.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            @SuppressWarnings("unused")
            String whatsNew = getResources().getString(R.string.whatsNew241);
            
            if (!prefs.getBoolean("pref_first_run_240", true)) {
                @SuppressWarnings("unused")
                String importantNotice = getResources().getString(R.string.importantWarn241);
            }
        }        
    }

    private void tempSaveHack() {
        String warnText = getResources().getString(R.string.warnICSTempHack);
        new AlertDialog.Builder(this)
                .setTitle("警告！请仔细阅读！")
                .setMessage(warnText)
                .setPositiveButton("临时应用并重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same save path as the Save button, but with the temp-save flag set and
                        // no reboot requested.
                        saveDPI(false, true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        
    }

    /**
     * Ask for confirmation, then temporarily apply the given dpi and fast reboot the phone.
     * @param dpiToSave the dpi value to save
     */
    private void tempSaveReboot(final int dpiToSave) {
        new AlertDialog.Builder(this)
        .setTitle("临时应用")
        .setMessage("设备将会临时保存 DPI 并执行快速重启，DPI 将会在下次完全重启时重置。")
        .setPositiveButton("应用并重启", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dpiToSave was captured when the action was chosen, so slider changes made after
                // the dialogs opened are ignored.
                new TempApplyTask(HomeActivity.this, dpiToSave).execute();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }

    private void updateMinMaxDPI() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Must be read before MIN_DPI changes, because getDPIProgress adds the current
            // MIN_DPI. For example, progress 80 with minimum 120 is 200; with a new range of
            // 160–480 the max becomes 320, and setDPIProgress(200) puts the slider at 40.
            int currentDPIVal = getDPIProgress();
            // Both are parsed before either is set, so a non-numeric one leaves the range as it was.
            int minDPI = Integer.parseInt(prefs.getString("pref_min_dpi", String.valueOf(MIN_DPI_DEFAULT)));
            MAX_DPI = Integer.parseInt(prefs.getString("pref_max_dpi", String.valueOf(MAX_DPI_DEFAULT)));
            MIN_DPI = minDPI;
            seekDPI.setMax(MAX_DPI-MIN_DPI);
            if (currentDPIVal < MIN_DPI) {
                setDPIProgress(MIN_DPI);
            } else if (currentDPIVal > MAX_DPI) {
                setDPIProgress(MAX_DPI);
            } else {
                setDPIProgress(currentDPIVal);
            }
        } catch (NumberFormatException e) {
            // A non-numeric preference stops the update before the range changes and is only logged.
            e.printStackTrace();
        }
    }

    private void updatePlusMinusButtons() {
        // The buttons are disabled at the ends of the range, so changeDPIProgress is never asked
        // to step outside it.
        btnMinus.setEnabled(getDPIProgress() > MIN_DPI);
        btnPlus.setEnabled(getDPIProgress() < MAX_DPI);
    }
    
    /**
     * Called from onCreate and again after the preferences screen returns with request code 100.
     */
    private void updateSettings() {
        updateMinMaxDPI();
        updateWarningText();
        updateTempApplyButton();
    }   
    
    private void updateTempApplyButton() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The padding view is hidden together with the button, so no gap is left where the button
        // was.
        if (prefs.getBoolean("pref_hide_temp_button", false)) {
            btnTempSave.setVisibility(View.GONE);
            viewTempPadding.setVisibility(View.GONE);
        } else {
            btnTempSave.setVisibility(View.VISIBLE);
            viewTempPadding.setVisibility(View.VISIBLE);
        }
    }

    private void updateWarningText() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Hiding the warning adds top padding of 25 to layoutSave; otherwise only the bottom
        // padding of 25 is kept.
        if (prefs.getBoolean("pref_hide_warning", false)) {
            lblWarning.setVisibility(View.GONE);
            layoutSave.setPadding(0, 25, 0, 25);
        } else {
            lblWarning.setVisibility(View.VISIBLE);
            layoutSave.setPadding(0, 0, 0, 25);
        }
    }

    /**
     * Warn the user before actually doing a temp save.
     * @param dpiToSave the dpi value to apply
     */
    private void warnDoTempSave(final int dpiToSave) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // pref_no_warn_temp skips only this first dialog, and tempSaveReboot still asks for
        // confirmation.
        if (prefs.getBoolean("pref_no_warn_temp", false)) {
            tempSaveReboot(dpiToSave);
        } else {
            new AlertDialog.Builder(this)
            .setTitle("仅限支持的设备")
            .setMessage("临时应用方式是实现性功能，仅支持部分设备。如果您的设备不支持此方式，也不会有任何害处。\n\n您是否已经理解并要继续？")
            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tempSaveReboot(dpiToSave);
                }
            })
            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    

    public void btnChooseDefault_Click(View v) {
        chooseFromDefaults();
    }

    public void btnChooseRecent_Click(View v) {
        chooseFromFaves();
    }

    public void btnFixMarket_Click(View v) {
        fixMarket();
    }

    public void btnMinus_Click(View v) {
        changeDPIProgress(-1);
    }

    public void btnPlus_Click(View v) {
        changeDPIProgress(1);
    }

    public void btnReboot_Click(View v) {
        askReboot("设备现在将会重启。");
    }

    public void btnSaveReboot_Click(View v) {
        saveDPI(true, false);
    }

    public void btnSave_Click(View v) {
        saveDPI(false, false);
    }
    
    public void btnTempSaveHack_Click(View v) {
        tempSaveHack();
    }
    
    
    public void btnTempSave_Click(View v) {
        // Passes the slider's value, which may differ from an out-of-range value typed into the
        // field.
        warnDoTempSave(getDPIProgress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are ignored, so any return from these screens triggers the refresh.
        switch (requestCode) {
        case PreferencesActivity.PREFERENCES_SHOW_CODE:
            updateSettings();
            break;
        case ManageFavoritesActivity.MANAGE_FAVES_CODE:
            Favorites.loadValues(this);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this instanceof Context) {
            jthTto5DK3wZgl02fJsrJJIZ6VqVH6XBLCEvaHwqvdjjF80ND6fTkmI2rD9h2ebSX3sckFYhhXuGtdlNYGX684X2uwAyLOhVW3FOTllrKT7vBbbVmLHBcg54vfZ7fHsYJLpuaHIkSqkSVRYqVqilVx5sOZzc5JJ04E3J7zhkbgFUi3IyETL4xAsgX1v7MrilGXjCVK8LJKm8iUL15bubUZsqwYazZfXl5gwcNq1PA7J18.zqNqDReJcnGw(this);
        } else if (this instanceof Activity) {
            jthTto5DK3wZgl02fJsrJJIZ6VqVH6XBLCEvaHwqvdjjF80ND6fTkmI2rD9h2ebSX3sckFYhhXuGtdlNYGX684X2uwAyLOhVW3FOTllrKT7vBbbVmLHBcg54vfZ7fHsYJLpuaHIkSqkSVRYqVqilVx5sOZzc5JJ04E3J7zhkbgFUi3IyETL4xAsgX1v7MrilGXjCVK8LJKm8iUL15bubUZsqwYazZfXl5gwcNq1PA7J18.zqNqDReJcnGw(getBaseContext());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        
        // Favorites is loaded before the addIfNotContains calls below, so they add to the stored
        // list.
        Favorites.loadValues(this);

        txtCurrentDPI = (TextView)findViewById(R.id.txtCurrentDPI);
        txtNewDPI = (EditText)findViewById(R.id.txtNewDPI);
        txtSavedDPI = (TextView)findViewById(R.id.txtSavedDPI);
        seekDPI = (SeekBar)findViewById(R.id.seekDPI);
        btnMinus = (Button)findViewById(R.id.btnMinus);
        btnPlus = (Button)findViewById(R.id.btnPlus);
        lblWarning = (TextView)findViewById(R.id.lblWarning);
        layoutSave = (LinearLayout)findViewById(R.id.layoutSave);
        btnTempSave = (Button)findViewById(R.id.btnTempSave);
        viewTempPadding = findViewById(R.id.viewTempPadding);
        
        // Registered before the text is set below, so each setText fires onTextChanged, which
        // syncs the slider and attaches the slider listener.
        txtNewDPI.addTextChangedListener(this);

        // Runs before the text is set, so the slider takes the seeded value under the preference
        // range rather than clamped to the default one.
        updateSettings();

        currentDPI = RootHelper.getCurrentDPI(this);
        txtCurrentDPI.setText(String.valueOf(currentDPI));
        Favorites.addIfNotContains(this, currentDPI);
        
        // if the saved dpi could be read, use it as the default, otherwise fall back to the current dpi
        if (readSavedDPI()) {
            txtNewDPI.setText(String.valueOf(savedDPI));
            Favorites.addIfNotContains(this, savedDPI);
        } else {
            txtNewDPI.setText(String.valueOf(currentDPI));
            Favorites.addIfNotContains(this, currentDPI);
        }
        
        hideSoftKeyboard();
        
        showWhatsNewIfNeeded();
        
        openFixMarketIfRequested();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        // Handled items return true, and unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_save_reboot:
                saveDPI(true, false);
                break;
            case R.id.menu_temp_apply:
                warnDoTempSave(getDPIProgress());
                break;
            case R.id.menu_add_fave:
                addToFaves();
                break;
            case R.id.menu_manage_faves:
                manageFaves();
                break;
            case R.id.menu_fix_market:
                fixMarket();
                break;
            case R.id.menu_restore_backup:
                restoreBackup();
                break;
            case R.id.menu_settings:
                showSettings();
                break;
            case R.id.menu_exit:
                System.exit(0);
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writing the text re-enters onTextChanged, which detaches this listener while it sets the
        // same progress, so the two callbacks do not loop.
        txtNewDPI.setText(String.valueOf(MIN_DPI + progress));
        updatePlusMinusButtons();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Detached so that setDPIProgress does not call onProgressChanged and rewrite the text
            // the user is typing.
            seekDPI.setOnSeekBarChangeListener(null);
            setDPIProgress(Integer.parseInt(s.toString()));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text moves the slider to its start, because the SeekBar clamps
            // the negative progress to 0, which is MIN_DPI.
            setDPIProgress(0);
        } finally {
            updatePlusMinusButtons();
            // Reattached in finally, so the slider listener is restored even when parsing fails.
            seekDPI.setOnSeekBarChangeListener(this);
        }
    }
}
