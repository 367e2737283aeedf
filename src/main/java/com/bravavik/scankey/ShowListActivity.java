/*
 * Shows the launcher apps in a list so the user can pick one, and hands the choice back to the
 * calling activity as a result. onCreate wires the save, reset and cancel buttons, then a
 * GetDatasTask queries the package manager off the main thread and, once done, builds the adapter
 * over the filled list. Save returns the picked AppInfo under "appinfo", reset returns RESULT_OK
 * with no data, and cancel or leaving the screen returns RESULT_CANCELED.
 */
package com.bravavik.scankey;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.data.BrowseApplicationInfoAdapter;
import com.bravavik.scankey.lib.ResourceMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowListActivity extends ListActivity implements OnClickListener {
	private PackageManager pm;
	private List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
	private ListView mListView;
	private BrowseApplicationInfoAdapter mAdapter = null;
	private Button mSave;
	private Button mReset;
	private Button mCancel;
	private boolean isFromUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceMap.getLayout_activity_tbt_list());

		mSave = findViewById(ResourceMap.getId_save());
		mReset = findViewById(ResourceMap.getId_reset());
		mCancel = findViewById(ResourceMap.getId_cancel());

		mSave.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		pm = this.getPackageManager();

		new GetDatasTask().execute("");
	}

	/**
	 * Runs on the background thread and refills mlistAppInfo before the adapter exists, so the UI
	 * only sees the list once it is complete.
	 */
	private void queryAppInfo() {

		PackageManager pm = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		// Sorted by display label so the list reads alphabetically.
		Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));

		if (mlistAppInfo != null) {
			mlistAppInfo.clear();
			for (ResolveInfo reInfo : resolveInfos) {

				String activityName = reInfo.activityInfo.name; // 获得该应用程序的启动Activity的name
				String pkgName = reInfo.activityInfo.packageName; // 获得应用程序的包名
				String appLabel = reInfo.loadLabel(pm).toString(); // 获得应用程序的Label
				// Skips this app's own launcher entry, matched by both its label and its package
				// name.
				if (appLabel.equals(getString(ResourceMap.getString_app_name()))
						&& pkgName.equals(getPackageName())) {
					continue;
				}
				AppInfo appInfo = new AppInfo(); // 创建该应用程序的封装信息的AppInfo的一个实例
				appInfo.setAppLabel(appLabel);
				appInfo.setPkgName(pkgName);
				appInfo.setActivityName(activityName);
				// The lock app is moved to the top; every other entry keeps the sorted order.
				if (appLabel.equals(getString(ResourceMap.getString_app_name_lock())) && pkgName.equals("com.bravavik.showmedia")) {
					mlistAppInfo.add(0, appInfo);
				} else {
					mlistAppInfo.add(appInfo);
				}
			}
		}

	}

	void initListView() {
		mAdapter = new BrowseApplicationInfoAdapter(this, mlistAppInfo);
		mListView = getListView();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == ResourceMap.getId_save()) {
			Intent intent = new Intent();
			// Until the list has loaded, the stored app, which the list starts on, is handed back.
			intent.putExtra("appinfo", mAdapter == null ? ScanKeyApplicaton.getAppLockInfo() : mAdapter.getSelected());
			setResult(RESULT_OK, intent);
		} else if (id == ResourceMap.getId_reset()) {
			setResult(RESULT_OK);
		} else if (id == ResourceMap.getId_cancel()) {
			setResult(RESULT_CANCELED);
		}

		// Every button ends the screen after setting its result.
		finish();

	}

	class GetDatasTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			queryAppInfo();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			initListView();
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// isFromUser is only ever false, so any stop, such as pressing Home, cancels the pick and
		// closes the list.
		if(!isFromUser){
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

}
