/*
 * Applies a DPI temporarily as root and immediately triggers a fast reboot, on a background thread
 * behind a cancelable progress dialog. On success nothing more is shown, since the device
 * restarts. A failure in either step is stored as text in errorMessage and shown by onPostExecute
 * on the UI thread.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.allalio.android.dpipro.helpers.RootHelper;

public class TempApplyTask extends AsyncTask<Void, Integer, Boolean> {

	private Context context;
	private ProgressDialog dialog;
	private int dpi;
	/**
	 * Null means success; onPostExecute shows an alert only when this is set.
	 */
	private String errorMessage = null;
	
	public TempApplyTask(Context context, int dpi) {
		this.context = context;
		this.dpi = dpi;
	}

    private void showOkAlert(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean ok = false;
		try {
			RootHelper.tempSetDPI(dpi);
			// Reached only if tempSetDPI did not throw, so a failed set never triggers the reboot.
			RootHelper.fastReboot();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Dialogs can only be shown on the UI thread, so report the error in onPostExecute
			errorMessage = "临时保存 DPI 值时发生错误。\n\n" + e.getMessage();
		}
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		if (errorMessage != null) {
			showOkAlert("错误！", errorMessage);
		}
	}
	
	@Override
	protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("临时应用 DPI");
        dialog.setMessage("请稍候...");
        dialog.setCancelable(true);
        dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

}
