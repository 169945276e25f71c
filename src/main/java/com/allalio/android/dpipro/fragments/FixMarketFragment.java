/*
 * Screen for working with the Play Store's display density: it shows the current and saved DPI,
 * lets the user save a DPI from a list of defaults or from favorites and reboot, or apply one
 * temporarily. It also wipes the store's data or cache, opens or stops the store, and toggles its
 * updater from the options menu. onCreateView fills the widgets and the values list, which onClick
 * later indexes by spinner position. Every store and density action goes through RootHelper or a
 * background task.
 */
package com.allalio.android.dpipro.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allalio.android.dpipro.Favorites;
import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.activities.PreferencesActivity;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.allalio.android.dpipro.helpers.ViewHelper;
import com.allalio.android.dpipro.tasks.DisableMarketUpdaterTask;
import com.allalio.android.dpipro.tasks.OpenMarketTask;
import com.allalio.android.dpipro.tasks.SaveDPITask;
import com.allalio.android.dpipro.tasks.TempApplyTask;

import java.util.Collections;
import java.util.Vector;

public class FixMarketFragment extends Fragment implements View.OnClickListener {
	/**
	 * Widgets are bound in onCreateView, so every handler below assumes that method has already
	 * run.
	 */
	private Button btnSaveReboot2, btnSaveReboot3, btnTempApply2, btnClearMarketData, btnOpenMarket;
	private Spinner spinDPI, spinFavorites;
	private TextView txtCurrentDPI2, txtSavedDPI2;
	/**
	 * Favorite DPIs plus the backup and saved DPI, kept ascending; it is the same list the
	 * favorites spinner's adapter wraps, so a spinner position is an index into it.
	 */
	private Vector<Integer> values;
	private ArrayAdapter<Integer> adapter;
	
	/**
	 * The store is stopped first; the toast only reflects the boolean returned by the cache wipe.
	 */
	private void clearMarketCache() {
		RootHelper.killMarket();
		if (RootHelper.wipeMarketCache())
			Toast.makeText(getActivity(), "已清除 Play 商店缓存", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), "清除 Play 商店缓存时发生错误！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stops the store both before and after wiping its data, whether or not the wipe succeeded.
	 */
	private void clearMarketData() {
		RootHelper.killMarket();
		if (RootHelper.wipeMarketData())
			Toast.makeText(getActivity(), "已清除 Play 商店数据", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), "清除 Play 商店数据时发生错误！", Toast.LENGTH_SHORT).show();
		RootHelper.killMarket();
	}

	/**
	 * Picks the largest DPI among favorites, backup and current that also appears in
	 * R.array.defaultDPIValues, and returns its index there. For example, with favorites 160 and
	 * 480, backup 320 and current 320, the list scans as 480, 320, 320, 160; if 480 is not a
	 * default but 320 is at index 3, the result is 3.
	 */
	private int getDefaultDPIIndexFromFavorites() {
		Vector<Integer> values = new Vector<>(Favorites.getValues());
		values.add(RootHelper.getBackupDPI(getActivity()));
		values.add(RootHelper.getCurrentDPI(getActivity()));
		// Sorting and then reversing makes the scan descending, so the highest matching value
		// wins.
		Collections.sort(values);
		Collections.reverse(values);

		int[] defaultValues = getResources().getIntArray(R.array.defaultDPIValues);
		for (int v : values) {
			for (int i = 0; i < defaultValues.length; i++) {
				// if found (get the first thing)
				if (v == defaultValues[i])
					return i;
			}
		}
		return 2; // fall back to the third default value
	}

    private void openMarket() {
        new OpenMarketTask(getActivity()).execute(OpenMarketTask.LCD_DENSITY_MODDER_PRO);
    }
	
	/**
	 * Shows N/A for a saved value of zero or less, green when the value counts as default and red
	 * otherwise; the raw value is returned either way.
	 */
	private int readSavedDPI() {
		int saved = RootHelper.getSavedDPI();
		txtSavedDPI2.setText(saved > 0 ? String.valueOf(saved) : "N/A");
		txtSavedDPI2.setTextColor(RootHelper.isDefaultDPI(getActivity(), saved) ? Color.GREEN : Color.RED);
		return saved;
	}
	
