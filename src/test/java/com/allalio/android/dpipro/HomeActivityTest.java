/*
 * Drives HomeActivity end to end on the stub device. Each test seeds build.prop, the preferences
 * or the favourites file, starts the activity, types into the new-DPI field or clicks buttons and
 * menu items. It then checks build.prop, its backup, the shell command log, the dialog on top and
 * the screen. The field, the slider and the plus and minus buttons are kept in step by the
 * activity, and the slider works in offsets from the minimum DPI: with the default range of 120 to
 * 320, a DPI of 200 is progress 80.
 */
package com.allalio.android.dpipro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allalio.android.dpipro.activities.HomeActivity;
import com.allalio.android.dpipro.activities.MarketFragmentActivity;
import com.allalio.android.dpipro.activities.PreferencesActivity;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends DeviceTest {
    private static final String BUILD_PROP = RootHelper.BUILD_PROP_FILE;
    private static final String BACKUP = RootHelper.BACKUP_FILE_NAME;

    private HomeActivity activity;

    /**
     * setup runs the activity through its start-up lifecycle, so build.prop and the preferences
     * are read before any assertion.
     */
    private void start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text alone moves the slider and enables or disables the plus and minus buttons,
     * so no click is needed after it.
     */
    private void type(String dpi) {
        ((TextView) activity.findViewById(R.id.txtNewDPI)).setText(dpi);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The DPI the app reports as current comes from the application's display metrics, not from
     * build.prop.
     */
    private static String current() {
        return String.valueOf(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi);
    }

    @Test
    public void startShowsCurrentAndSavedDPIAndAddsBothToFavourites() throws Exception {
        write(BUILD_PROP, "ro.build.id=X\nro.sf.lcd_density=240\n");
        start();
        assertEquals(current(), text(R.id.txtCurrentDPI));
        // Both the saved label and the new-DPI field take the ro.sf.lcd_density value.
        assertEquals("240", text(R.id.txtSavedDPI));
        assertEquals("240", text(R.id.txtNewDPI));
        // Start-up adds both the current and the saved DPI to the favourites.
        assertTrue(Favorites.getValues().containsAll(Arrays.asList(Integer.valueOf(current()), 240)));
    }

    @Test
    public void startWithoutBuildPropShowsNAAndSeedsTheCurrentDPI() {
        start();
        // With no build.prop, the saved DPI reads N/A and the new-DPI field falls back to the
        // current DPI.
        assertEquals("N/A", text(R.id.txtSavedDPI));
        assertEquals(current(), text(R.id.txtNewDPI));
    }

    @Test
    public void startOffersASavedDPIThatOnlyTheConfiguredRangeHolds() throws Exception {
        prefs().edit().putString("pref_max_dpi", "480").commit();
        write(BUILD_PROP, "ro.sf.lcd_density=400\n");
        start();
        // Raising the maximum to 480 lets 400 be offered. Progress 280 is 400 minus the minimum of
        // 120.
        assertEquals("400", text(R.id.txtNewDPI));
        assertEquals(280, ((SeekBar) activity.findViewById(R.id.seekDPI)).getProgress());
    }

    @Test
    public void savedDPIIsReadFromTheQemuLineToo() throws Exception {
        write(BUILD_PROP, "qemu.sf.lcd_density=200\n");
        start();
        // The qemu.sf.lcd_density key counts as the saved DPI when the ro key is absent.
        assertEquals("200", text(R.id.txtSavedDPI));
    }

    @Test
    public void saveBacksUpBuildPropThenWritesTheNewDPI() throws Exception {
        write(BUILD_PROP, "ro.build.id=X\nro.sf.lcd_density=160\n");
        start();
        type("240");
        click(R.id.btn_Save);
        // Only the density line changes and the other lines keep their place. The backup holds the
        // file as it was before the save.
        assertEquals("ro.build.id=X\nro.sf.lcd_density=240\n", read(BUILD_PROP));
        assertEquals("ro.build.id=X\nro.sf.lcd_density=160\n", read(BACKUP));
        assertEquals("成功！", dialogTitle());
        // A successful save refreshes the saved-DPI label and adds the value to the favourites.
        assertEquals("240", text(R.id.txtSavedDPI));
        assertTrue(Favorites.getValues().contains(240));
    }

    @Test
    public void saveRewritesTheQemuLineOrAppendsALine() throws Exception {
        write(BUILD_PROP, "a=1\nqemu.sf.lcd_density=160\nb=2\n");
        start();
        type("200");
        click(R.id.btn_Save);
        // An existing qemu key is rewritten in place rather than gaining an extra ro line.
        assertEquals("a=1\nqemu.sf.lcd_density=200\nb=2\n", read(BUILD_PROP));
        // The file is replaced under the open activity while the field still holds 200. With no
        // density key left, the save appends an ro.sf.lcd_density line.
        write(BUILD_PROP, "a=1\n");
        click(R.id.btn_Save);
        assertEquals("a=1\nro.sf.lcd_density=200\n", read(BUILD_PROP));
    }

    @Test
    public void saveRefusesEmptyNonNumericAndOutOfRangeValues() throws Exception {
        write(BUILD_PROP, "ro.sf.lcd_density=160\n");
        start();
        type("");
        click(R.id.btn_Save);
        // An empty field gives a warning, non-numeric text an error, and 400 a range warning,
        // since the default maximum is 320.
        assertEquals("警告！", dialogTitle());
        assertEquals("没有输入 DPI 值。", shadowOf(dialog()).getMessage().toString());
        type("abc");
        click(R.id.btn_Save);
        assertEquals("错误！", dialogTitle());
        type("400");
        click(R.id.btn_Save);
        assertEquals("警告！", dialogTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("不在最高和最低 DPI 值之间"));
        // Validation comes before the backup step, so build.prop is untouched and no backup file
        // is created.
        assertEquals("ro.sf.lcd_density=160\n", read(BUILD_PROP));
        assertFalse(new File(BACKUP).exists());
    }

    @Test
    public void saveAndRebootFromButtonOrMenuAsksToRebootTheDevice() throws Exception {
        write(BUILD_PROP, "ro.sf.lcd_density=160\n");
        start();
        type("240");
        click(R.id.btnSaveReboot);
        assertEquals("重启", dialogTitle());
        // Confirming the reboot dialog logs a single reboot command.
        press(BUTTON_POSITIVE);
        assertEquals("reboot\n", deviceLog());
        type("200");
        // The menu item saves the field's value just like the button, then asks to reboot again.
        selectMenuItem(activity, R.id.menu_save_reboot);
        assertEquals("ro.sf.lcd_density=200\n", read(BUILD_PROP));
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void rebootButtonRebootsOnlyWhenConfirmed() throws Exception {
        start();
        click(R.id.btn_Reboot);
        // Declining leaves the log empty: nothing runs until the user confirms.
        press(BUTTON_NEGATIVE);
        assertEquals("", deviceLog());
        click(R.id.btn_Reboot);
        press(BUTTON_POSITIVE);
        assertEquals("reboot\n", deviceLog());
    }

    @Test
    public void fieldAndSliderStayInStepAndButtonsStopAtTheEnds() {
        start();
        SeekBar seek = activity.findViewById(R.id.seekDPI);
        type("200");
        // Typing 200 puts the slider at 200 minus 120, which is 80. Setting progress 120 maps back
        // to 120 plus 120, which is 240.
        assertEquals(80, seek.getProgress());
        seek.setProgress(120);
        assertEquals("240", text(R.id.txtNewDPI));
        click(R.id.btnPlus);
        // Plus and minus each move the value by one DPI per click.
        assertEquals("241", text(R.id.txtNewDPI));
        click(R.id.btnMinus);
        click(R.id.btnMinus);
        assertEquals("239", text(R.id.txtNewDPI));
        type("120");
        // At the minimum of 120 minus is disabled, and at the maximum of 320 plus is disabled.
        assertFalse(activity.findViewById(R.id.btnMinus).isEnabled());
        assertTrue(activity.findViewById(R.id.btnPlus).isEnabled());
        type("320");
        assertTrue(activity.findViewById(R.id.btnMinus).isEnabled());
        assertFalse(activity.findViewById(R.id.btnPlus).isEnabled());
    }

    @Test
    public void aNonNumericRangePreferenceLeavesTheSliderOnTheDefaultRange() {
        // "3x0" cannot be parsed, so the slider keeps the default range of 120 to 320, a maximum
        // progress of 200, and plus stops at 320.
        prefs().edit().putString("pref_max_dpi", "3x0").commit();
        start();
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekDPI)).getMax());
        type("319");
        click(R.id.btnPlus);
        assertEquals("320", text(R.id.txtNewDPI));
        assertFalse(activity.findViewById(R.id.btnPlus).isEnabled());
    }

    @Test
    public void defaultsAndFavouritesDialogsSetTheField() throws Exception {
        // The favourites file is written before start, so the activity loads 200 and 280 from it.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), Favorites.FAVORITES_FILENAME).getPath(), "200\n280\n");
        start();
        click(R.id.btn_ChooseDefault);
        assertArrayEquals(new String[] {"120 (LDPI)", "160 (MDPI)", "240 (HDPI)", "320 (XHDPI)"},
                Arrays.stream(shadowOf(dialog()).getItems()).map(CharSequence::toString).toArray());
        // Index 2 of the default list is 240.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("240", text(R.id.txtNewDPI));
        click(R.id.btn_ChooseRecent);
        // The recent list shows the current DPI first, then the file's values in their order, so
        // index 2 picks 280.
        assertArrayEquals(new String[] {current(), "200", "280"},
                Arrays.stream(shadowOf(dialog()).getItems()).map(CharSequence::toString).toArray());
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("280", text(R.id.txtNewDPI));
    }

    @Test
    public void addToFavouritesStoresTheSliderValue() throws Exception {
        start();
        // 400 is beyond the default maximum, so the slider clamps at 320, and that is the value
        // that gets stored.
        type("400");
        selectMenuItem(activity, R.id.menu_add_fave);
        assertTrue(Favorites.getValues().contains(320));
        assertEquals("已添加 320 DPI 到常用", ShadowToast.getTextOfLatestToast());
        // The favourite is also written to the favourites file straight away.
        assertTrue(read(new File(activity.getFilesDir(), Favorites.FAVORITES_FILENAME).getPath()).contains("320\n"));
    }

    @Test
    public void temporaryApplySetsBothPropertiesAndFastReboots() throws Exception {
        start();
        type("240");
        click(R.id.btnTempSave);
        // The first dialog is a warning; only the second one confirms the temporary apply.
        assertEquals("仅限支持的设备", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals("临时应用", dialogTitle());
        press(BUTTON_POSITIVE);
        // Both density properties are set, then system_server is killed with plain killall and
        // again through busybox.
        assertEquals("setprop qemu.sf.lcd_density 240\nsetprop ro.sf.lcd_density 240\n"
                + "killall system_server\nbusybox killall system_server\n", deviceLog());
    }

    @Test
    public void noTemporaryWarningSkipsOnlyTheFirstDialog() throws Exception {
        // With pref_no_warn_temp set, the menu path opens straight to the confirmation dialog.
        prefs().edit().putBoolean("pref_no_warn_temp", true).commit();
        start();
        type("200");
        selectMenuItem(activity, R.id.menu_temp_apply);
        assertEquals("临时应用", dialogTitle());
        press(BUTTON_POSITIVE);
        assertTrue(deviceLog().startsWith("setprop qemu.sf.lcd_density 200\n"));
    }

    @Test
    public void temporarySaveInstallsScriptsThatPutTheOldBuildPropBack() throws Exception {
        write(BUILD_PROP, "ro.sf.lcd_density=160\n");
        start();
        type("240");
        click(R.id.btnTempSaveHack);
        assertEquals("警告！请仔细阅读！", dialogTitle());
        press(BUTTON_POSITIVE);
        // The hack writes the new DPI to build.prop and keeps the old file in
        // /system/build.prop.bak.
        assertEquals("ro.sf.lcd_density=240\n", read(BUILD_PROP));
        assertEquals("ro.sf.lcd_density=160\n", read("/system/build.prop.bak"));
        // The installed init.d and helper scripts are byte copies of the app's assets, and a
        // preference records that the hack is active.
        assertEquals(read("src/main/assets/99lcd_density_modder"), read("/etc/init.d/99lcd_density_modder"));
        assertEquals(read("src/main/assets/lcd_density_modder.sh"), read("/system/bin/lcd_density_modder.sh"));
        assertTrue(prefs().getBoolean("pref_temp_apply_hack", false));
        assertEquals("重启", dialogTitle());

        // The next boot runs the init.d script: it puts the old build.prop back for the boot after.
        RootTools.sendShell("sh /etc/init.d/99lcd_density_modder");
        RootHelper.mountSystemReadWrite();
        assertEquals("ro.sf.lcd_density=160\n", read(BUILD_PROP));
        // Running the script also removes both scripts, so the old DPI is put back only once.
        assertFalse(new File("/etc/init.d/99lcd_density_modder").exists());
        assertFalse(new File("/system/bin/lcd_density_modder.sh").exists());
    }

    @Test
    public void restoreBackupWithoutABackupShowsAnError() {
        start();
        selectMenuItem(activity, R.id.menu_restore_backup);
        // Without a backup file, the restore menu shows an error instead of the restore dialog.
        assertEquals("错误！", dialogTitle());
    }

    private void openRestoreDialog() throws Exception {
        // The two files differ both in the density and in another line, so the tests below can
        // tell a DPI-only restore from a full copy.
        write(BUILD_PROP, "a=1\nro.sf.lcd_density=240\n");
        write(BACKUP, "b=2\nro.sf.lcd_density=160\n");
        start();
        selectMenuItem(activity, R.id.menu_restore_backup);
        assertEquals("恢复备份", dialogTitle());
    }

    @Test
    public void restoringOnlyTheDPISavesTheBackupsValue() throws Exception {
        openRestoreDialog();
        press(BUTTON_POSITIVE);
        // The positive button takes only the backup's density and keeps build.prop's other lines.
        assertEquals("a=1\nro.sf.lcd_density=160\n", read(BUILD_PROP));
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void fullRestoreCopiesTheBackupOverBuildProp() throws Exception {
        openRestoreDialog();
        // The neutral button replaces the whole file with the backup and refreshes the saved-DPI
        // label.
        press(BUTTON_NEUTRAL);
        assertEquals("b=2\nro.sf.lcd_density=160\n", read(BUILD_PROP));
        assertEquals("160", text(R.id.txtSavedDPI));
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void externalBackupLocationIsWhereTheBackupIsRead() throws Exception {
        // With pref_backup_loc set to "1", the external backup is read, and the internal one
        // holding 120 is ignored.
        prefs().edit().putString("pref_backup_loc", "1").commit();
        write(BUILD_PROP, "ro.sf.lcd_density=240\n");
        write(BACKUP, "ro.sf.lcd_density=120\n");
        write(RootHelper.BACKUP_FILE_NAME_EXTERNAL, "ro.sf.lcd_density=200\n");
        start();
        selectMenuItem(activity, R.id.menu_restore_backup);
        press(BUTTON_POSITIVE);
        assertEquals("ro.sf.lcd_density=200\n", read(BUILD_PROP));
    }

    @Test
    public void settingsShowTheVersionAndAreReappliedOnReturn() {
        start();
        selectMenuItem(activity, R.id.menu_settings);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
        // The settings screen shows the app's version as the pref_version summary.
        assertEquals("DPI Pro v2.4.2", settings.findPreference("pref_version").getSummary().toString());

        prefs().edit().putString("pref_min_dpi", "160").putString("pref_max_dpi", "240")
                .putBoolean("pref_hide_warning", true).putBoolean("pref_hide_temp_button", true).commit();
        type("300");
        // Coming back from settings reapplies the preferences even when the result is
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A range of 160 to 240 gives a maximum progress of 80, and the typed 300 is clamped to
        // 240.
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.seekDPI)).getMax());
        assertEquals("240", text(R.id.txtNewDPI));
        // The hide preferences take the warning label, the temporary button and its padding out of
        // the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.lblWarning).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTempSave).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewTempPadding).getVisibility());
    }

    @Test
    public void marketScreenOpensFromButtonMenuAndOnceAtStartWhenAsked() {
        prefs().edit().putBoolean("pref_open_fix_market", true).commit();
        start();
        assertEquals(MarketFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the market screen at start clears the preference, so the second start opens
        // nothing.
        assertFalse(prefs().getBoolean("pref_open_fix_market", true));
        start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.btnFixMarket);
        assertEquals(MarketFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        selectMenuItem(activity, R.id.menu_fix_market);
        assertEquals(MarketFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
