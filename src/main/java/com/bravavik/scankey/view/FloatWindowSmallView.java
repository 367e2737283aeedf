/*
 * Draws the draggable floating scan button and turns touches into three actions. A tap, when
 * scanning is enabled and at least 900 ms have passed since the last accepted tap, hides the
 * button, runs a USB scan and shows the button again 500 ms later. A drag moves the window through
 * the params given to setParams. Holding still for 3 seconds replaces this view with the big
 * window.
 */
package com.bravavik.scankey.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavik.scankey.MSSDK;
import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.util.Utils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小悬浮框view
 */
public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指的位置在屏幕上的横坐标
	 */
	private float xInScreen;

	/**
	 * 记录当前手指的位置在屏幕上的纵坐标
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标
	 */
	private float yInView;

	private boolean isMove = false;// 标示是否正在拖动悬浮窗
	private long oldTime = 750;
	private long curTime = 0;

	/**
	 * Message -1 hides the button during the scan and queues message 0 for 500 ms later; message 0
	 * shows the button again only if the app has not been stopped in the meantime, for example by
	 * the big window's close button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				setVisibility(View.INVISIBLE);
				MSSDK.scanByUsb(mContext);
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			case 0:
			default:
				if (ScanKeyApplicaton.isStop() == false) {
					setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	private Context mContext;

	private TimerTask exitTimerTask = null;

	private Timer tExit = new Timer();

	private boolean isUp = false;

	public FloatWindowSmallView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(ResourceMap.getLayout_float_window_small(), this);
		View view = findViewById(ResourceMap.getId_small_window_layout());
		if (ScanKeyApplicaton.isRotate()) {
			view.setRotationY(180.0f);
			view.setRotationX(180.0f);
		}
		// These static fields hold the layout size of the most recently constructed view and are
		// shared by all instances.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		ImageView scanView = findViewById(ResourceMap.getId_scan_float());
		int[] icons = ScanKeyApplicaton.getIcons();

		scanView.setBackgroundDrawable(Utils.getAddStateDrawable(context,
				icons[1], icons[0], icons[0]));
		scanView.setOnClickListener(this);
		scanView.setOnLongClickListener(this);
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * A removed window is never added again, so its hold timer's thread is ended with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		tExit.cancel();
	}

	private Handler bigWindowHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			MyWindowManager.removeSmallWindow(mContext);
			MyWindowManager.createBigWindow(mContext);
			return true;
		}
	});

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Subtracting the touch point inside the view keeps the finger on the same spot of the
		// button; for example, a press at x 20 in the view with the finger now at screen x 200
		// gives window x 180. setParams must be called before any drag.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 打开大悬浮窗，同时关闭小悬浮窗。
	 */
	private void openBigWindow() {
		MyWindowManager.createBigWindow(getContext());
		MyWindowManager.removeSmallWindow(getContext());
	}

	/**
	 * 用于获取状态栏的高度。
	 *
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Zero means the height has not been read yet, so a failed reflective lookup leaves it at
		// 0 and the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public boolean onLongClick(View v) {
		if (isMove) {

		}
		// Returning true consumes the long press, so releasing after a long hold does not also
		// fire onClick and start a scan.
		return true;
	}

	public void onClick(View v) {
		if (isMove == false) {
			curTime = System.currentTimeMillis();
			oldTime = ScanKeyApplicaton.getClickTime();
			// The last click time is stored in the application object, so the 900 ms gap also
			// applies across recreated views; for example, clicks at 1000 ms and 1800 ms start
			// only one scan.
			if (curTime - oldTime >= 900) {
				ScanKeyApplicaton.saveClickTime(curTime);
				if (ScanKeyApplicaton.isAbleScan()) {
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUp = false;
			if (tExit != null) {
				if (exitTimerTask != null) {
					// Each press cancels the pending hold check before scheduling a new one, so
					// only the latest press can open the big window.
					exitTimerTask.cancel();
				}
				exitTimerTask = new TimerTask() {
					@Override
					public void run() {
						// 按住3秒且未拖动时切换到大悬浮窗
						if (!isMove && !isUp) {
							// This runs on the Timer thread, so the window swap is posted to the
							// handler created on the constructing thread.
							bigWindowHandler.sendEmptyMessage(0);
						}
					}
				};
				tExit.schedule(exitTimerTask, 3000);// 3秒后检查是否打开大悬浮窗
			}
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = ev.getX();
			yInView = ev.getY();
			xDownInScreen = ev.getRawX();
			yDownInScreen = ev.getRawY() - getStatusBarHeight();
			xInScreen = ev.getRawX();
			yInScreen = ev.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("move");
			// 判断理应响应的touch动作还是移动框体的touch动作
			if (!(Math.abs(xInScreen - xDownInScreen) < 5)
					|| !(Math.abs(yInScreen - yDownInScreen) < 5)) {
				isMove = true;
			}
			xInScreen = ev.getRawX();
			yInScreen = ev.getRawY() - getStatusBarHeight();
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isUp = true;
			if (isMove) {
				isMove = false;
				// After a drag, intercepting the release keeps the button from receiving it, so no
				// click and no scan follow; isMove is cleared for the next press.
				return true;
			}
			break;

		}
		return super.onInterceptTouchEvent(ev);
	}
}