	/**
	 * A NumberFormatException raised while building or starting the task is shown in an alert
	 * instead of ending the screen.
	 */
	private void saveDPI(int dpi, boolean reboot) {
		try {
			new SaveDPITask(getActivity(), dpi, 1, 999, reboot, false, txtSavedDPI2, true).execute();
		} catch (NumberFormatException e) {
			showOkAlert("错误！", "保存 DPI 时发生错误：\n\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void showOkAlert(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Second confirmation: the temporary apply only starts if this dialog's positive button is
	 * pressed.
	 */
	private void tempSaveReboot(final int fdpi) {
		new AlertDialog.Builder(getActivity()).setTitle("临时应用").setMessage("设备将会临时保存 DPI 并执行快速重启，DPI 将会在下次完全重启时重置。")
		.setPositiveButton("应用并重启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new TempApplyTask(getActivity(), fdpi).execute();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	private void updateSettings() {
		updateTempApplyButton();
	}
	
	private void updateTempApplyButton() {
		// The preference defaults to false, so the button stays visible until the user opts to
		// hide it.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_hide_temp_button", false))
			btnTempApply2.setVisibility(View.GONE);
		else
			btnTempApply2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unless pref_no_warn_temp is set, the user passes through this device-support warning and
	 * then the reboot confirmation in tempSaveReboot.
	 */
	private void warnDoTempSave(final int fdpi) {
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_no_warn_temp", false))
			tempSaveReboot(fdpi);
		else
			new AlertDialog.Builder(getActivity()).setTitle("仅限支持的设备").setMessage("临时应用方式是实现性功能，仅支持部分设备。如果您的设备不支持此方式，也不会有任何害处。\n\n您是否已经理解并要继续？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tempSaveReboot(fdpi);
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}

	@Override
	public void onClick(View v) {
		// The DPI spinner's positions are used directly as indexes into this array, so its entries
		// must line up with R.array.defaultDPIValues.
		int[] defaultValues = getResources().getIntArray(R.array.defaultDPIValues);
		
		switch (v.getId()) {
		case R.id.btnSaveReboot2: saveDPI(defaultValues[spinDPI.getSelectedItemPosition()], true); break;
		// The position indexes values, the list the favorites adapter was built from.
		case R.id.btnSaveReboot3: saveDPI(values.get(spinFavorites.getSelectedItemPosition()), true); break;
		case R.id.btnTempApply2: warnDoTempSave(defaultValues[spinDPI.getSelectedItemPosition()]); break;
		case R.id.btnClearMarketData: clearMarketData(); break;
        case R.id.btnOpenMarket: openMarket(); break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_market, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_open_market: openMarket(); break;
		case R.id.menu_kill_market: RootHelper.killMarket(); break;
		case R.id.menu_clear_data: clearMarketData(); break;
		case R.id.menu_clear_cache: clearMarketCache(); break;
		case R.id.menu_disable_updater: new DisableMarketUpdaterTask(getActivity(), true, null).execute(); break;
		case R.id.menu_enable_updater: new DisableMarketUpdaterTask(getActivity(), false, null).execute(); break;
		case R.id.menu_settings2: startActivity(new Intent(getActivity(), PreferencesActivity.class)); break;
		case R.id.menu_exit2: System.exit(0);
		default: return super.onOptionsItemSelected(item);
		}
		// Returning true tells the framework the item was handled here; unknown ids go to the
		// superclass.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fix_market_fragment, container, false);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		spinDPI = ViewHelper.getView(v, R.id.spinDPI);
		// Preselects a default DPI that matches the user's favorites, backup or current value.
		spinDPI.setSelection(getDefaultDPIIndexFromFavorites());
		txtCurrentDPI2 = ViewHelper.getView(v, R.id.txtCurrentDPI2);
		txtSavedDPI2 = ViewHelper.getView(v, R.id.txtSavedDPI2);
		
		int current = RootHelper.getCurrentDPI(getActivity());
		txtCurrentDPI2.setText(String.valueOf(current));
		txtCurrentDPI2.setTextColor(RootHelper.isDefaultDPI(getActivity(), current) ? Color.GREEN : Color.RED);
		int saved = readSavedDPI(), backup = RootHelper.getBackupDPI(getActivity());
		values = new Vector<Integer>(Favorites.getValues());
		// -1 marks a missing backup or saved value, and contains() keeps duplicates out of the
		// list.
		if (backup != -1 && !values.contains(backup))
			values.add(backup);
		if (saved != -1 && !values.contains(saved))
			values.add(saved);
		Collections.sort(values);
		// position of the backup DPI in the sorted list shown by the spinner
		int pos = values.indexOf(backup);
		spinFavorites = ViewHelper.getView(v, R.id.spinFavorites);
		
		adapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFavorites.setAdapter(adapter);
		// When there is no backup, indexOf returns -1 and the spinner keeps its first entry.
		if (pos != -1)
			spinFavorites.setSelection(pos);
		
		btnSaveReboot2 = ViewHelper.getView(v, R.id.btnSaveReboot2);
		btnSaveReboot3 = ViewHelper.getView(v, R.id.btnSaveReboot3);
		btnTempApply2 = ViewHelper.getView(v, R.id.btnTempApply2);
		btnClearMarketData = ViewHelper.getView(v, R.id.btnClearMarketData);
        btnOpenMarket = ViewHelper.getView(v, R.id.btnOpenMarket);
		btnSaveReboot2.setOnClickListener(this);
		btnSaveReboot3.setOnClickListener(this);
		btnTempApply2.setOnClickListener(this);
		btnClearMarketData.setOnClickListener(this);
        btnOpenMarket.setOnClickListener(this);
		// Applies the temp-button preference once the buttons exist.
		updateSettings();
		
		return v;
	}
}
