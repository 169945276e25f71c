/*
 * Tests the three-page market screen on the stub device: a restore page, a download page and a fix
 * page held by HomePagerAdapter and reached through the page index constants. Tests click views
 * inside a page's fragment view and idle so task results land. They then check files under
 * /system/app and /data/data, the download folder, the shell command log and the dialog on top.
 * Downloads come from the server named by the dpipro.download.url property, which serve starts
 * locally unless one is given, and stopServer tears it down after each test.
 */
package com.allalio.android.dpipro;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.allalio.android.dpipro.activities.MarketFragmentActivity;
import com.allalio.android.dpipro.activities.PreferencesActivity;
import com.allalio.android.dpipro.adapters.HomePagerAdapter;
import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MarketFragmentActivityTest extends DeviceTest {
    /**
     * Positions of the pages in the pager, in the order the adapter holds them.
     */
    private static final int RESTORE = 0, DOWNLOAD = 1, FIX = 2;
    private static final String LOCAL = DownloadMarketFragment.LOCAL_FOLDER;

    private MarketFragmentActivity activity;
    private HttpServer server;

    private void open() {
        activity = Robolectric.buildActivity(MarketFragmentActivity.class).setup().get();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    private View page(int index) {
        // Goes through the adapter's fragments, so a page's views can be reached even while the
        // pager shows another page.
        return ((HomePagerAdapter) pager().getAdapter()).getFragments().get(index).getView();
    }

    private void click(int page, int id) {
        page(page).findViewById(id).performClick();
        idle();
    }

    private String text(int page, int id) {
        return ((TextView) page(page).findViewById(id)).getText().toString();
    }

    private List<String> items(int id) {
        Spinner spinner = page(DOWNLOAD).findViewById(id);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * Lays a file out under target/downloads as the download server serves it. A server given with
     * -Ddpipro.download.url serves that folder (see README); else a file server on this machine is
     * started here.
     */
    private void serve(String path, String body) throws Exception {
        File root = new File("target/downloads");
        write(root + path, body);
        if (System.getProperty("dpipro.download.url") != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is then put in the property the app
        // reads.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            // A length of -1 sends no body, so a missing file answers 404 with nothing to copy.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file.isFile()) {
                    Files.copy(file.toPath(), out);
                }
            }
        });
        server.start();
        System.setProperty("dpipro.download.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Only a server started here is stopped and its property cleared; a server given from
        // outside keeps its property.
        if (server != null) {
            server.stop(0);
            System.clearProperty("dpipro.download.url");
        }
    }

    @Test
    public void showsThreeTitledPagesDownloadFirst() {
        open();
        HomePagerAdapter adapter = (HomePagerAdapter) pager().getAdapter();
        assertArrayEquals(new String[] {"恢复 Play 商店", "永久修改", "临时修复"},
                new String[] {adapter.getTitle(0), adapter.getTitle(1), adapter.getTitle(2)});
        assertEquals(DOWNLOAD, pager().getCurrentItem());
    }

    @Test
    public void downloadsTheStoreForTheSelectedDPIFromTheServer() throws Exception {
        // The served path is the one the app requests for the selected DPI of 160, with the app's
        // version in front.
        serve("/2.4.2/PlayStore/a/PlayStore_mod3_a_160.apk", "store apk");
        open();
        click(DOWNLOAD, R.id.btnDownloadMarket);
        // The confirmation names the DPI that will be downloaded.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("160 DPI"));
        press(BUTTON_POSITIVE);
        assertEquals("store apk", read(LOCAL + "PlayStore_mod3_a_160.apk"));
        // After the download, the file is listed in the spinner and install becomes possible.
        assertEquals(List.of("PlayStore_mod3_a_160.apk"), items(R.id.spinMarketDownloads));
        assertTrue(page(DOWNLOAD).findViewById(R.id.btnInstall).isEnabled());

        click(DOWNLOAD, R.id.btnDownloadGSF);
        press(BUTTON_POSITIVE);
        // Nothing is served for the GSF file, so the 404 gives the failure dialog and no file is
        // left behind.
        assertEquals("下载失败！", dialogTitle());
        assertFalse(new File(LOCAL + "GSF_mod1_35_a_160.apk").exists());
    }

    @Test
    public void staleDownloadsGoWhenThePageOpensAndTheRestOnDeleteAll() throws Exception {
        write(LOCAL + "PlayStore_mod2_a_160.apk", "old");
        write(LOCAL + "PlayStore_mod3_b_240.apk", "current");
        open();
        // On opening, the download page removes the mod2 file but keeps the mod3 one.
        assertFalse(new File(LOCAL + "PlayStore_mod2_a_160.apk").exists());
        assertEquals(List.of("PlayStore_mod3_b_240.apk"), items(R.id.spinMarketDownloads));
        click(DOWNLOAD, R.id.btnDelete);
        assertFalse(new File(LOCAL + "PlayStore_mod3_b_240.apk").exists());
        // With no downloads left, the spinner shows a single placeholder item and install is
        // disabled.
        assertEquals(List.of("未下载"), items(R.id.spinMarketDownloads));
        assertFalse(page(DOWNLOAD).findViewById(R.id.btnInstall).isEnabled());
    }

    /** The store as the package manager knows it, at the path that sourceDir reports. */
    private void registerStore(String sourceDir) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.sourceDir = sourceDir;
        // Registering it in the shadow package manager lets the app find the store's apk path
        // through sourceDir.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void installBacksUpAndReplacesTheSystemStoreAndRestorePutsItBack() throws Exception {
        write(LOCAL + "PlayStore_mod3_a_160.apk", "modded");
        write("/system/app/Phonesky.apk", "original");
        write("/system/app/Phonesky.odex", "odex");
        registerStore("/system/app/Phonesky.apk");
        open();
        // Before the install, the restore page reports no backup.
        assertEquals("未找到！", text(RESTORE, R.id.lblBackupStatus));
        click(DOWNLOAD, R.id.btnInstall);
        assertEquals("安装修改版", dialogTitle());
        press(BUTTON_POSITIVE);
        // The install replaces the apk, keeps the original as .apk.bak, deletes the odex and kills
        // the store.
        assertEquals("modded", read("/system/app/Phonesky.apk"));
        assertEquals("original", read("/system/app/Phonesky.apk.bak"));
        assertFalse(new File("/system/app/Phonesky.odex").exists());
        // The restore page picks up the new backup without the screen being reopened.
        assertEquals("已找到！", text(RESTORE, R.id.lblBackupStatus));
        assertTrue(deviceLog().contains("killProcess com.android.vending\n"));
        assertEquals("重启", dialogTitle());
        press(BUTTON_POSITIVE);
        assertTrue(deviceLog().endsWith("reboot\n"));
        click(RESTORE, R.id.btnRestore);
        // Restore brings back both the original apk and its odex.
        assertEquals("original", read("/system/app/Phonesky.apk"));
        assertEquals("odex", read("/system/app/Phonesky.odex"));
        // Installing again takes out the odex that the restore put back.
        click(DOWNLOAD, R.id.btnInstall);
        press(BUTTON_POSITIVE);
        assertEquals("modded", read("/system/app/Phonesky.apk"));
        assertFalse(new File("/system/app/Phonesky.odex").exists());
    }

    @Test
    public void installUsesTheVendingLocationWhenThatExists() throws Exception {
        write(LOCAL + "PlayStore_mod3_a_160.apk", "modded");
        write("/system/app/Vending.apk", "original");
        open();
        click(DOWNLOAD, R.id.btnInstall);
        press(BUTTON_POSITIVE);
        // No package is registered here, yet the install finds Vending.apk and backs it up instead
        // of creating Phonesky.apk.
        assertEquals("modded", read("/system/app/Vending.apk"));
        assertEquals("original", read("/system/app/Vending.apk.bak"));
        assertFalse(new File("/system/app/Phonesky.apk").exists());
    }

    @Test
    public void restoreCopiesTheBackupsBack() throws Exception {
        write("/system/app/Phonesky.apk", "modded");
        write("/system/app/Phonesky.apk.bak", "original");
        write("/data/data/com.android.vending/databases/store.db", "data");
        open();
        // The .bak file alone is enough for the restore page to report a backup.
        assertEquals("已找到！", text(RESTORE, R.id.lblBackupStatus));
        click(RESTORE, R.id.btnRestore);
        assertEquals("original", read("/system/app/Phonesky.apk"));
        // Restore also removes the store's databases folder and kills the store.
        assertFalse(new File("/data/data/com.android.vending/databases").exists());
        assertTrue(deviceLog().contains("killProcess com.android.vending\n"));
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void opensAndKillsTheStore() throws Exception {
        open();
        click(DOWNLOAD, R.id.btnOpenMarket);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download page's open button searches the store, while the fix page's button opens
        // this app's store entry.
        assertEquals("market://search?q=google", intent.getDataString());
        click(FIX, R.id.btnOpenMarket);
        assertEquals("market://details?id=com.allalio.android.dpipro", shadowOf(activity).getNextStartedActivity().getDataString());
        click(DOWNLOAD, R.id.btnKillMarket);
        // The log holds only this command, since nothing ran before it in this test.
        assertEquals("killProcess com.android.vending\n", deviceLog());
    }

    @Test
    public void fixPageColoursDPIsAndSavesADefaultDPI() throws Exception {
        write(RootHelper.BUILD_PROP_FILE, "ro.sf.lcd_density=200\n");
        open();
        assertEquals("200", text(FIX, R.id.txtSavedDPI2));
        // With 200 saved, the saved label is red and the current label green.
        assertEquals(Color.RED, ((TextView) page(FIX).findViewById(R.id.txtSavedDPI2)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) page(FIX).findViewById(R.id.txtCurrentDPI2)).getCurrentTextColor());
        ((Spinner) page(FIX).findViewById(R.id.spinDPI)).setSelection(2);
        // Index 2 of the default DPI list is 240, which the save writes; the saved label then
        // turns green.
        click(FIX, R.id.btnSaveReboot2);
        assertEquals("ro.sf.lcd_density=240\n", read(RootHelper.BUILD_PROP_FILE));
        assertEquals(Color.GREEN, ((TextView) page(FIX).findViewById(R.id.txtSavedDPI2)).getCurrentTextColor());
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void fixPageSavesTheBackupDPIFromTheFavouritesList() throws Exception {
        write(RootHelper.BUILD_PROP_FILE, "ro.sf.lcd_density=240\n");
        write(RootHelper.BACKUP_FILE_NAME, "ro.sf.lcd_density=200\n");
        open();
        // The favourites spinner starts on the DPI read from the backup, 200, and the second save
        // button writes that value.
        assertEquals(Integer.valueOf(200), ((Spinner) page(FIX).findViewById(R.id.spinFavorites)).getSelectedItem());
        click(FIX, R.id.btnSaveReboot3);
        assertEquals("ro.sf.lcd_density=200\n", read(RootHelper.BUILD_PROP_FILE));
        assertEquals("重启", dialogTitle());
    }

    @Test
    public void fixPageAppliesADefaultDPITemporarily() throws Exception {
        open();
        ((Spinner) page(FIX).findViewById(R.id.spinDPI)).setSelection(3);
        // Index 3 is 320. The two presses pass the warning and then the confirmation, as on the
        // home screen.
        click(FIX, R.id.btnTempApply2);
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        assertTrue(deviceLog().startsWith("setprop qemu.sf.lcd_density 320\nsetprop ro.sf.lcd_density 320\nkillall system_server\n"));
    }

    @Test
    public void fixPageClearsTheStoresData() throws Exception {
        write("/data/data/com.android.vending/shared_prefs/prefs.xml", "data");
        open();
        click(FIX, R.id.btnClearMarketData);
        // Everything inside the store's data folder is removed, but the folder itself stays.
        assertEquals(0, new File("/data/data/com.android.vending").list().length);
    }

    /** The market menu is the fix page's: it shows while that page is on screen. */
    private void openOnFixPage() {
        open();
        // idle lets the page change settle, so the fix page's menu items are offered.
        pager().setCurrentItem(FIX);
        idle();
    }

    @Test
    public void menuDisablesAndEnablesTheStoreUpdaterAfterABackup() throws Exception {
        String packages = "<packages>\n<package name=\"com.android.vending\" enabled=\"1\">\n</package>\n"
                + "<package name=\"com.android.vending.updater\" codePath=\"/system/app/MarketUpdater.apk\">\n</package>\n</packages>\n";
        write(RootHelper.PACKAGES_XML_FILE, packages);
        openOnFixPage();
        // The updater entry carries no enabled attribute, and the check reports it as not enabled.
        assertFalse(RootHelper.isMarketUpdaterEnabled(activity));
        selectMenuItem(activity, R.id.menu_disable_updater);
        // Disabling inserts enabled="3" after the updater's codePath and leaves the other lines as
        // they were. The file as it was before the change goes to the backup.
        assertEquals(packages.replace("MarketUpdater.apk\">", "MarketUpdater.apk\" enabled=\"3\" >"), read(RootHelper.PACKAGES_XML_FILE));
        assertEquals(packages, read(RootHelper.PACKAGES_BACKUP_FILE));
        selectMenuItem(activity, R.id.menu_enable_updater);
        // Enabling writes enabled="0" in the same place.
        assertEquals(packages.replace("MarketUpdater.apk\">", "MarketUpdater.apk\" enabled=\"0\" >"), read(RootHelper.PACKAGES_XML_FILE));
    }

    @Test
    public void menuClearsTheCacheKillsAndOpensTheStoreAndOpensSettings() throws Exception {
        write("/data/data/com.android.vending/cache/page", "cached");
        openOnFixPage();
        selectMenuItem(activity, R.id.menu_clear_cache);
        // Clearing the cache empties the cache folder but keeps the folder.
        assertEquals(0, new File("/data/data/com.android.vending/cache").list().length);
        selectMenuItem(activity, R.id.menu_kill_market);
        // Two kill lines are expected once both the cache clear and the kill item have run.
        assertEquals("killProcess com.android.vending\nkillProcess com.android.vending\n", deviceLog());
        selectMenuItem(activity, R.id.menu_open_market);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        selectMenuItem(activity, R.id.menu_settings2);
        // The second settings item opens the same PreferencesActivity as the home screen.
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
