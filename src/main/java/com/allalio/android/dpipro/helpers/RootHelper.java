package com.allalio.android.dpipro.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.allalio.android.dpipro.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.RootToolsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Root helper class. Contains methods for copying, copying as root, setting DPI, checking if files exist, or root
 * is available, simple functions, etc.
 */
public class RootHelper {
    public static final String BUILD_PROP_FILE = "/system/build.prop";
    public static final String PACKAGES_XML_FILE = "/data/system/packages.xml";

    // Backups

    public static final String TEMP_FILE_NAME = RootHelper.DATA_DIR.concat("build.prop.temp");
    public static final String BACKUP_FILE_NAME = "/system/build.prop.bak";
    /** The local backup copy of build.prop */
    public static final String BACKUP_FILE_LOCAL = RootHelper.DATA_DIR.concat("build.prop.bak");
    /** The backup copy of build.prop on External storage */
    public static final String BACKUP_FILE_NAME_EXTERNAL = new File(Environment
            .getExternalStorageDirectory(), "build.prop.bak").getAbsolutePath();

    public static final String PACKAGES_TEMP_FILE = RootHelper.DATA_DIR.concat("packages.xml.temp");
    public static final String PACKAGES_BACKUP_FILE = "/data/system/packages.xml.bak";
    public static final String PACKAGES_BACKUP_LOCAL = RootHelper.DATA_DIR.concat("packages.xml.bak");
    public static final String PACKAGES_BACKUP_FILE_EXTERNAL = new File(Environment.getExternalStorageDirectory(),
            "packages.xml.bak").getAbsolutePath();
    // Property names holding the DPI value in build.prop.
    public static final String DPI_PREFIX_RO = "ro.sf.lcd_density";
    public static final String DPI_PREFIX_QEMU = "qemu.sf.lcd_density";
    /** The install sanity file that is checked to ensure writing is enabled */
    public static final String SANITY_CHECK_FILENAME = "/system/app/dpi_sanity_check";
    public static final String SANITY_CHECK_BACKUP = "/system/app/dpi_sanity_check.bak";
    /** Indicates the default Google sig */
    public static final String DEFAULT_GOOGLE_SIG = "a";

    /**
     * DATA directory used by this app for backups, temp files, etc.
     */
    public static final String DATA_DIR = "/data/data/com.allalio.android.dpipro/";

    /**
     * The Google Location Service package name. Its app signature is compared against the known signatures.
     */
    public static final String GOOGLE_LOCATION_PACKAGE = "com.google.android.location";
    /** The Google GAPPS process name, used to kill the process */
    public static final String GAPPS_PACKAGE_NAME = "com.google.process.gapps";
    /** The Google Service Framework package name, used for data deletion */
    public static final String GSF_DATA_NAME = "com.google.android.gsf";
    /** The Google Maps package name, used to kill the process */
    public static final String MAPS_PACKAGE_NAME = "com.google.android.maps";
    /** The "Android Market" package name */
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    /** The "Android Market Updater" service package name */
    public static final String MARKET_UPDATER_PACKAGE_NAME = "com.android.vending.updater";

    /**
     * Backup the local /system/build.prop file to the filename determined by {@link #getBackupFilename(Context)},
     * returning whether the file exists after this method runs or not.
     */
    public static boolean backupBuildProp(Context context) {
        RootHelper.modBuildPropPermissions();
        boolean result = RootHelper.copyFileAsRoot777(RootHelper.BUILD_PROP_FILE, RootHelper.getBackupFilename(context));
        RootHelper.modBuildPropPermissions();
        return result;
    }

