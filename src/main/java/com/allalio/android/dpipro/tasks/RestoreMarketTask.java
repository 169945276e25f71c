/*
 * Undoes InstallMarketTask by copying each .bak file it created back over its original path, using
 * that class's path constants. The market process is killed and its data wiped both before and
 * after the copies, and /system is mounted writable first. A non-cancelable dialog counts the
 * steps. Afterwards the fragment refreshes its backup status and the user is offered a reboot.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.allalio.android.dpipro.fragments.RestoreMarketFragment;
import com.allalio.android.dpipro.helpers.RootHelper;

public class RestoreMarketTask extends AsyncTask<Void, Integer, Boolean> {
	private RestoreMarketFragment fragment;
	private ProgressDialog dialog;
	
	public RestoreMarketTask(RestoreMarketFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Copies the backup over the target only when the backup exists. The backup is kept, so the
	 * restore can be repeated and a later install finds it and makes no new one.
	 */
	private void restoreIfFound(String backupName, String systemName) {
		if (RootHelper.fileExists(backupName)) {
			RootHelper.copyFileAsRoot644(backupName, systemName);
		}
	}
	
	/**
	 * Confirming starts RebootTask; cancelling only closes the prompt.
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
		
		publishProgress(count++);
		RootHelper.killMarket();
		publishProgress(count++);
			
		RootHelper.wipeMarketData();
		publishProgress(count++);
	
		RootHelper.mountSystemReadWrite();
		publishProgress(count++);
		
		// Example: i = 3 copies /data/app/com.android.vending-3.apk.bak back to
		// /data/app/com.android.vending-3.apk.
		for (int i = 0; i < 5; i++) {
			String path = InstallMarketTask.MARKET_APK_PREFIX + i + ".apk";
			restoreIfFound(path + ".bak", path);
			publishProgress(count++);
		}
		restoreIfFound(InstallMarketTask.SYSTEM_PHONESKY_BAK, InstallMarketTask.SYSTEM_PHONESKY);
		publishProgress(count++);
		
		restoreIfFound(InstallMarketTask.SYSTEM_VENDING_BAK, InstallMarketTask.SYSTEM_VENDING);
		publishProgress(count++);
		
		restoreIfFound(InstallMarketTask.MARKET_SYSTEM_BACKUP3, InstallMarketTask.MARKET_SYSTEM_FILENAME3);
		publishProgress(count++);
		
		restoreIfFound(InstallMarketTask.MARKET_SYSTEM_BACKUP4, InstallMarketTask.MARKET_SYSTEM_FILENAME4);
		publishProgress(count++);

		// The odex files are copied back too, since InstallMarketTask may have deleted them after
		// backing them up.
		restoreIfFound(InstallMarketTask.VENDING_ODEX_BAK, InstallMarketTask.VENDING_ODEX);
		publishProgress(count++);
		
		restoreIfFound(InstallMarketTask.PHONESKY_ODEX_BAK, InstallMarketTask.PHONESKY_ODEX);
		publishProgress(count++);

		RootHelper.killMarket();
		publishProgress(count++);
		
		RootHelper.wipeMarketData();
		publishProgress(count++);
		
		success = true;

		return success;
	}

	@Override
	protected void onPostExecute(Boolean success ) {
		fragment.updateBackupStatus();
		dialog.dismiss();
		askReboot("Play 商店恢复完成，需要重启才能完成恢复。\n\n设备现在将会重启。");
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(fragment.getActivity());		
		dialog.setTitle("正在恢复原生 Play 商店...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		// 16 is the last value doInBackground publishes: four steps, five loop steps and eight
		// more, counted from 0.
		dialog.setMax(16);	// must be increased when added to doInBackground
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}
}
