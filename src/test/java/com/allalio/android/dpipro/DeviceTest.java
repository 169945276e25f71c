/*
 * Base for the UI and helper tests. Before each test, emptyDevice checks that /system, /data and
 * /etc/init.d are tmpfs mounts, wipes them, recreates the folders the app expects, makes AsyncTask
 * work run inline and clears the favourites. Subclasses then lay out files with write and drive
 * the activities. They call idle to let posted work finish, and check results through read,
 * deviceLog and the dialog helpers.
 */
package com.allalio.android.dpipro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;

import com.allalio.android.dpipro.helpers.RootHelper;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test on an empty phone: the folders that stubs/device mounts are emptied first, and the
 * app's tasks run their background part at once, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    @Before
    public void emptyDevice() throws IOException {
        String mounts = read("/proc/self/mounts");
        for (String dir : new String[] {"/system", "/data", "/etc/init.d"}) {
            // The tmpfs check keeps the wipe below from deleting a real machine's folders when the
            // tests run outside the stub device.
            assertTrue("run the tests inside stubs/device", mounts.contains(" " + dir + " tmpfs "));
            try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
                // Reverse order lists children before their parents, so each folder is already
                // empty when delete reaches it. The mount point itself is filtered out and kept.
                paths.sorted(Comparator.reverseOrder()).filter(p -> !p.toString().equals(dir)).forEach(p -> p.toFile().delete());
            }
        }
        for (String dir : new String[] {"/system/app", "/system/bin", "/data/app", "/data/system", RootHelper.DATA_DIR}) {
            new File(dir).mkdirs();
        }
        // Background parts of tasks then run on the calling thread, so their results are in place
        // once idle has run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Favorites keeps its values through static calls, so this stops one test's favourites
        // from leaking into the next.
        Favorites.setValues(new Vector<Integer>());
    }

    /**
     * Creates any missing parent folders, then replaces an existing file with the UTF-8 text.
     */
    protected static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        Files.write(Paths.get(path), text.getBytes(UTF_8));
    }

    protected static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
    }

    protected static String deviceLog() throws IOException {
        // Gives "" when nothing has been logged yet, so tests can assert an empty log before and
        // after a declined action.
        return new File(RootTools.DEVICE_LOG).exists() ? read(RootTools.DEVICE_LOG) : "";
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as posted task results and dialog
        // callbacks, so the assertions that follow see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Presses a button of the dialog on top, such as AlertDialog.BUTTON_POSITIVE. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Picks an item of the activity's options menu as inflated by the activity and its fragments. */
    protected static void selectMenuItem(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        // Lets the activity and its fragments fill the menu as they would on screen. A missing
        // item fails the assertNotNull, and a selection nobody handles fails the assertTrue.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        idle();
    }
}
