/*
 * Keeps at most one small and one big floating view in static fields and adds them to the
 * WindowManager as overlay windows. A create call does nothing while its view exists, so a changed
 * view appears only after the matching remove has cleared the field. Views and the window manager
 * come from the application context, so a window made from an activity stays after that activity
 * finishes.
 */
package com.bravavik.scankey.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 管理小悬浮窗和大悬浮窗：各最多一个，以悬浮层加在 WindowManager 上。
 */
public class MyWindowManager {

	private static FloatWindowSmallView smallWindow;

	private static FloatWindowBigView bigWindow;

	/**
	 * 创建小悬浮窗，初始位置在屏幕右侧中间。
	 */
	public static void createSmallWindow(Context context) {
		if (smallWindow != null) {
			return;
		}
		// Built on the application context so the view keeps no reference to the calling activity.
		Context app = context.getApplicationContext();
		smallWindow = new FloatWindowSmallView(app);
		LayoutParams params = newParams(FloatWindowSmallView.viewWidth, FloatWindowSmallView.viewHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// With LEFT and TOP gravity, x and y count from the top-left corner. On a screen 1080 px
		// wide with a view 100 px wide, x is 980, so the view sits flush right; y is half the
		// height, so its top edge sits at the middle.
		params.x = metrics.widthPixels - params.width;
		params.y = metrics.heightPixels / 2;
		// The view keeps its own reference to these params.
		smallWindow.setParams(params);
		getWindowManager(app).addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	/**
	 * 创建大悬浮窗，位于屏幕中央。
	 */
	public static void createBigWindow(Context context) {
		if (bigWindow != null) {
			return;
		}
		Context app = context.getApplicationContext();
		bigWindow = new FloatWindowBigView(app);
		LayoutParams params = newParams(FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight);
		params.gravity = Gravity.CENTER;
		getWindowManager(app).addView(bigWindow, params);
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			getWindowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	private static LayoutParams newParams(int width, int height) {
		// An overlay type needs the draw-over-other-apps permission. NOT_TOUCH_MODAL lets touches
		// outside the view reach the windows behind it, and NOT_FOCUSABLE leaves key input with
		// the app below.
		return new LayoutParams(width, height, LayoutParams.TYPE_APPLICATION_OVERLAY,
				LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
	}

	private static WindowManager getWindowManager(Context context) {
		// Always the application context, so remove reaches the same window manager that add used,
		// whatever context the caller passes.
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
