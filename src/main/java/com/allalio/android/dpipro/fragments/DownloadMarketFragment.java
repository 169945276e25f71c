/*
 * Lets the user download modified Play Store and GSF APKs for a chosen DPI into the app's private
 * data folder, pick among them, install them and delete them. Button clicks go through onClick to
 * a confirmation dialog, whose accept handler builds a download or install task and runs it
 * directly or through CheckBusyboxTask when hasBusybox is false. The folder listing is the only
 * shared state: each spinner refresh rescans it, and file names are recognised only through the
 * two regex checks. onCreateView must bind every view before updateSpinDownloads runs, since the
 * refresh methods touch the buttons and spinners.
 */
package com.allalio.android.dpipro.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.allalio.android.dpipro.Favorites;
import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.activities.MarketFragmentActivity;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.allalio.android.dpipro.helpers.ViewHelper;
import com.allalio.android.dpipro.tasks.CheckBusyboxTask;
import com.allalio.android.dpipro.tasks.DeleteDownloadsTask;
import com.allalio.android.dpipro.tasks.DownloadMarketTask;
import com.allalio.android.dpipro.tasks.InstallMarketTask;
import com.allalio.android.dpipro.tasks.OpenMarketTask;

import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

public class DownloadMarketFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed as the last DownloadMarketTask argument for the Play Store download, next to its URL
     * and target path.
     */
    public static final int DOWNLOAD_SIZE_MARKET = 4038656;
    public static final int DOWNLOAD_SIZE_GSF = 2244608;
    /**
     * Every download target, scan and delete path is built by appending a bare file name to this
     * folder, so it must keep its trailing slash.
     */
    public static final String LOCAL_FOLDER = "/data/data/com.allalio.android.dpipro/";

    private Button btnInstall;
    private Button btnDelete;
    private Button btnDownloadMarket;
    private Button btnDownloadGSF;
    private Spinner spinDPI2;
    private Spinner spinMarketDownloads;
    private Spinner spinGSFDownloads;
    private Button btnOpenMarket;
    private Button btnKillMarket;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapterGSF;

    /**
     * Nothing in this class sets this to true, so each accepted action here goes through
     * CheckBusyboxTask, which receives the prepared task.
     */
    private boolean hasBusybox = false;

    /**
     * Removes every .apk in the folder whose name matches neither current pattern, e.g. an old
     * "PlayStore_mod2_a_240.apk", while "GSF_mod1_19_a_240.apk" is kept.
     */
    private void deleteAllOldDownloads() {
        Vector<String> toDelete = new Vector<String>();

        for (String path : getDeleteableApks()) {
            File file = new File(path);

            // A file is kept if it matches either pattern.
            if (!isCurrentGSF(file.getName()) && !isCurrentPlayStore(file.getName()))
                toDelete.add(path);
        }

        // Starting the delete task is skipped when nothing qualifies.
        if (toDelete.size() > 0) {
            new DeleteDownloadsTask(DownloadMarketFragment.this).execute(toDelete.toArray());
        }
    }

    /**
     * Unlike deleteAllOldDownloads, this deletes every .apk in the folder, current downloads
     * included.
     */
    private void deleteDownloads() {
        new DeleteDownloadsTask(DownloadMarketFragment.this).execute(getDeleteableApks().toArray());
    }

    private void downloadModdedGSF() {
        Resources res = getResources();

        new AlertDialog.Builder(getActivity())
                .setTitle("请仔细阅读！")
                .setMessage(res.getString(R.string.warning_dl_gsf_mod).replace("{DPI}", String.valueOf(getDPI())))
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // URL and file name both read the DPI spinner when the user accepts, not
                        // when the dialog opened.
                        DownloadMarketTask task = new DownloadMarketTask(DownloadMarketFragment.this, getGSFDownloadUrl(), LOCAL_FOLDER + getGSFFilename(), DOWNLOAD_SIZE_GSF);
                        if (hasBusybox) task.execute();
                        else new CheckBusyboxTask(getActivity(), task).execute();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void downloadModdedMarket() {
        Resources res = getResources();

        new AlertDialog.Builder(getActivity())
                .setTitle("下载修改版")
                .setMessage(res.getString(R.string.warning_dl_mod).replace("{DPI}", String.valueOf(getDPI())))
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Target path is LOCAL_FOLDER plus the same file name used as the last URL
                        // segment, so the later folder scan finds it under isCurrentPlayStore.
                        DownloadMarketTask task = new DownloadMarketTask(DownloadMarketFragment.this, getPlayStoreDownloadUrl(), LOCAL_FOLDER + getPlayStoreFilename(), DOWNLOAD_SIZE_MARKET);
                        if (hasBusybox) task.execute();
                        else new CheckBusyboxTask(getActivity(), task).execute();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Spinner position is used as an index into defaultDPIValues, so the spinner entries must be
     * in the same order as that array.
     */
    private int getDPI() {
        return getResources().getIntArray(R.array.defaultDPIValues)[spinDPI2.getSelectedItemPosition()];
    }

    /**
     * Collects favourite DPIs plus the backup and current DPI, sorts them from high to low and
     * returns the array position of the highest value that appears in defaultDPIValues. For
     * example, with candidates 213, 240 and 320 where only 240 is in the array, 320 and then 213
     * are skipped and 240's position is returned. Duplicates are harmless because the first hit
     * returns.
     */
    private int getDefaultDPIIndexFromFavorites() {
        Vector<Integer> values = new Vector<Integer>(Favorites.getValues());
        values.add(RootHelper.getBackupDPI(getActivity()));
        values.add(RootHelper.getCurrentDPI(getActivity()));
        Collections.sort(values);
        Collections.reverse(values);
        int[] defaultDPIValues = getResources().getIntArray(R.array.defaultDPIValues);

        for (int dpi : values) {
            for (int pos = 0; pos < defaultDPIValues.length; pos++) {
                if (dpi == defaultDPIValues[pos]) {
                    return pos;
                }
            }
        }

        // Reached only when no candidate value appears in the array.
        return 2;
    }

    /**
     * Returns full paths of every file in LOCAL_FOLDER ending in ".apk", matched or not by the
     * current patterns; this list drives both the delete button count and both delete actions.
     */
    private Vector<String> getDeleteableApks() {
        Vector<String> files = new Vector<String>();

        for (File file : new File(LOCAL_FOLDER).listFiles()) {
            if (file.getName().endsWith(".apk")) {
                files.add(LOCAL_FOLDER + file.getName());
            }
        }

        return files;
    }

    /**
     * keepPaths chooses between full paths and bare names; the spinners use bare names and
     * installModdedMarket adds LOCAL_FOLDER back.
     */
    private Vector<String> getDownloadedGSFApks(boolean keepPaths) {
        Vector<String> files = new Vector<String>();

        for (File file : new File(LOCAL_FOLDER).listFiles()) {
            String apk = file.getName();
            if (isCurrentGSF(apk)) {
                if (keepPaths)
                    files.add(LOCAL_FOLDER + apk);
                else files.add(apk);
            }
        }

        return files;
    }

    /**
     * Get the currently downloaded Play Store apks
     */
    private Vector<String> getDownloadedPlayStoreApks(boolean keepPaths) {
        Vector<String> files = new Vector<String>();

        for (File file : new File(LOCAL_FOLDER).listFiles()) {
            String apk = file.getName();
            if (isCurrentPlayStore(apk)) {
                if (keepPaths)
                    files.add(LOCAL_FOLDER + apk);
                else files.add(apk);
            }
        }

        return files;
    }

    /**
     * Builds base/version/GSF/api/sig/filename, where the base can be replaced through the
     * "dpipro.download.url" system property. With API 19, sig "a" and DPI 240 the tail is
     * "GSF/19/a/GSF_mod1_19_a_240.apk". If the package lookup fails, the version segment is empty.
     */
    private String getGSFDownloadUrl() {
        String versionName = "";

        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String sigType = RootHelper.getGoogleSigType(getActivity());
        // A null signature type falls back to "a", matching the [a-b] class in the name patterns.
        if (sigType == null) sigType = "a";

        String url = System.getProperty("dpipro.download.url", "https://s3.amazonaws.com/dpipro") + "/%s/GSF/%d/%s/%s";
        return String.format(url, versionName, RootHelper.getAPIVersion(), sigType, getGSFFilename());
    }

    private String getGSFFilename() {
        String sigType = RootHelper.getGoogleSigType(getActivity());
        if (sigType == null) sigType = "a";

        // API level, signature type and DPI are all in the name, so one file per combination can
        // sit side by side in the folder.
        String filename = "GSF_mod1_%d_%s_%d.apk";
        return String.format(filename, RootHelper.getAPIVersion(), sigType, getDPI());
    }

    /**
     * True when Vending.apk is present, or when only its .bak copy is present and neither
     * Phonesky.apk nor Phonesky.apk.bak exists.
     */
    private boolean getIsVending() {
        return RootHelper.fileExists("/system/app/Vending.apk") ||
                (RootHelper.fileExists("/system/app/Vending.apk.bak")
                        && !RootHelper.fileExists("/system/app/Phonesky.apk")
                        && !RootHelper.fileExists("/system/app/Phonesky.apk.bak"));
    }

    private String getPlayStoreDownloadUrl() {
        String versionName = "";

        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String sigType = RootHelper.getGoogleSigType(getActivity());
        if (sigType == null) sigType = "a";

        // Same layout as the GSF URL but without the API level segment:
        // base/version/PlayStore/sig/filename.
        String url = System.getProperty("dpipro.download.url", "https://s3.amazonaws.com/dpipro") + "/%s/PlayStore/%s/%s";
        return String.format(url, versionName, sigType, getPlayStoreFilename());
    }

    private String getPlayStoreFilename() {
        String sigType = RootHelper.getGoogleSigType(getActivity());
        if (sigType == null) sigType = "a";

        String filename = "PlayStore_mod3_%s_%d.apk";
        return String.format(filename, sigType, getDPI());
    }

    private void installModdedMarket() {
        Resources res = getResources();

        new AlertDialog.Builder(getActivity())
                .setTitle("安装修改版")
                .setMessage(res.getString(R.string.warning_install_mod))
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The cast requires the host activity to be a MarketFragmentActivity,
                        // whose restore fragment is handed to the install task.
                        MarketFragmentActivity activity = (MarketFragmentActivity) getActivity();
                        String market = spinMarketDownloads.getSelectedItem().toString();
                        String gsf = spinGSFDownloads.getSelectedItem().toString();
                        InstallMarketTask task = new InstallMarketTask(DownloadMarketFragment.this,
                                activity.getRestoreFragment(),
                                LOCAL_FOLDER + market,
                                gsf.endsWith(".apk") ? LOCAL_FOLDER + gsf : "");

                        if (hasBusybox) task.execute();
                        else new CheckBusyboxTask(getActivity(), task).execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * The final part accepts only a three-digit value starting with 1, 2 or 3, then 2, 4 or 6,
     * then 0: "GSF_mod1_19_b_320.apk" matches, "GSF_mod1_19_a_480.apk" does not. Files that fail
     * here are hidden from the spinner and deleted by deleteAllOldDownloads.
     */
    private boolean isCurrentGSF(String apk) {
        Pattern p = Pattern.compile("GSF_mod1_[0-9]+_[a-b]_[123][246]0.apk");
        return p.matcher(apk).matches();
    }

    private boolean isCurrentPlayStore(String apk) {
        // Same DPI rule as isCurrentGSF without the API level; a name changed in
        // getPlayStoreFilename must still fit this pattern or new downloads vanish from the list
        // and are deleted on the next view creation.
        Pattern p = Pattern.compile("PlayStore_mod3_[a-b]_[123][246]0.apk");
        return p.matcher(apk).matches();
    }

    private void killMarket() {
        RootHelper.killMarket();
        Toast.makeText(getActivity(), "Play 商店进程已终止。", Toast.LENGTH_SHORT).show();
    }

    private void openMarket() {
        new OpenMarketTask(getActivity()).execute(OpenMarketTask.GOOGLE_SEARCH);
    }

    @Override
    public void onClick(View view) {
        // View ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.btnDownloadMarket:
                downloadModdedMarket();
                break;

            case R.id.btnDownloadGSF:
                downloadModdedGSF();
                break;

            case R.id.btnInstall:
                installModdedMarket();
                break;

            case R.id.btnOpenMarket:
                openMarket();
                break;

            case R.id.btnKillMarket:
                killMarket();
                break;

            case R.id.btnDelete:
                deleteDownloads();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_market_fragment, container, false);

        btnDelete = ViewHelper.getView(view, R.id.btnDelete);
        btnInstall = ViewHelper.getView(view, R.id.btnInstall);
        btnDownloadMarket = ViewHelper.getView(view, R.id.btnDownloadMarket);
        btnDownloadGSF = ViewHelper.getView(view, R.id.btnDownloadGSF);
        spinDPI2 = ViewHelper.getView(view, R.id.spinDPI2);
        spinMarketDownloads = ViewHelper.getView(view, R.id.spinMarketDownloads);
        spinGSFDownloads = ViewHelper.getView(view, R.id.spinGSFDownloads);
        btnOpenMarket = ViewHelper.getView(view, R.id.btnOpenMarket);
        btnKillMarket = ViewHelper.getView(view, R.id.btnKillMarket);

        btnDelete.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
        btnDownloadMarket.setOnClickListener(this);
        btnDownloadGSF.setOnClickListener(this);
        btnOpenMarket.setOnClickListener(this);
        btnKillMarket.setOnClickListener(this);

        // Spinner contents depend only on the folder, not on the DPI selection, so filling them
        // before the DPI default is chosen is fine.
        updateSpinDownloads(true);
        spinDPI2.setSelection(getDefaultDPIIndexFromFavorites());
        // Runs after the spinners are filled, so they may briefly list files this call is about to
        // delete; nothing here refreshes them afterward.
        deleteAllOldDownloads();

        return view;
    }

    /**
     * The market list is rebuilt before the GSF list; both set the delete button from the same
     * scan, so the GSF pass leaves it unchanged.
     */
    public void updateSpinDownloads(boolean selectLast) {
        updateSpinDownloadsMarket();
        updateSpinDownloadsGSF(selectLast);
    }

    public void updateSpinDownloadsGSF(boolean scrollToBottom) {
        Vector<String> downloadedGSFApks = getDownloadedGSFApks(false);
        Vector<String> toDelete = getDeleteableApks();

        // The count in the button label is the number of .apk files the delete action would
        // remove, matched or not.
        btnDelete.setEnabled(toDelete.size() > 0);
        btnDelete.setText(toDelete.size() > 0 ? String.format("删除所有下载的文件 (%d)", toDelete.size()) : "删除所有下载的文件");

        spinGSFDownloads.setEnabled(downloadedGSFApks.size() > 0);

        // A text entry is always appended, so the list is never empty. With two GSF files the list
        // has three entries, and scrolling to the bottom selects index 2, the added non-APK entry,
        // which installModdedMarket treats as no GSF.
        if (downloadedGSFApks.size() == 0) {
            downloadedGSFApks.add("未下载");
        } else {
            downloadedGSFApks.add("不安装");
        }

        adapterGSF = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, downloadedGSFApks);
        adapterGSF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinGSFDownloads.setAdapter(adapterGSF);

        // The size check always passes after the append above; only scrollToBottom decides whether
        // the selection moves.
        if (scrollToBottom && downloadedGSFApks.size() > 0) {
            spinGSFDownloads.setSelection(downloadedGSFApks.size() - 1);
        }
    }

    public void updateSpinDownloadsMarket() {
        Vector<String> downloadedPlayStoreApks = getDownloadedPlayStoreApks(false);
        Vector<String> toDelete = getDeleteableApks();

        // The install button is enabled only when a real Play Store file exists, so the
        // placeholder added below is never passed to InstallMarketTask.
        btnInstall.setEnabled(downloadedPlayStoreApks.size() > 0);
        btnDelete.setEnabled(toDelete.size() > 0);
        btnDelete.setText(toDelete.size() > 0 ? String.format("删除所有下载的文件 (%d)", toDelete.size()) : "删除所有下载的文件");
        spinMarketDownloads.setEnabled(downloadedPlayStoreApks.size() > 0);

        if (downloadedPlayStoreApks.size() == 0)
            downloadedPlayStoreApks.add("未下载");

        // A new adapter replaces the old one on each refresh, so the spinner's previous selection
        // is not kept.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, downloadedPlayStoreApks);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinMarketDownloads.setAdapter(adapter);
    }
}
