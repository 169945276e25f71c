/*
 * Replaces the installed market APK, and optionally the GSF APK, with the file paths given at
 * construction. It runs as root on a background thread. Before a system or data file is
 * overwritten or deleted, a copy is saved beside it with a .bak suffix unless that backup already
 * exists. RestoreMarketTask reuses these path constants to copy the backups back. A non-cancelable
 * horizontal progress dialog built in onPreExecute counts the steps, and doInBackground publishes
 * one value per step. When the run ends, the restore fragment refreshes its backup status and the
 * user is offered a reboot through RebootTask.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.fragments.RestoreMarketFragment;
import com.allalio.android.dpipro.helpers.RootHelper;

public class InstallMarketTask extends AsyncTask<Void, Integer, Boolean> {
	private DownloadMarketFragment fragment;
	private ProgressDialog dialog;
	/**
	 * Path of the market APK that doInBackground copies into every market location it writes.
	 */
	private String filename;
	/**
	 * Optional GSF APK path; null or empty skips the whole GSF block and leaves the progress
	 * maximum at 24.
	 */
	private String gsfFilename;
	/**
	 * Used only after completion to refresh the backup status; dialogs and package lookups go
	 * through fragment instead.
	 */
	RestoreMarketFragment restoreFragment;
	
	/**
	 * doInBackground and RestoreMarketTask append an index from 0 to 4 and .apk to this prefix, so
	 * index 1 gives MARKET_APK_FILENAME.
	 */
	public static final String MARKET_APK_PREFIX = "/data/app/com.android.vending-";
	public static final String MARKET_APK_FILENAME = "/data/app/com.android.vending-1.apk";
	public static final String MARKET_BACKUP_FILENAME = "/data/app/com.android.vending-1.apk.bak";
	/**
	 * Each BACKUP or BAK constant is its target path plus .bak, and RestoreMarketTask reads these
	 * same pairs.
	 */
	public static final String MARKET_SYSTEM_FILENAME3 = "/system/app/com.android.vending.apk";
	public static final String MARKET_SYSTEM_BACKUP3 = "/system/app/com.android.vending.apk.bak";
	public static final String MARKET_SYSTEM_FILENAME4 = "/system/app/com.android.vending-1.apk";
	public static final String MARKET_SYSTEM_BACKUP4 = "/system/app/com.android.vending-1.apk.bak";
	public static final String VENDING_ODEX = "/system/app/Vending.odex";
	public static final String VENDING_ODEX_BAK = "/system/app/Vending.odex.bak";
	public static final String PHONESKY_ODEX = "/system/app/Phonesky.odex";
	public static final String PHONESKY_ODEX_BAK = "/system/app/Phonesky.odex.bak";
	public static final String SYSTEM_VENDING = "/system/app/Vending.apk";
	public static final String SYSTEM_VENDING_BAK = "/system/app/Vending.apk.bak";
	public static final String SYSTEM_PHONESKY = "/system/app/Phonesky.apk";
	public static final String SYSTEM_PHONESKY_BAK = "/system/app/Phonesky.apk.bak";
	public static final String GSF_APK = "/system/app/GoogleServicesFramework.apk";
	public static final String GSF_APK_BAK = "/system/app/GoogleServicesFramework.apk.bak";
	public static final String GSF_ODEX = "/system/app/GoogleServicesFramework.odex";
	public static final String GSF_ODEX_BAK = "/system/app/GoogleServicesFramework.odex.bak";
	
	public InstallMarketTask(DownloadMarketFragment fragment, RestoreMarketFragment restoreFragment, String fileName, String gsfFilename) {
		this.fragment = fragment;
		this.filename = fileName;
		this.gsfFilename = gsfFilename;
		this.restoreFragment = restoreFragment;
	}
	
	/**
	 * Must run on the UI thread, so it is called from onPostExecute. Confirming starts RebootTask
	 * with the fragment's activity, while cancelling only closes the prompt and the device keeps
	 * running.
	 */
	private void askReboot(String messageString) {
		new AlertDialog.Builder(fragment.getActivity())
			.setTitle("重启")
			.setMessage(messageString)
			.setPositiveButton("重启", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					new RebootTask(fragment.getActivity()).execute();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean success = false;
		int count = 0;
		
		// Each step publishes the current count and then increments it. The base path therefore
		// publishes 0 through 24, matching the maximum set in onPreExecute.
		publishProgress(count++);
		
		if (gsfFilename != null && !gsfFilename.equals("")) {
			// The GSF block publishes exactly 11 more values, so the maximum grows by 11 and the
			// last value still equals it.
			dialog.setMax(dialog.getMax() + 11);

			RootHelper.mountSystemReadWrite();
			publishProgress(count++);
			
			RootHelper.killGApps();
			publishProgress(count++);

			RootHelper.wipeGSFData();
			publishProgress(count++);
			
			RootHelper.killMaps();
			publishProgress(count++);
			
			try {
	        	// If the GSF package is not installed, the backup and copy at its reported path
	        	// are skipped along with their two progress values. The fixed GSF_APK path below
	        	// is still written.
	        	String gsfPath = fragment.getActivity().getPackageManager().getPackageInfo("com.google.android.gsf", 0).applicationInfo.sourceDir;
	        	// A backup is made only once, so repeated runs keep the first copy found rather
	        	// than one written by a previous run.
	        	if (!RootHelper.fileExists(gsfPath + ".bak")) {
					RootHelper.copyFileAsRoot644(gsfPath, gsfPath + ".bak");
	        	}
				publishProgress(count++);
				
				RootHelper.copyFileAsRoot644(gsfFilename, gsfPath);
				publishProgress(count++);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
        	if (!RootHelper.fileExists(GSF_APK_BAK)) {
        		RootHelper.copyFileAsRoot644(GSF_APK, GSF_APK_BAK);
        	}
			publishProgress(count++);
			RootHelper.copyFileAsRoot644(gsfFilename, GSF_APK);
			publishProgress(count++);
			
			// The odex is backed up if no backup exists yet and is then always removed.
			if (RootHelper.fileExists(GSF_ODEX)) {
	        	if (!RootHelper.fileExists(GSF_ODEX_BAK)) {
	        		RootHelper.copyFileAsRoot644(GSF_ODEX, GSF_ODEX_BAK);
	        	}
	        	RootHelper.deleteFile(GSF_ODEX);
			}
			publishProgress(count++);

			RootHelper.killGApps();
			publishProgress(count++);
			
			RootHelper.killMaps();
			publishProgress(count++);
		}
		
		RootHelper.mountSystemReadWrite();
		publishProgress(count++);
		
		RootHelper.killMarket();
		publishProgress(count++);

           
		RootHelper.wipeMarketData();
		publishProgress(count++);
		int i;
		// Example: i = 2 gives /data/app/com.android.vending-2.apk, which is copied to the same
		// path plus .bak and then deleted. Each index is handed to the copy and delete helpers
		// whether or not its file exists.
		for (i = 0; i < 5; i++) {
			String path = MARKET_APK_PREFIX + i + ".apk";
			String backupPath = path + ".bak";
			
			if (!RootHelper.fileExists(backupPath)) {
				RootHelper.copyFileAsRoot644(path, backupPath);
			}
			RootHelper.deleteFileAsRoot(path);
			publishProgress(count++);	
		}

		publishProgress(count++);	
		
		// The four system APK locations are only backed up here; they are overwritten or deleted
		// further down.
		if (RootHelper.fileExists(SYSTEM_VENDING)) {
			if (!RootHelper.fileExists(SYSTEM_VENDING_BAK)) {
				RootHelper.copyFileAsRoot644(SYSTEM_VENDING, SYSTEM_VENDING_BAK);
			}
		}
		
		publishProgress(count++);
		
		if (RootHelper.fileExists(SYSTEM_PHONESKY)) {
			if (!RootHelper.fileExists(SYSTEM_PHONESKY_BAK)) {
				RootHelper.copyFileAsRoot644(SYSTEM_PHONESKY, SYSTEM_PHONESKY_BAK);
			}
		}
		
		publishProgress(count++);
		
		if (RootHelper.fileExists(MARKET_SYSTEM_FILENAME3)) {
			if (!RootHelper.fileExists(MARKET_SYSTEM_BACKUP3)) {
				RootHelper.copyFileAsRoot644(MARKET_SYSTEM_FILENAME3, MARKET_SYSTEM_BACKUP3);
			}
		}

		publishProgress(count++);
		
		if (RootHelper.fileExists(MARKET_SYSTEM_FILENAME4)) {
			if (!RootHelper.fileExists(MARKET_SYSTEM_BACKUP4)) {
				RootHelper.copyFileAsRoot644(MARKET_SYSTEM_FILENAME4, MARKET_SYSTEM_BACKUP4);
			}
		}

		publishProgress(count++);
		
		// The odex is backed up if no backup exists yet and is then always removed, as a restore
		// puts it back.
		if (RootHelper.fileExists(VENDING_ODEX)) {
			if (!RootHelper.fileExists(VENDING_ODEX_BAK)) {
				RootHelper.copyFileAsRoot644(VENDING_ODEX, VENDING_ODEX_BAK);
			}
			RootHelper.deleteFile(VENDING_ODEX);
		}

		publishProgress(count++);
		if (RootHelper.fileExists(PHONESKY_ODEX)) {
			if (!RootHelper.fileExists(PHONESKY_ODEX_BAK)) {
				RootHelper.copyFileAsRoot644(PHONESKY_ODEX, PHONESKY_ODEX_BAK);
			}
			RootHelper.deleteFile(PHONESKY_ODEX);
		}
		publishProgress(count++);
		
		// Records whether the new APK has already been written to a system location, so later
		// locations are deleted instead of receiving a second copy. Example: a device with only
		// com.android.vending.apk gets the APK there and the flag becomes true. A
		// com.android.vending-1.apk found afterwards would then be deleted.
		boolean phoneskyInstalled = false;
		
		if (RootHelper.fileExists(SYSTEM_VENDING)) {
			RootHelper.copyFileAsRoot644(filename, SYSTEM_VENDING);
			phoneskyInstalled = true;
		}

		publishProgress(count++);
		
		if (RootHelper.fileExists(SYSTEM_PHONESKY)) {
			RootHelper.copyFileAsRoot644(filename, SYSTEM_PHONESKY);
			phoneskyInstalled = true;
		}

		publishProgress(count++);

		if (RootHelper.fileExists(MARKET_SYSTEM_FILENAME3)) {
			if (phoneskyInstalled) {
				RootHelper.deleteFile(MARKET_SYSTEM_FILENAME3);
			} else {
				RootHelper.copyFileAsRoot644(filename, MARKET_SYSTEM_FILENAME3);
				phoneskyInstalled = true;
			}
		}

		publishProgress(count++);

		if (RootHelper.fileExists(MARKET_SYSTEM_FILENAME4)) {
			if (phoneskyInstalled) {
				RootHelper.deleteFile(MARKET_SYSTEM_FILENAME4);
			} else {
				RootHelper.copyFileAsRoot644(filename, MARKET_SYSTEM_FILENAME4);
				phoneskyInstalled = true;
			}
		}

		publishProgress(count++);
		
		// If none of the four system locations existed, the APK is placed at Phonesky.apk, so it
		// always lands in /system/app.
		if (!phoneskyInstalled) {
			RootHelper.copyFileAsRoot644(filename, SYSTEM_PHONESKY);
		}

		publishProgress(count++);

		try {
        	// Also overwrites the APK at the path the package manager reports for the installed
        	// market package. As with the other backups, it is made only when none exists yet.
        	String marketSourcedir = fragment.getActivity().getPackageManager().getPackageInfo("com.android.vending", 0).applicationInfo.sourceDir;
        	if (!RootHelper.fileExists(marketSourcedir + ".bak")) {
				RootHelper.copyFileAsRoot644(marketSourcedir, marketSourcedir + ".bak");
        	}
			
			publishProgress(count++);
			
			RootHelper.copyFileAsRoot644(filename, marketSourcedir);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		publishProgress(count++);
		
		// The data wipe and process kill from before the copies are repeated once they are done.
		RootHelper.wipeMarketData();
		
		publishProgress(count++);
		
		RootHelper.killMarket();

		publishProgress(count++);

		// The result is always true, and onPostExecute does not read it.
		success = true;

		return success;
	}

	@Override
	protected void onPostExecute(Boolean success ) {
		// Refreshes the restore screen because this run may have created new .bak files.
		restoreFragment.updateBackupStatus();
		dialog.dismiss();
		askReboot("Play 商店安装完成，需要重启才能完成安装，重启前您将无法使用 Play 商店。\n\n设备现在将会重启。");
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(fragment.getActivity());
		
		if (gsfFilename != null && !gsfFilename.equals("")) {
			dialog.setTitle("正在安装修改版 Play 商店和 Google 服务框架...");
		} else {
			dialog.setTitle("正在安装修改版 Play 商店...");
		}
		
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		// 24 is the last value the base path publishes: 25 steps counted from 0. The GSF block
		// adds its 11 in doInBackground.
		dialog.setMax(24);	// must be increased when added to doInBackground
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Receives on the UI thread the step count published by doInBackground.
		dialog.setProgress(values[0]);
	}
}
