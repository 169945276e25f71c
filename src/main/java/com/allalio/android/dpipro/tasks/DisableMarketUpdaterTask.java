/*
 * Turns the Play Store updater off or on through RootHelper on a worker thread, depending on the
 * disable flag given at construction. A non-cancelable progress dialog is shown first. The result
 * then either produces an error toast or updates the optional status label, and the dialog is
 * dismissed after that.
 */
package com.allalio.android.dpipro.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.allalio.android.dpipro.helpers.RootHelper;

public class DisableMarketUpdaterTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private boolean disable;
	private TextView lblUpdaterStatus;

	private ProgressDialog dialog;

    public DisableMarketUpdaterTask(Context context, boolean disable, TextView lblUpdaterStatus)
    {
        this.context = context;
        this.disable = disable;
        this.lblUpdaterStatus = lblUpdaterStatus;
    }

    protected Boolean doInBackground(Void... params)
    {
        // Stays false unless the RootHelper call returns without throwing, and any exception is
        // printed and swallowed.
        Boolean success = false;

        try
        {
            if (disable)
                RootHelper.disableMarketUpdater(context);
            else
                RootHelper.enableMarketUpdater(context);
            success = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return success;
    }

    protected void onProgressUpdate(Integer ... unused)
    {
    }

    protected void onPostExecute(Boolean result)
    {
        // The failure message depends on the same disable flag that chose the action.
        if (!result)
            Toast.makeText(context,
                    disable ? "停用 Play 商店更新程序时发生错误" : "启用 Play 商店更新程序时发生错误",
                    Toast.LENGTH_SHORT).show();
        else
        {
            // The label may be null, and in that case success only dismisses the dialog.
            if (lblUpdaterStatus != null)
            {
                lblUpdaterStatus.setText(disable ? "已停用" : "已启用");
            }
        }
        dialog.dismiss();
    }

    protected void onPreExecute()
    {
        dialog = new ProgressDialog(context);
        dialog.setTitle(disable ? "正在停用 Play 商店更新程序" : "正在启用 Play 商店更新程序");
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
    }
}
