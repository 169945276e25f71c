/*
 * Downloads a URL to a local file on a worker thread while a horizontal progress dialog tracks the
 * bytes read against a size estimate from the caller. The whole response is buffered in memory and
 * written to disk in one go. The file is then given mode 644 through RootHelper and counts as a
 * success only if RootHelper then finds it. Any exception is kept in a field and makes the result
 * false. onPostExecute then shows an alert, and in every case it asks the fragment to refresh its
 * download list.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.helpers.RootHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadMarketTask extends AsyncTask<Void, Integer, Boolean>
{
    private String downloadUrl, filename;
    private int estimateSize;
    private ProgressDialog dialog;
    private DownloadMarketFragment fragment;
    private Exception exception = null;
    
    public DownloadMarketTask(DownloadMarketFragment fragment,
            String downloadUrl, String filename, int estimateSize)
    {
        this.fragment = fragment;
        this.downloadUrl = downloadUrl;
        this.filename = filename;
        this.estimateSize = estimateSize;
    }
    
    private void showOkAlert(String title, String message) {
        new AlertDialog.Builder(fragment.getActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
    }
    
    protected Boolean doInBackground(Void ... unused)
    {
        Boolean success = false;
        HttpURLConnection conn = null;
    
        try
        {
            URL url = new URL(downloadUrl);
            File file = new File(filename);
            
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int readCount = 0,current = 0;
            // Reads one byte at a time into a buffer that starts at 50 bytes and grows, so memory
            // use matches the response size.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
                readCount++;
                // Progress is published every 102400 bytes. For a 250000-byte download it is
                // published at 102400 and 204800, and the final partial block is not reported.
                if (readCount % 102400 == 0)
                {
                    publishProgress(readCount);
                }
            }
            
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                fos.write(baf.toByteArray());
            }
            finally
            {
                fos.close();
            }
            RootHelper.modPermissions(filename, "644");
            // Success depends on the file being found afterwards, not on the write or the
            // permission change alone.
            success = RootHelper.fileExists(filename);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            exception = ex;
            success = false;
        }
        finally
        {
            conn.disconnect();
        }
        
        return success;
    }
    
    protected void onProgressUpdate(Integer ... value)
    {
        dialog.setProgress(value[0]);
    }
    
    protected void onPostExecute(Boolean result)
    {
        if (!result)
        {
            showOkAlert("下载失败！", fragment.getResources().getString(R.string.failed_download));
        }

        // The refresh flag is false when the file name contains "GSF_mod" and true otherwise.
        fragment.updateSpinDownloads(!filename.contains("GSF_mod"));
        dialog.dismiss();
    }
    
    protected void onPreExecute() {
        dialog = new ProgressDialog(fragment.getActivity());
        // The title shows only the part of the path after the last slash.
        dialog.setTitle(String.format("正在下载：%s...", filename.substring(filename.lastIndexOf("/") + 1)));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(estimateSize);
        dialog.setCancelable(false);
        dialog.show();
    }
}
