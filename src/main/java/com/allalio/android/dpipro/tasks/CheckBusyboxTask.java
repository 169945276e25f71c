/*
 * Runs an install sanity check off the UI thread behind a progress dialog, then either starts a
 * follow-up task supplied by the caller or asks the user to get BusyBox. The constructor stores
 * the context and the follow-up task. onPreExecute creates the dialog that onPostExecute later
 * dismisses, so the framework's call order matters. An AsyncTask runs at most once, so the
 * follow-up task passed in must not have been executed already.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.helpers.RootHelper;

public class CheckBusyboxTask  extends AsyncTask<Void, Integer, Boolean> {
    private Context context;
    private ProgressDialog dialog;
    private AsyncTask<Void, Integer, Boolean> finishWithTask;

    public CheckBusyboxTask(Context context, AsyncTask<Void, Integer, Boolean> finishWithTask) {
        this.context = context;
        this.finishWithTask = finishWithTask;
    }

    private void askInstallBusyBox() {
        Resources res = context.getResources();

        new AlertDialog.Builder(context)
                .setTitle("缺少 BusyBox")
                .setMessage(res.getString(R.string.warning_install_busybox))
                .setPositiveButton("获得 BusyBox", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Choosing to get BusyBox hands off to OpenMarketTask with its BusyBox
                        // search constant.
                        new OpenMarketTask(context).execute(OpenMarketTask.BUSYBOX_SEARCH);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns true only when rm, cp and chmod are all found, and prints each check to standard
     * output.
     */
    private boolean checkCommands() {
        boolean hasRM = RootHelper.hasCommand("rm");
        boolean hasCP = RootHelper.hasCommand("cp");
        boolean hasChmod = RootHelper.hasCommand("chmod");

        System.out.println("Has rm: " + hasRM);
        System.out.println("Has cp: " + hasCP);
        System.out.println("Has chmod: " + hasChmod);

        return hasRM && hasCP && hasChmod;
    }

    protected Boolean doInBackground(Void... params) {
        return RootHelper.runInstallSanityCheck();
    }

    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * Runs on the UI thread. A true sanity check starts the follow-up task, and anything else
     * shows the BusyBox prompt.
     */
    protected void onPostExecute(Boolean result) {
        dialog.dismiss();
        if (result)
            finishWithTask.execute();
        else
            askInstallBusyBox();
    }

    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在检查系统");
        dialog.setMessage("请稍候...");
        dialog.setCancelable(true);
        dialog.show();
    }
}
