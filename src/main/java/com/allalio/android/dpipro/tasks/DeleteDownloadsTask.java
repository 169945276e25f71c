/*
 * Deletes a batch of file paths through RootHelper on a worker thread while a non-cancelable
 * progress dialog shows each file's name. It then refreshes the fragment's download list and
 * reports the count in a toast.
 */
package com.allalio.android.dpipro.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.helpers.RootHelper;

public class DeleteDownloadsTask extends AsyncTask<Object, String, Boolean>
{
	private int count = 0;
	private DownloadMarketFragment fragment;
	private ProgressDialog dialog;

	public DeleteDownloadsTask(DownloadMarketFragment fragment)
	{
		this.fragment = fragment;
	}
	
	protected Boolean doInBackground(Object ... filenames)
	{
		// The count is the number of arguments, including any non-String ones that the loop skips.
		count = filenames.length;
		
		for (Object o : filenames)
		{
			if (o instanceof String) {
				String path = o.toString();
				// Keeps only the last path segment, so "/sdcard/a.apk" gives "a.apk". A path
				// without a slash is kept whole.
				String filename = path.substring(path.lastIndexOf("/") + 1);
				publishProgress(filename);
				RootHelper.deleteFile(path);
			}
		}
		
		return true;
	}
	
	protected void onProgressUpdate(String ... filenames)
	{
		dialog.setMessage("正在删除：" + filenames[0] + "...");
	}
	
	protected void onPostExecute(Boolean result)
	{
		fragment.updateSpinDownloads(true);
		Toast.makeText(fragment.getActivity(),
				String.format("已删除 %d 个文件", count),
				Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
	
	protected void onPreExecute() {
		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setTitle("正在删除下载");
	    dialog.setMessage("请稍候...");
	    dialog.setCancelable(false);
	    dialog.show();
	}
}
