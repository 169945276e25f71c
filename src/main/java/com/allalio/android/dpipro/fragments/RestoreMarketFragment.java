/*
 * Screen that lets the user restore the Play Store from a backup. The restore button is enabled
 * only while RootHelper reports a backup, and the label turns green or red to match. The status is
 * read when the view is built and again on every resume, so it stays current after the user leaves
 * and returns.
 */
package com.allalio.android.dpipro.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.allalio.android.dpipro.helpers.ViewHelper;
import com.allalio.android.dpipro.tasks.RestoreMarketTask;

public class RestoreMarketFragment extends Fragment implements View.OnClickListener {
	private Button btnRestore;
	private TextView lblBackupStatus;
	
	private void restoreMarket() {
		// The task receives this fragment rather than an activity.
		new RestoreMarketTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRestore: restoreMarket(); break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.restore_market_fragment, container, false);
		btnRestore = ViewHelper.getView(v, R.id.btnRestore);
		lblBackupStatus = ViewHelper.getView(v, R.id.lblBackupStatus);
		btnRestore.setOnClickListener(this);
		updateBackupStatus();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateBackupStatus();
	}

	/**
	 * Public, and it relies on the views bound in onCreateView.
	 */
	public void updateBackupStatus() {
		boolean backedUp = RootHelper.isMarketBackedUp();
		btnRestore.setEnabled(backedUp);
		lblBackupStatus.setText(backedUp ? "已找到！" : "未找到！");
		lblBackupStatus.setTextColor(backedUp ? Color.GREEN : Color.RED);
	}
}
