/*
 * Shows a cancelable rebooting dialog and calls RootHelper.fullReboot on a background thread. The
 * result is always false and is never read. onPostExecute only dismisses the dialog, which happens
 * only if the reboot call returns.
 */
package com.allalio.android.dpipro.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.allalio.android.dpipro.helpers.RootHelper;

public class RebootTask extends AsyncTask<Void, Integer, Boolean> {

	private Context context;
	private ProgressDialog dialog;
	
	public RebootTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean success = false;
		
		RootHelper.fullReboot();
		
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success ) {
		dialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setTitle("重启设备");
		dialog.setMessage("正在重启...");
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
