/*
 * Installs two scripts from the app's assets into system locations as root, then records the
 * install in preferences and asks for a reboot. SaveDPITask starts it after a successful save when
 * temporary install is requested. doInBackground returns whether both copies succeeded.
 * onPostExecute first dismisses the progress dialog created in onPreExecute. It then either sets
 * pref_temp_apply_hack to true and shows the reboot prompt, or shows an error.
 */
package com.allalio.android.dpipro.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.allalio.android.dpipro.helpers.RootHelper;

import java.io.IOException;

public class TempHackInstallTask extends AsyncTask<Void, Integer, Boolean> {

	private Context context;
	private ProgressDialog dialog;
	
	public TempHackInstallTask(Context context) {
		this.context = context;
	}
	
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
		Boolean ok = true;
		
		// The system partition is remounted writable before the copies; its result is not checked
		// here, so only the copy results decide ok.
		RootHelper.mountSystemReadWrite();
		
		try {
			// ok starts true, so the && chain makes each copy depend on the previous one: if this
			// copy returns false, the second copy is never attempted.
			ok = ok && RootHelper.copyFileAsRoot777(context.getAssets().open("99lcd_density_modder"), "/etc/init.d/99lcd_density_modder");
			ok = ok && RootHelper.copyFileAsRoot777(context.getAssets().open("lcd_density_modder.sh"), "/system/bin/lcd_density_modder.sh");
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean ok) {
		dialog.dismiss();
		
		if (ok) {
            // Set the setting
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = settings.edit();
            // The flag is written only after a successful install. commit's boolean result is
            // ignored and exceptions are only logged, so the reboot prompt still appears even if
            // the preference was not stored.
            edit.putBoolean("pref_temp_apply_hack", true);
            try {
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ask user to reboot
			askReboot("临时应用 ICS 破解安装成功，设备重启后将会使用您想要的 DPI 来运行，再次重启后将会恢复您的 DPI 为当前的状态。\n\n设备现在将会重启。");

		} else {
            showOkAlert("错误！", "临时应用 ICS 破解时发生错误。");
		}
	}
	
	@Override
	protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在安装临时应用 ICS 破解");
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

}
