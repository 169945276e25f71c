/*
 * Writes a chosen DPI value to the system as root on a background thread, then reports the outcome
 * in dialogs. The constructor captures every input. onPreExecute shows a non-cancelable progress
 * dialog that onPostExecute dismisses, so AsyncTask's callback order is relied on. doInBackground
 * returns its verdict and leaves the details in warningMsg, exception and savedDPI. onPostExecute
 * reads these to update the label and then starts TempHackInstallTask, offers a reboot, or shows a
 * success, error or warning alert.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.allalio.android.dpipro.Favorites;
import com.allalio.android.dpipro.helpers.RootHelper;

public class SaveDPITask extends AsyncTask<Void, Integer, Boolean> {

	private String warningMsg = "";
    private Exception exception = null;
	private Context context;
    private ProgressDialog dialog;
    private int dpi;
    private int minDPI;
    private int maxDPI;
    private boolean reboot;
    private boolean colorDPI;
    private boolean tempInstall;
    private TextView txtSavedDPI;
    /**
     * Stays 0 when the value is out of range or an exception occurs before the read-back;
     * onPostExecute then shows "N/A", because only positive values are printed.
     */
    private int savedDPI;
    
    public SaveDPITask(Context context, int dpi, int minDPI, int maxDPI, boolean reboot, boolean tempInstall, TextView txtSavedDPI, boolean colorDPI) {
    	this.context = context;
    	this.dpi = dpi;
    	this.minDPI = minDPI;
    	this.maxDPI = maxDPI;
    	this.reboot = reboot;
    	this.tempInstall = tempInstall;
    	this.txtSavedDPI = txtSavedDPI;
    	this.colorDPI = colorDPI;
    }
    
    /**
     * Only the positive button starts RebootTask; cancel just dismisses, so the saved value takes
     * effect only at some later reboot.
     */
    private void askReboot(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("重启")
		       .setMessage(message)
		       .setPositiveButton("重启", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
	    			   new RebootTask(context).execute();
		    	   }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   dialog.dismiss();
		    	   }
		       })
		       .show();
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
            // Both bounds are inclusive: with minDPI 120 and maxDPI 320, a value of 320 is saved,
            // but 321 goes to the else branch, gets a warning and nothing is written.
            if (dpi >= minDPI && dpi <= maxDPI) {
                if (tempInstall) {
                    // First make a backup of the build.prop
                    RootHelper.copyFileAsRoot777("/system/build.prop", "/system/build.prop.bak");
                }

                RootHelper.setDPI(context, dpi);			// Save DPI to disk
                Favorites.addIfNotContains(context, dpi);	// Add to favorites if not contains
                savedDPI = RootHelper.getSavedDPI();			// Get what we saved to disk
                // Success is judged by reading the value back, not by trusting setDPI: a write of
                // 240 that reads back 160 returns false with the generic warning.
                ok = (savedDPI == dpi);
                if(!ok) {
                    warningMsg = "保存 DPI 值时发生未知错误。";
                }
            } else {
                ok = false;
                warningMsg = "您选择的 DPI 值不在最高和最低 DPI 值之间，因此将不会保存，打开设置可以修改这些值。";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute checks exception before warningMsg, so a thrown failure shows the
            // exception's message instead of any warning.
            exception = e;
            ok = false;
        }
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean ok) {
		dialog.dismiss();
		// txtSavedDPI is optional; passing null skips the label update entirely.
		if (txtSavedDPI != null) {
			txtSavedDPI.setText(savedDPI > 0 ? String.valueOf(savedDPI) : "N/A");
			if (colorDPI) {
				// The colour reflects the value read back from disk, not the requested dpi: green
				// when isDefaultDPI accepts it, red otherwise.
				txtSavedDPI.setTextColor(RootHelper.isDefaultDPI(context, savedDPI) ? Color.GREEN : Color.RED);
			}
		}

        if(ok) {
            // tempInstall takes precedence over reboot; in that case the reboot prompt comes from
            // TempHackInstallTask after its scripts are installed.
            if (tempInstall) {
                // We need to install the temp hack ICS script
                new TempHackInstallTask(context).execute();
            } else if (reboot) {
                askReboot("DPI 值保存成功，更改将会在重启后生效。\n\n设备现在将会重启。");
            } else {
                showOkAlert("成功！", "DPI 值保存成功，更改将会在重启后生效。");
            }
        } else {
            if(exception != null) {
                showOkAlert("错误！", "保存 DPI 时发生错误：\n\n" + exception.getMessage());
            } else {
                showOkAlert("警告！", warningMsg);
            }
        }
	}
	
	@Override
	protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在保存系统 DPI");
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	
}
