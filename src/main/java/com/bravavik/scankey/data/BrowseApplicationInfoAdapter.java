/*
 * Backs a single-choice list of apps, where each row shows the app's activity icon, its label and
 * a radio button, and the parallel radio array holds each row's checked state in mlistAppInfo
 * order. The constructor checks the row whose package name matches the app stored by
 * ScanKeyApplicaton, or row 0 when none is stored. Checking a button runs MyListener, which
 * rewrites radio and tempInfo and redraws the list. getSelected returns the last checked AppInfo.
 */
package com.bravavik.scankey.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;

import java.util.List;

public class BrowseApplicationInfoAdapter extends BaseAdapter {

	private List<AppInfo> mlistAppInfo = null;
	/**
	 * One flag per row, with the same length and order as mlistAppInfo; getView reads it to set
	 * each row's radio button.
	 */
	private boolean[] radio = null;
	private AppInfo tempInfo = null;
	private Context mContext;
	LayoutInflater inflater = null;

	public BrowseApplicationInfoAdapter(Context context, List<AppInfo> apps) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlistAppInfo = apps;
		radio = new boolean[mlistAppInfo.size()];
		
		tempInfo = ScanKeyApplicaton.getAppLockInfo();
		if (tempInfo != null) {
			for (int i = 0; i < mlistAppInfo.size(); i++) {
				if (mlistAppInfo.get(i).getPkgName()
						.equals(tempInfo.getPkgName())) {
					radio[i] = true;
				} else {
					radio[i] = false;
				}
			}
		} else {
			// With no stored app the first row shows as checked, but tempInfo stays null, so
			// getSelected returns null until the user checks a row.
			radio[0] = true;
			for (int i = 1; i < radio.length; i++) {
				radio[i] = false;
			}
		}
	}

	private Drawable getAppIcon(AppInfo info) {
		Drawable appIcon;
		PackageManager pm = mContext.getPackageManager();
		try {
			ComponentName cn = new ComponentName(info.getPkgName(),
					info.getActivityName());
			// Looks up the icon of that exact activity; if the package or activity is not found,
			// it falls back to the app's launcher drawable.
			appIcon = pm.getActivityIcon(cn);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appIcon = mContext.getResources().getDrawable(ResourceMap.getImage_tbt_launcher());
		}
		return appIcon;
	}

	class ViewHolder {
		RadioButton radio_btn;
		ImageView appIcon;
		TextView tvAppLabel;

		public ViewHolder(View view) {
			radio_btn = view.findViewById(ResourceMap.getId_radio_btn());
			appIcon = view.findViewById(ResourceMap.getId_imgApp());
			tvAppLabel = view.findViewById(ResourceMap.getId_tvLabel());
		}
	}

	@Override
	public int getCount() {
		return mlistAppInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistAppInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Makes index the only checked row and records its app as the selection; for example, checking
	 * row 2 of 4 gives {false,false,true,false}.
	 */
	private void enableOntherRadios(int index) {
		for (int i = 0; i < radio.length; i++) {
			if (i == index) {
				radio[i] = true;
				tempInfo = mlistAppInfo.get(i);
			} else {
				radio[i] = false;
			}
		}
		BrowseApplicationInfoAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Clears only the given row and leaves tempInfo as it was, so getSelected still returns the
	 * last checked app.
	 */
	private void disableOntherRadios(int index) {
		for (int i = 0; i < radio.length; i++) {
			if (i == index) {
				radio[i] = false;
			}
		}
		BrowseApplicationInfoAdapter.this.notifyDataSetChanged();
	}

	public AppInfo getSelected() {
		return tempInfo;
	}

	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled view that has no ViewHolder tag is treated like a missing view, and a new row
		// is inflated.
		if (convertview == null || convertview.getTag() == null) {
			view = inflater.inflate(ResourceMap.getLayout_tbt_list_item(),null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertview;
			holder = (ViewHolder) convertview.getTag();
		}
		AppInfo appInfo = (AppInfo) getItem(position);
		holder.appIcon.setImageDrawable(getAppIcon(appInfo));
		holder.tvAppLabel.setText(appInfo.getAppLabel());
		// The listener is replaced on every bind so that a recycled button reports the position it
		// now shows. It is set before setChecked, so that call also goes through the new listener.
		holder.radio_btn.setOnCheckedChangeListener(new MyListener(position));
		holder.radio_btn.setChecked(radio[position]);
		return view;
	}

	class MyListener implements CompoundButton.OnCheckedChangeListener {
		private int index;

		public MyListener(int i) {
			index = i;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				enableOntherRadios(index);
			} else {
				disableOntherRadios(index);
			}
		}
	}

}
