/*
 * Opens a market URI in whichever app handles ACTION_VIEW and shows a short cancelable dialog
 * meanwhile. The URI is the first argument to execute. doInBackground reports whether an activity
 * could be started, and onPostExecute shows an error toast when it could not before closing the
 * dialog.
 */
package com.allalio.android.dpipro.tasks;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

public class OpenMarketTask extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private ProgressDialog dialog;
	private String url;
	
	/**
	 * Market URIs that callers can pass to execute: a details page and two searches.
	 */
	public static String LCD_DENSITY_MODDER_PRO = "market://details?id=com.allalio.android.dpipro";
	public static String BUSYBOX_SEARCH = "market://search?q=busybox";
	public static String GOOGLE_SEARCH = "market://search?q=google";
	
	public OpenMarketTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean success = false;
		
		try {
			Intent i = new Intent(Intent.ACTION_VIEW); 
			url = params[0];
			i.setData(Uri.parse(url)); 
			// Starting an activity from a context that is not an activity requires this flag.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(i); 
			success = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success ) {
		if(!success) {
			Toast.makeText(context, "打开 Play 商店客户端时发生错误", Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setTitle("正在打开 Play 商店");
		dialog.setMessage("请稍候...");
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
