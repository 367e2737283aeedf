/*
 * Builds the expanded floating panel from float_window_big, turns it upside down when rotation is
 * on, and wires three buttons that each first remove this big window through MyWindowManager.
 * Close then marks the app stopped and stops FloatWindowService, back recreates the small window,
 * and settings opens the Settings activity with from_user set to true.
 */
package com.bravavik.scankey.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;

/**
 * 浮动窗口的大窗口界面，提供关闭、返回小悬浮窗和打开设置三个按钮。
 *
 */
public class FloatWindowBigView extends LinearLayout {
	
	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;
	
	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;
	
	public FloatWindowBigView(final Context context) {
		super(context);
		
		
		
		LayoutInflater.from(context).inflate(ResourceMap.getLayout_float_window_big(), this);
		View view = findViewById(ResourceMap.getId_big_window_layout());
		// Rotating 180 degrees about both the X and Y axes turns the panel upside down, the same
		// way the small window is turned.
		if (ScanKeyApplicaton.isRotate()) {
			view.setRotationY(180.0f);
			view.setRotationX(180.0f);
		}
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		
		
		TextView close = findViewById(ResourceMap.getId_close());
		TextView back = findViewById(ResourceMap.getId_back());
		TextView settings=findViewById(ResourceMap.getId_settings());
		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWindowManager.removeBigWindow(context);
				// The stopped flag is set before the service stops; the small view's handler reads
				// it and keeps the button hidden after a scan.
				ScanKeyApplicaton.setStoped(true);
				Intent intent = new Intent(context, FloatWindowService.class);
				context.stopService(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.createSmallWindow(context);
			}
		});
		
		settings.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				MyWindowManager.removeBigWindow(context);
				
				Intent intent = new Intent(context, Settings.class);
		        // NEW_TASK is required when starting an activity from a context that is not an
		        // activity, such as a service.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.putExtra("from_user", true);
		        context.startActivity(intent);  
			}
		});
		
		
	}

	
}
