/*
 * Tests the floating button from end to end: the service start and its icons, dragging, taps that
 * scan into the storage folder, the stop when there is no storage, the media-provider fallback,
 * the app lock, and the big window opened by a long hold. Host.windows() lists the views currently
 * added to the window manager, and the tests read what the service and MyWindowManager show from
 * there. Both windows are removed after each test so none carries over. A tap's scan target is
 * HTA02100.000 inside the stored storage folder.
 */
package com.bravavik.scankey.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravavik.scankey.Host;
import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The floating button: FloatWindowService, MyWindowManager and the two window views, with a
 * folder for the scanner's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The current controller; each startService call replaces it.
	 */
	private ServiceController<FloatWindowService> service;

	@After
	public void removeWindows() {
		MyWindowManager.removeSmallWindow(app);
		MyWindowManager.removeBigWindow(app);
	}

	/**
	 * Returns the first window the service shows, or null if it added none.
	 */
	private View startService(boolean atBoot) {
		service = Robolectric.buildService(FloatWindowService.class,
				new Intent(app, FloatWindowService.class).putExtra(FloatWindowService.IS_FIRST_BOOT, atBoot));
		service.create().startCommand(0, 1);
		return Host.windows().isEmpty() ? null : Host.windows().get(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View window) {
		// Clearing the last click time keeps the 900 ms guard from dropping this tap.
		ScanKeyApplicaton.saveClickTime(0);
		window.findViewById(ResourceMap.getId_scan_float()).performClick();
		idle();
	}

	private File storage(File folder) {
		ScanKeyApplicaton.storageMassStorageFile(folder.toURI());
		return new File(folder, "HTA02100.000");
	}

	/**
	 * The centre pixel tells two bitmaps apart without comparing them whole.
	 */
	private static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void theServiceShowsTheStoredIconsUnlessTheButtonWasClosedBeforeBoot() {
		// A button stopped before boot stays hidden when the service starts at boot, and the
		// stopped flag is kept.
		ScanKeyApplicaton.setStoped(true);
		assertNull(startService(true));
		assertTrue(ScanKeyApplicaton.isStop());

		ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on2(), "M");
		ScanKeyApplicaton.setRotate(true);
		View window = startService(false);
		assertTrue(window instanceof FloatWindowSmallView);
		assertFalse(ScanKeyApplicaton.isStop());
		// The rotate setting flips the small window layout by 180 on the X axis.
		assertEquals(180f, window.findViewById(ResourceMap.getId_small_window_layout()).getRotationX(), 0f);
		StateListDrawable button = (StateListDrawable) window.findViewById(ResourceMap.getId_scan_float())
				.getBackground();
		// State images 1 and 5 are the ones the test names pressed and normal. They must match on2
		// and off2 at size M and differ from each other.
		int pressed = centre(button.getStateDrawable(1));
		int normal = centre(button.getStateDrawable(5));
		assertEquals(centre(Utils.getIconStylePreview(app, ResourceMap.getRaw_on2(), "M")), pressed);
		assertEquals(centre(Utils.getIconStylePreview(app, ResourceMap.getRaw_off2(), "M")), normal);
		assertNotEquals(pressed, normal);

		// A second start doesn't add a second window.
		startService(false);
		assertEquals(1, Host.windows().size());
	}

	@Test
	public void aDragMovesTheWindow() {
		FloatWindowSmallView window = (FloatWindowSmallView) startService(false);
		// Measuring and laying out gives the view a size so that touches reach it.
		window.measure(0, 0);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 210, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 210, 310, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		// The DOWN is at (10,10) and the last MOVE at (210,310). The window moves by that offset,
		// giving x = 200 and y = 300 less 24.
		assertEquals(200, params.x);
		assertEquals(300 - 24, params.y); // less the host's status bar
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 210, 310, 0));

		// A drag along one axis is a move too, so its release is no tap.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 210, 10, 0));
		// Returning true on the release means the window keeps it, so the button gets no click.
		assertTrue(window.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 210, 10, 0)));
	}

	@Test
	public void aTapScansIntoTheStorageAndSignalsAndASecondTapWithin900msIsDropped() throws Exception {
		File scan = storage(tmp.getRoot());
		scan.mkdir();
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setVibrate(true);
		ScanKeyApplicaton.setSoundKind(ResourceMap.getRaw_sound3());
		View window = startService(false);

		tap(window);
		// The tap plays the chosen sound3 once it loads and vibrates for 500 ms.
		assertTrue(scan.isDirectory());
		shadowOf(FloatWindowService.getSoundPool()).notifyResourceLoaded(ResourceMap.getRaw_sound3(), true);
		assertTrue(shadowOf(FloatWindowService.getSoundPool()).wasResourcePlayed(ResourceMap.getRaw_sound3()));
		assertEquals(500, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());

		// The second click has no reset of the click time, so it falls within 900 ms and is
		// dropped, and the deleted folder is not made again.
		scan.delete();
		window.findViewById(ResourceMap.getId_scan_float()).performClick();
		idle();
		assertFalse(scan.exists());
	}

	@Test
	public void withoutStorageATapSaysSoRemovesTheButtonAndStopsTheService() {
		View window = startService(false);
		tap(window);
		// Without storage, a tap toasts, removes the window, sets the stop flag and stops the
		// service.
		assertEquals("No usb-device", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.windows().isEmpty());
		assertTrue(ScanKeyApplicaton.isStop());
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void whereFileCallsFailTheScanGoesThroughTheMediaProvider() throws Exception {
		// The media provider is set up before the service starts.
		Host.mediaProvider();
		View window = startService(false);
		File scan = storage(new File(tmp.getRoot(), "unmade"));
		tap(window);
		// The storage folder "unmade" doesn't exist, so file calls fail, and the scan still
		// produces a 512-byte file.
		assertEquals(512, scan.length());

		scan.delete();
		scan.mkdir();
		// A non-empty folder in the scan's place is also replaced by a 512-byte file.
		new File(scan, "left").createNewFile();
		tap(window);
		assertTrue(scan.isFile());
		assertEquals(512, scan.length());
	}

	@Test
	public void aMissingLockedAppIsReportedAndTheNextTapScansAgain() {
		AppInfo shop = new AppInfo();
		shop.setAppLabel("Shop");
		shop.setPkgName("com.example.shop");
		shop.setActivityName("com.example.shop.Main");
		// The app lock names an activity that isn't installed, so the tap reports it, writes no
		// scan and leaves scanning enabled.
		ScanKeyApplicaton.setAppLockInfo(shop);
		File scan = storage(tmp.getRoot());
		View window = startService(false);

		tap(window);
		assertEquals("Shop is not found!", ShadowToast.getTextOfLatestToast());
		assertFalse(scan.exists());
		assertTrue(ScanKeyApplicaton.isAbleScan());

		ComponentName main = new ComponentName("com.example.shop", "com.example.shop.Main");
		// Once the activity exists, the next tap scans and then starts it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		tap(window);
		assertTrue(scan.isDirectory());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aHoldOf3sOpensTheBigWindowWhoseButtonsDoWhatTheySay() throws Exception {
		View small = startService(false);
		long t = SystemClock.uptimeMillis();
		small.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The hold is waited out in real time past 3 s, and idle() then runs what was posted to
		// the main looper.
		Thread.sleep(3300);
		idle();
		View big = Host.windows().get(0);
		assertTrue(big instanceof FloatWindowBigView);
		assertEquals(1, Host.windows().size());

		// Back swaps the big window for the small one, so only one window is shown.
		big.findViewById(ResourceMap.getId_back()).performClick();
		assertTrue(Host.windows().get(0) instanceof FloatWindowSmallView);
		assertEquals(1, Host.windows().size());

		MyWindowManager.removeSmallWindow(app);
		MyWindowManager.createBigWindow(app);
		// Settings removes all windows and opens Settings with from_user set to true.
		Host.windows().get(0).findViewById(ResourceMap.getId_settings()).performClick();
		assertTrue(Host.windows().isEmpty());
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("from_user", false));

		MyWindowManager.createBigWindow(app);
		// Close removes all windows, sets the stop flag and stops the service.
		Host.windows().get(0).findViewById(ResourceMap.getId_close()).performClick();
		assertTrue(Host.windows().isEmpty());
		assertTrue(ScanKeyApplicaton.isStop());
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
