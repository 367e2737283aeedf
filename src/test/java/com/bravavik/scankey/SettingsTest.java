/*
 * Drives Settings through Robolectric. It checks that stored values show on open, that save stores
 * the choices and restarts the button, reset, choosing the lock app through ShowListActivity, and
 * cancel. Values are set on ScanKeyApplicaton before open and read back from it after save. Each
 * click is followed by idling the main looper, so toasts, started services and results are in
 * place before the assertions.
 */
package com.bravavik.scankey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.data.BrowseApplicationInfoAdapter;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.util.Utils;
import com.bravavik.scankey.view.FloatWindowSmallView;
import com.bravavik.scankey.view.MyWindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void removeWindows() {
		MyWindowManager.removeSmallWindow(app);
	}

	private static Settings open(Intent intent) {
		// setup runs create, start and resume, so showValues has already run.
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int iconWidth(Activity activity, int id) {
		// Index 1 is the top drawable, where showIcons puts each preview.
		return ((TextView) activity.findViewById(id)).getCompoundDrawables()[1].getIntrinsicWidth();
	}

	private int previewWidth(String size) {
		// The expected width comes from the same Utils call, so the checks do not depend on pixel
		// sizes.
		return Utils.getIconStylePreview(app, ResourceMap.getRaw_on1(), size).getIntrinsicWidth();
	}

	private static AppInfo app(String label, String pkg) {
		AppInfo info = new AppInfo();
		info.setAppLabel(label);
		info.setPkgName(pkg);
		info.setActivityName(pkg + ".Main");
		return info;
	}

	@Test
	public void theScreenOpensOnTheStoredValues() {
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setVibrate(true);
		ScanKeyApplicaton.setSoundKind(ResourceMap.getRaw_sound4());
		// The icon is stored at size L, yet icon 3 must still show as checked.
		ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on3(), "L");
		ScanKeyApplicaton.setIconSize("L");
		ScanKeyApplicaton.setRotate(true);
		ScanKeyApplicaton.setSaveLog(true);
		ScanKeyApplicaton.setAppLockInfo(app("Shop", "com.example.shop"));

		Settings settings = open(new Intent());
		for (int id : new int[] { ResourceMap.getId_vibrate(), ResourceMap.getId_sound_4(), ResourceMap.getId_icon3(),
				ResourceMap.getId_size_l(), ResourceMap.getId_rotate_yes(), ResourceMap.getId_log_yes(),
				ResourceMap.getId_app_lock() }) {
			assertTrue(checked(settings, id));
		}
		assertFalse(checked(settings, ResourceMap.getId_silent()));
		assertFalse(checked(settings, ResourceMap.getId_sound_1()));
		assertEquals("Shop", ((TextView) settings.findViewById(ResourceMap.getId_app_lock_label())).getText());
		// The last icon at L width shows that every preview follows the stored size.
		assertEquals(previewWidth("L"), iconWidth(settings, ResourceMap.getId_icon5()));
	}

	@Test
	public void saveStoresWhatWasChosenAndBringsTheButton() {
		Settings settings = open(new Intent());
		// The default size is S.
		assertEquals(previewWidth("S"), iconWidth(settings, ResourceMap.getId_icon1()));
		click(settings, ResourceMap.getId_size_m());
		assertEquals(previewWidth("M"), iconWidth(settings, ResourceMap.getId_icon1()));

		click(settings, ResourceMap.getId_sound_2());
		// Reads the activity's private preview pool.
		SoundPool pool = ReflectionHelpers.getField(settings, "mSoundPool");
		// Reports the load as done, after which the shadow counts the sound as played.
		shadowOf(pool).notifyResourceLoaded(ResourceMap.getRaw_sound2(), true);
		assertTrue(shadowOf(pool).wasResourcePlayed(ResourceMap.getRaw_sound2()));

		// Each click flips a default: silent turns off, vibrate turns on, icon 4 is picked, and
		// rotate and log are set to yes.
		for (int id : new int[] { ResourceMap.getId_silent(), ResourceMap.getId_vibrate(), ResourceMap.getId_icon4(),
				ResourceMap.getId_rotate_yes(), ResourceMap.getId_log_yes() }) {
			click(settings, id);
		}
		// Sets the stop flag so that save's clearing of it can be seen.
		ScanKeyApplicaton.setStoped(true);
		click(settings, ResourceMap.getId_save());

		assertFalse(ScanKeyApplicaton.isSilent());
		assertTrue(ScanKeyApplicaton.isVibrate());
		assertEquals(ResourceMap.getRaw_sound2(), ScanKeyApplicaton.getSoundKind());
		// Icon 4 at the chosen size M.
		assertArrayEquals(new int[] { ResourceMap.getRaw_on4m(), ResourceMap.getRaw_off4m() },
				ScanKeyApplicaton.getIcons());
		assertEquals("M", ScanKeyApplicaton.getIconSize());
		assertTrue(ScanKeyApplicaton.isRotate());
		assertTrue(ScanKeyApplicaton.isSaveLog());
		assertFalse(ScanKeyApplicaton.isStop());
		assertEquals(app.getString(ResourceMap.getString_success()), ShadowToast.getTextOfLatestToast());
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void resetRestoresTheDefaults() {
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on5(), "L");
		ScanKeyApplicaton.setIconSize("L");
		ScanKeyApplicaton.setRotate(true);
		ScanKeyApplicaton.setAppLockInfo(app("Shop", "com.example.shop"));
		Settings settings = open(new Intent());

		click(settings, ResourceMap.getId_reset());
		assertEquals(app.getString(ResourceMap.getString_reset_values()), ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { ResourceMap.getId_silent(), ResourceMap.getId_sound_1(), ResourceMap.getId_icon1(),
				ResourceMap.getId_size_s(), ResourceMap.getId_rotate_no(), ResourceMap.getId_log_no() }) {
			assertTrue(checked(settings, id));
		}
		assertFalse(checked(settings, ResourceMap.getId_app_lock()));
		assertEquals("", ((TextView) settings.findViewById(ResourceMap.getId_app_lock_label())).getText().toString());
		assertNull(ScanKeyApplicaton.getAppLockInfo());
		assertEquals(ResourceMap.getRaw_on1(), ScanKeyApplicaton.getIconKind());
	}

	private void launcher(CharSequence label, String pkg) {
		ResolveInfo info = new ResolveInfo();
		// A non-localized label gives the entry a label without any resources.
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		// Registered for the MAIN/LAUNCHER intent, so a query for launcher activities returns this
		// entry.
		shadowOf(app.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	/**
	 * Opens the chooser from the settings screen, presses a button there and hands its result back.
	 */
	private BrowseApplicationInfoAdapter choose(Settings settings, int row, int button) {
		ShadowActivity shadow = shadowOf(settings);
		// The intent that Settings started for a result.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ShowListActivity.class.getName(), request.getComponent().getClassName());
		// Runs AsyncTasks inline, so the app list is loaded by the end of setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShowListActivity chooser = Robolectric.buildActivity(ShowListActivity.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chooser.getListView();
		// A ListView makes its child rows only on layout; 2000 px is tall enough for every row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		BrowseApplicationInfoAdapter adapter = (BrowseApplicationInfoAdapter) list.getAdapter();
		// A row of -1 presses no row.
		if (row >= 0) {
			list.getChildAt(row).findViewById(ResourceMap.getId_radio_btn()).performClick();
		}
		click(chooser, button);
		// Passes the chooser's result code and intent to Settings, which handles them in
		// onActivityResult.
		shadow.receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return adapter;
	}

	@Test
	public void theLockAppIsChosenThroughTheChooserWhoseResetClearsIt() {
		launcher("Zeta", "com.example.zeta");
		// This app's own entry, which the chooser must leave out.
		launcher("ScanKey", app.getPackageName());
		// A label that is not a String must still come through as plain text.
		launcher(new SpannableString("Alpha"), "com.example.alpha"); // a styled label
		launcher(app.getString(ResourceMap.getString_app_name_lock()), "com.bravavik.showmedia");
		ScanKeyApplicaton.setAppLockInfo(app("Zeta", "com.example.zeta"));
		Settings settings = open(new Intent());
		TextView label = (TextView) settings.findViewById(ResourceMap.getId_app_lock_label());

		assertEquals("Zeta", label.getText().toString());
		// Unchecking the box clears the label at once.
		click(settings, ResourceMap.getId_app_lock());
		assertEquals("", label.getText().toString());
		click(settings, ResourceMap.getId_app_lock());
		BrowseApplicationInfoAdapter adapter = choose(settings, -1, ResourceMap.getId_cancel());
		List<String> packages = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			packages.add(((AppInfo) adapter.getItem(i)).getPkgName());
		}
		// The package of this app is missing from the list.
		assertEquals(List.of("com.bravavik.showmedia", "com.example.alpha", "com.example.zeta"), packages);
		// Preselected is the stored app, since only mAppInfo was cleared and the store still holds
		// zeta.
		assertEquals("com.example.zeta", adapter.getSelected().getPkgName());
		// After the cancel the box goes back off, because mAppInfo is null.
		assertFalse(checked(settings, ResourceMap.getId_app_lock()));

		click(settings, ResourceMap.getId_app_lock());
		// Row 1 is Alpha.
		choose(settings, 1, ResourceMap.getId_save());
		assertEquals("Alpha", label.getText().toString());
		assertTrue(checked(settings, ResourceMap.getId_app_lock()));
		// Save writes the chosen app and the ticked lock flag to the store.
		click(settings, ResourceMap.getId_save());
		assertEquals("com.example.alpha", ScanKeyApplicaton.getAppLockInfo().getPkgName());
		assertTrue(ScanKeyApplicaton.isLock());
		// Save before the list has loaded hands back the stored app.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		ShowListActivity early = Robolectric.buildActivity(ShowListActivity.class).setup().get();
		click(early, ResourceMap.getId_save());
		assertEquals("com.example.alpha",
				((AppInfo) shadowOf(early).getResultIntent().getSerializableExtra("appinfo")).getPkgName());

		// A new screen reads Alpha back from the store.
		settings = open(new Intent());
		click(settings, ResourceMap.getId_app_lock());
		// The first click clears the app; the second opens the chooser.
		click(settings, ResourceMap.getId_app_lock());
		// The chooser's reset hands back no app.
		choose(settings, -1, ResourceMap.getId_reset());
		assertFalse(checked(settings, ResourceMap.getId_app_lock()));
		click(settings, ResourceMap.getId_save());
		// Saving with the box unchecked stores no lock app.
		assertNull(ScanKeyApplicaton.getAppLockInfo());
	}

	@Test
	public void cancelLeavesAndFromTheBigWindowBringsTheSmallWindowBack() {
		Settings settings = open(new Intent());
		click(settings, ResourceMap.getId_cancel());
		assertTrue(settings.isFinishing());
		// Without from_user, cancel brings back no window.
		assertFalse(Host.windows().stream().anyMatch(FloatWindowSmallView.class::isInstance));

		settings = open(new Intent().putExtra("from_user", true));
		click(settings, ResourceMap.getId_cancel());
		assertTrue(settings.isFinishing());
		// With from_user, cancel adds the small window again.
		assertTrue(Host.windows().stream().anyMatch(FloatWindowSmallView.class::isInstance));
	}
}