    /**
     * Boolean copy method. Create the target file if needed, then copy the input stream into it in blocks of 1024
     * bytes. Both streams are closed afterwards.
     * 
     * @param is
     *            The input stream to read from
     * @param toFilename
     *            The file to write to
     */
    public static boolean copyFile(InputStream is, String toFilename) {
        OutputStream fos = null;
        int DEFAULT_BUFFER_SIZE = 1024;
        try {
            byte[] bytes;
            int c;
            if (!fileExists(toFilename)) {
                RootTools.sendShell("busybox touch ".concat(toFilename));
            }
            fos = new FileOutputStream(toFilename);
            bytes = new byte[DEFAULT_BUFFER_SIZE];
            while ((c = is.read(bytes)) > 0) {
                fos.write(bytes, 0, c);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Attempt to close the streams
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Copy a file by opening an input stream on the source and passing it to {@link #copyFile(InputStream, String)}.
     * Returns false if the source can't be opened or the copy fails.
     * 
     * @param fromFilename
     *            The source location
     * @param toFilename
     *            The target location
     */
    public static boolean copyFile(String fromFilename, String toFilename) {

        InputStream is = null;
        boolean result = false;
        try {
            is = new FileInputStream(fromFilename);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            result = copyFile(is, toFilename);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Copy a source input stream to a destination location with the specified permissions, using an output stream.
     * Returns whether the operation was completed successfully or not.
     */
    public static boolean copyFileAsRoot(InputStream is, String toFilename, String permissions) {
        boolean ret = false;
        try {
            ret = copyFile(is, toFilename);
            modPermissions(toFilename, permissions);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copy a source file to a destination location with the specified permissions. Attempt first to copy with
     * streams, then if that fails use the root shell's cp.
     */
    public static boolean copyFileAsRoot(String fromFilename, String toFilename, String permissions) {
        try {

            // If the target file exists, mod its permissions and delete it
            // so it gets replaced
            if (RootHelper.fileExists(toFilename)) {
                RootHelper.modPermissions(toFilename, "644");
                RootHelper.deleteFile(toFilename);
            }
            // The source is made readable for the stream copy, but not writable: a system file
            // such as build.prop or packages.xml must not be left world-writable.
            RootHelper.modPermissions(fromFilename, "644");

            // Attempt to copy the normal way, if it is successful, check
            // the result and return, if these fail, then just continue on.

            if (copyFile(fromFilename, toFilename)) {
                RootHelper.modPermissions(toFilename, permissions);
                return RootHelper.fileExists(toFilename);
            }

            // Attempt to copy using root 'cp' if that fails, try busybox cp.
            RootTools.sendShell(String.format("cp -f %s %s\n", fromFilename, toFilename));
            RootTools.sendShell(String.format("busybox cp -f %s %s\n", fromFilename, toFilename));
            RootHelper.modPermissions(toFilename, permissions);
            return RootHelper.fileExists(toFilename);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copy a file as root using specified 644 permissions
     */
    public static boolean copyFileAsRoot644(InputStream is, String toFilename) {
        return RootHelper.copyFileAsRoot(is, toFilename, "644");
    }

    /**
     * Copy a file as root using specified 644 permissions
     */
    public static boolean copyFileAsRoot644(String fromFilename, String toFilename) {
        return RootHelper.copyFileAsRoot(fromFilename, toFilename, "644");
    }

    /**
     * Copy a file as root using specified 777 permissions
     */
    public static boolean copyFileAsRoot777(InputStream is, String toFilename) {
        return RootHelper.copyFileAsRoot(is, toFilename, "777");
    }

    /**
     * Copy a file as root using specified 777 permissions
     */
    public static boolean copyFileAsRoot777(String fromFilename, String toFilename) {
        return RootHelper.copyFileAsRoot(fromFilename, toFilename, "777");
    }

    /**
     * Initialize the new build.prop temp file on the data partition. The system file is copied onto another
     * partition, worked on there, then copied back later.
     * 
     * @throws IOException
     * @throws InterruptedException
     * @throws RootToolsException
     */
    public static void createTempBuildProp() throws IOException, InterruptedException, RootToolsException {
        RootHelper.modBuildPropPermissions();
        RootHelper.copyFileAsRoot777(RootHelper.BUILD_PROP_FILE, RootHelper.TEMP_FILE_NAME);
        RootHelper.modBuildPropPermissions();
    }

    /** Delete and return if operation was successful */
    public static boolean deleteFile(String filename) {
        RootHelper.modPermissions(filename, "777");

        // Attempt to delete the file normally, then as root
        new File(filename).delete();

        RootHelper.deleteFileAsRoot(filename);
        // file shouldn't exist
        return !RootHelper.fileExists(filename);
    }

    /** Delete a file as root. Assume removal succeeded. */
    public static boolean deleteFileAsRoot(String filename) {
        boolean ret = true;
        try {
            RootTools.sendShell(String.format("rm %s\n", filename));
            RootTools.sendShell(String.format("busybox rm %s\n", filename));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /** Disable the Android Market Updater by halting it and setting it to disabled. */
    public static void disableMarketUpdater(Context context) throws IOException, InterruptedException,
            RootToolsException {
        RootHelper.setMarketUpdaterEnabledStatus(context, 3);
    }

    /**
     * Re-enable the Android Market Updater by setting it to enabled status.
     */
    public static void enableMarketUpdater(Context context) throws IOException, InterruptedException,
            RootToolsException {
        RootHelper.setMarketUpdaterEnabledStatus(context, 0);
    }

    /**
     * Run a "fast" reboot command by killing the system_server, so that the modifications take effect.
     */
    public static void fastReboot() {
        try {
            RootTools.sendShell("killall system_server");
            RootTools.sendShell("busybox killall system_server");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (RootToolsException e) {
            e.printStackTrace();
        }
    }

    /** Return whether a specified file exists on the system or not */
    public static boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    /** Initiate a full reboot such that everything boots normally */
    public static void fullReboot() {
        try {
            RootTools.sendShell("reboot");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (RootToolsException e) {
            e.printStackTrace();
        }
    }

    /** @return The current API version on the device */
    public static int getAPIVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns the signature which is attached to the specified package name.
     * 
     * @param context
     *            is used to load the PackageManager
     * @param name
     *            is the package name of the application whose signature is looked up
     * @return a {@link String} version of the given applications signature, or null on error.
     */
    public static String getAppSignature(Context context, String name) {
        PackageInfo packageInfo;
        PackageManager manager = context.getPackageManager();
        try {
            packageInfo = manager.getPackageInfo(name, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return new String(packageInfo.signatures[0].toChars());

    }

    /** @return the *backup* DPI found in the backup file from {@link #getBackupFilename(Context)}, or -1 if it failed */
    public static int getBackupDPI(Context context) {
        return RootHelper.getDPIFromFile(RootHelper.getBackupFilename(context));
    }

    /**
     * Load the backup location preference and return the location determined by it.
     * 
     * @param context
     *            is the current {@link android.content.Context}
     * @return a String to the file location determined by the internal/external pref setting
     */
    public static String getBackupFilename(Context context) {
        String pref = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "pref_backup_loc", "0");
        String result = RootHelper.BACKUP_FILE_NAME;
        try {
            switch (Integer.parseInt(pref)) {
            case 0:
                result = RootHelper.BACKUP_FILE_NAME;
                break;
            case 1:
                result = RootHelper.BACKUP_FILE_NAME_EXTERNAL;
                break;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** @return the location of the packages XML backup file (e.g. internal or external) */
    public static String getBackupPackagesFilename(Context context) {
        String pref = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "pref_backup_loc", "0");
        String result = RootHelper.PACKAGES_BACKUP_FILE;
        try {
            switch (Integer.parseInt(pref)) {
            case 0:
                result = RootHelper.PACKAGES_BACKUP_FILE;
                break;
            case 1:
                result = RootHelper.PACKAGES_BACKUP_FILE_EXTERNAL;
                break;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** @return the current DPI of the screen (as seen by Android's framework) */
    public static int getCurrentDPI(Activity activity) {
        DisplayMetrics mets = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mets);
        return mets.densityDpi;
    }

    /**
     * @param filename
     *            - name of the file to read through looking for the line defining DPI
     * @return the DPI found in the specified build.prop file, or -1 if none was found
     */
    public static int getDPIFromFile(String filename) {
        BufferedReader reader = null;
        // Default to -1 when no DPI line is found
        int dpi = -1;
        try {
            reader = new BufferedReader(new FileReader(filename));

            String line = "";
            // Loop through every line; the last matching line wins
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(RootHelper.DPI_PREFIX_RO)) {
                    String dpiStr = line.split("=")[1].trim();
                    try {
                        dpi = Integer.parseInt(dpiStr);
                    }
                    catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                else if (line.startsWith(RootHelper.DPI_PREFIX_QEMU)) {
                    String dpiStr = line.split("=")[1].trim();
                    try {
                        dpi = Integer.parseInt(dpiStr);
                    }
                    catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }
            return dpi;
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** @return "a" or "b", one of two google signatures, or null if the signature didn't match */
    public static String getGoogleSigType(Context context) {
        Resources res = context.getResources();
        String sigA = res.getString(R.string.sig_a);
        String sigB = res.getString(R.string.sig_b);
        String currentSig = RootHelper.getAppSignature(context, RootHelper.GOOGLE_LOCATION_PACKAGE);

        // If the signature is missing or empty return null.
        if (currentSig != null && !currentSig.equals("")) {
            if (currentSig.equals(sigA)) {
                return "a";
            }
            else if (currentSig.equals(sigB)) {
                return "b";
            }
        }
        return null;
    }

    /** @return the current DPI as set in build.prop on the system partition */
    public static int getSavedDPI() {
        return RootHelper.getDPIFromFile(RootHelper.BUILD_PROP_FILE);
    }

    /** Check the system for a specified command, directly or through busybox */
    public static boolean hasCommand(String command) {
        boolean hasCommand = false;
        try {
            List<String> results = RootTools.sendShell(command);
            if (results.get(0).endsWith("not found")) {
                hasCommand = false;
            }
            else {
                hasCommand = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Only check busybox if the command was not found directly
        try {
            if (!hasCommand) {
                List<String> results = RootTools.sendShell("busybox ".concat(command));
                if (results.get(0).endsWith("not found")) {
                    hasCommand = false;
                }
                else {
                    hasCommand = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommand;
    }

    /** Determine whether an app is enabled or not. */
    public static boolean isAppEnabled(Context context, String appName) {
        PackageManager mgr = context.getPackageManager();
        int enableFlag;
        try {
            enableFlag = mgr.getApplicationEnabledSetting(appName);
        }
        catch (IllegalArgumentException e) {
            // The app is not installed
            return false;
        }
        return (enableFlag == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enableFlag == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    /**
     * Test for a DPI value and determine whether it matches one of the Default DPI values or not.
     * 
     * @param context
     *            is the current {@link android.content.Context} used to load the default DPI values from the resources.
     * @param dpi
     *            is the DPI used to match against the defaults. If it equals one, return true, otherwise return false.
     */
    public static boolean isDefaultDPI(Context context, int dpi) {
        for (int defaultDPI : context.getResources().getIntArray(R.array.defaultDPIValues)) {
            if (defaultDPI == dpi) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if a backup of the market APK exists.
     */
    public static boolean isMarketBackedUp() {
        return fileExists("/system/app/Vending.apk.bak") || fileExists("/system/app/Phonesky.apk.bak")
                || fileExists("/data/app/com.android.vending-1.apk.bak")
                || fileExists("/system/app/com.android.vending.apk.bak")
                || fileExists("/system/app/com.android.vending-1.apk.bak");
    }

    /**
     * Determine whether "Android Market Updater" is enabled
     */
    public static boolean isMarketUpdaterEnabled(Context context) {
        return isAppEnabled(context, RootHelper.MARKET_UPDATER_PACKAGE_NAME);
    }

    /** @return whether root access is available or not */
    public static boolean isRoot() {
        return RootTools.isRootAvailable() && RootTools.isAccessGiven();
    }

    /** Kill the Google GAPPS package */
    public static void killGApps() {
        RootTools.killProcess(RootHelper.GAPPS_PACKAGE_NAME);
    }

    /** Kill the Google Maps package */
    public static void killMaps() {
        RootTools.killProcess(RootHelper.MAPS_PACKAGE_NAME);
    }

    /** Kill the "Android Market" package */
    public static void killMarket() {
        RootTools.killProcess(RootHelper.MARKET_PACKAGE_NAME);
    }

    /** Mod the permissions of the build.prop file to 644. Return if successful */
    public static boolean modBuildPropPermissions() {
        return RootHelper.modPermissions(BUILD_PROP_FILE, "644");
    }

    /** Mod the permissions of the specified file, return if operation was successful or not */
    public static boolean modPermissions(String filename, String permissions) {
        boolean ret = true;
        try {
            RootTools.sendShell(String.format("chmod %s %s\n", permissions, filename));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RootTools.sendShell(String.format("busybox chmod %s %s\n", permissions, filename));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Remount the /system partition read only.
     * 
     * @return the result of the remount
     */
    public static boolean mountSystemReadOnly() {
        return RootTools.remount("/system", "ro");
    }

    /**
     * Remount the /system partition read/write.
     * 
     * @return the result of the remount
     */
    public static boolean mountSystemReadWrite() {
        return RootTools.remount("/system", "rw");
    }

    /**
     * Remove the contents of a directory AND its subdirectories' contents, using root's rm.
     */
    public static boolean removeDirContents(String directory) {
        try {
            RootTools.sendShell(String.format("rm -r %s/*", directory));
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        catch (RootToolsException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Replace the build.prop file on /system with the temp file stored on /data. This is done to operate on a separate
     * file than the one installed on the system.
     */
    public static void replaceBuildPropWithTemp() throws IOException, InterruptedException, RootToolsException {
        RootHelper.mountSystemReadWrite();
        RootHelper.modBuildPropPermissions();

        // Copy the file we manipulated over the current build.prop.
        RootHelper.copyFileAsRoot644(RootHelper.TEMP_FILE_NAME, RootHelper.BUILD_PROP_FILE);
    }

    /**
     * Restore a backup of build.prop file by copying the backup file over the current build.prop file.
     */
    public static void restoreBackup(Context context) throws IOException, InterruptedException, RootToolsException {
        RootHelper.copyFileAsRoot644(RootHelper.getBackupFilename(context), RootHelper.BUILD_PROP_FILE);
    }

    /** Run sanity checks to ensure that the system partition can be written to. */
    public static boolean runInstallSanityCheck() {

        // First mount R/W
        try {
            mountSystemReadWrite();
            deleteFileAsRoot(RootHelper.SANITY_CHECK_FILENAME);
            deleteFileAsRoot(RootHelper.SANITY_CHECK_BACKUP);
            RootTools.sendShell(String.format("busybox touch %s", RootHelper.SANITY_CHECK_FILENAME));
            modPermissions(RootHelper.SANITY_CHECK_FILENAME, "664");
            if (fileExists(RootHelper.SANITY_CHECK_FILENAME)) {
                // Try to copy the file to another location, this ensures that
                // the first one is readable and the partition is writable.
                copyFileAsRoot644(SANITY_CHECK_FILENAME, SANITY_CHECK_BACKUP);
                if (fileExists(RootHelper.SANITY_CHECK_BACKUP)) {
                    // Backup copy exists as well as original, so clean up and
                    // check that both were removed
                    deleteFileAsRoot(RootHelper.SANITY_CHECK_FILENAME);
                    deleteFileAsRoot(RootHelper.SANITY_CHECK_BACKUP);
                    return !fileExists(SANITY_CHECK_FILENAME) && !fileExists(SANITY_CHECK_BACKUP);
                }
                // The backup wasn't copied.
                else {
                    return false;
                }
            }
            else {
                // Can't write to the system partition
                return false;
            }
        }
        catch (Exception e) {
            // Any failure means the check did not pass
        }
        return false;
    }

    /**
     * Set the DPI by replacing build.prop with a modified copy of the original build.prop file, with the DPI
     * replaced.
     * 
     * @param dpi
     * @throws RootToolsException
     * @throws InterruptedException
     * @throws IOException
     */
    public static void setDPI(Context context, int dpi) throws IOException, InterruptedException, RootToolsException {
        // Mount R/W, then backup the current build prop file
        boolean success = RootHelper.mountSystemReadWrite();
        System.out.println(success);
        RootHelper.backupBuildProp(context);
        // Keep a local copy of the original to read from
        RootHelper.copyFileAsRoot777(BUILD_PROP_FILE, DATA_DIR.concat("build.prop.bak"));

        // Create the temporary file from the real original
        RootHelper.createTempBuildProp();

        // Attempt to write the new DPI line to the temporary file
        FileWriter writer = new FileWriter(new File(TEMP_FILE_NAME), false);
        BufferedReader reader = new BufferedReader(new FileReader(RootHelper.DATA_DIR.concat("build.prop.bak")));
        try {
            String line = "";

            // Iterate through each line, replacing DPI lines, and write to the file.
            boolean replaced = false;
            while ((line = reader.readLine()) != null) {
                // Replace X=Y string for whichever DPI prefix we have
                if (line.startsWith(RootHelper.DPI_PREFIX_RO)) {
                    writer.write(String.format("%s=%d\n", RootHelper.DPI_PREFIX_RO, dpi));
                    replaced = true;
                }
                else if (line.startsWith(RootHelper.DPI_PREFIX_QEMU)) {
                    writer.write(String.format("%s=%d\n", RootHelper.DPI_PREFIX_QEMU, dpi));
                    replaced = true;
                }
                else {
                    writer.write(line.concat("\n"));
                }
            }

            // If no DPI line was found, append one to the file
            if (!replaced) {
                line = String.format("%s=%d\n", RootHelper.DPI_PREFIX_RO, dpi);
                writer.write(line);
            }

            // Flush, close, and replace the proper build.prop with the new temp
            // file.
            writer.flush();
        }
        finally {
            writer.close();
            reader.close();
        }

        RootHelper.replaceBuildPropWithTemp();
    }

    /**
     * Set the enabled status of the "Android Market Updater" service in the packages XML file.
     * 
     * @param enabledStatus
     *            is the value written to the package's enabled attribute
     */
    public static void setMarketUpdaterEnabledStatus(Context context, final int enabledStatus)
            throws IOException, InterruptedException, RootToolsException {

        // First we must halt the current process.
        RootTools.killProcess(MARKET_UPDATER_PACKAGE_NAME);
        RootTools.remount("/data/system", "rw");
        // delete the old copies
        deleteFile(RootHelper.PACKAGES_BACKUP_LOCAL);
        deleteFile(RootHelper.PACKAGES_TEMP_FILE);

        // Backup the current packages file to the user-specified location.
        copyFileAsRoot777(RootHelper.PACKAGES_XML_FILE, RootHelper.getBackupPackagesFilename(context));

        // Local copies to read from and write to
        copyFileAsRoot777(RootHelper.PACKAGES_XML_FILE, RootHelper.PACKAGES_BACKUP_LOCAL);
        copyFileAsRoot777(RootHelper.PACKAGES_XML_FILE, RootHelper.PACKAGES_TEMP_FILE);

        FileWriter writer = new FileWriter(new File(RootHelper.PACKAGES_TEMP_FILE), false);
        BufferedReader reader = new BufferedReader(new FileReader(RootHelper.PACKAGES_BACKUP_LOCAL));
        try {
            String line = "";

            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("<package name=\"" + RootHelper.MARKET_UPDATER_PACKAGE_NAME + "\"")) {
                    String str = "enabled=\"" + enabledStatus + "\"";
                    if (line.contains("enabled=")) {
                        line = line.replace("enabled=\"0\"", str).replace("enabled=\"1\"", str).replace("enabled=\"2\"", str)
                                .replace("enabled=\"3\"", str);
                    }
                    else { // insert the enabled attribute before the closing bracket
                        line = line.replace(">", " " + str + " >");
                    }
                    writer.write(line.concat("\n"));
                }
                else {
                    writer.write(line.concat("\n"));
                }
            }
            writer.flush();
        }
        finally {
            // Cleanup of writer, reader, etc.
            writer.close();
            reader.close();
        }
        // Finally copy the modified XML file over the system one.
        copyFileAsRoot644(RootHelper.PACKAGES_TEMP_FILE, RootHelper.PACKAGES_XML_FILE);

    }

    /** Return whether root access is available */
    public static boolean setupRoot() {
        return isRoot();
    }

    /** Temporarily set the lcd_density properties of the system to the specified one */
    public static void tempSetDPI(int dpi) throws IOException, InterruptedException, RootToolsException {
        // Use both just in case...
        RootTools.sendShell("setprop qemu.sf.lcd_density " + String.valueOf(dpi));
        RootTools.sendShell("setprop ro.sf.lcd_density " + String.valueOf(dpi));
    }

    /** Wipe the "cache" portion of an application given its package name */
    public static boolean wipeAppCache(String appPackage) {
        return removeDirContents(String.format("/data/data/%s/cache", appPackage));
    }

    /** Wipe application data using root method, NOT clearData from PackageManager */
    public static boolean wipeAppData(String appPackage) {
        return removeDirContents(String.format("/data/data/%s", appPackage));
    }

    /** Kill GApps and wipe the Google Service Framework data. */
    public static boolean wipeGSFData() {
        killGApps();
        return wipeAppData(GSF_DATA_NAME);
    }

    /** Helper method for clearing the cache of the Android Market */
    public static boolean wipeMarketCache() {
        return wipeAppCache(MARKET_PACKAGE_NAME);
    }

    /** Helper method for clearing the data of Android Market */
    public static boolean wipeMarketData() {
        killMarket();
        return wipeAppData(MARKET_PACKAGE_NAME);
    }

}
