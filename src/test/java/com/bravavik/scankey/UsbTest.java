/*
 * Tests the USB path around the scanner. The first test checks that the manifest sends the attach
 * broadcast to BindUSB, whose device filter names vendor and product 273, and that BindUSB toasts
 * and finishes itself. MSSDK.isMSUsbDevice is true only when a matching device is attached and a
 * storage URI is stored, and the stored URI is gone after every false answer. Later tests cover
 * scanByUsb and checkAndSetImm. The state lives in ScanKeyApplicaton statics and in Host, so each
 * test sets what it needs first.
 */
package com.bravavik.scankey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbManager;
import android.view.inputmethod.InputMethodManager;

import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class UsbTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void attachingTheScannerOpensBindUsbWhichSaysSoAndCloses() throws Exception {
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName());
		// GET_META_DATA is needed here, since without it metaData is null. The filter's XML id is
		// stored under the action name as key.
		ActivityInfo info = app.getPackageManager().resolveActivity(attached, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(BindUSB.class.getName(), info.name);

		XmlResourceParser filter = app.getResources()
				.getXml(info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		// The empty loop only advances the parser until it reaches the first usb-device start tag.
		while (filter.next() != XmlPullParser.START_TAG || !filter.getName().equals("usb-device")) {
		}
		assertEquals("273", filter.getAttributeValue(null, "vendor-id"));
		assertEquals("273", filter.getAttributeValue(null, "product-id"));

		// setup() runs onCreate, which is where the toast and finish checked below happen.
		BindUSB activity = Robolectric.buildActivity(BindUSB.class, attached).setup().get();
		assertEquals("Device Bundled!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void isMSUsbDeviceNeedsTheDeviceAndAStoredStorage() {
		URI usb = URI.create("file:///mnt/usb/");
		// A stored storage with no device attached gives false, and the stored URI is dropped.
		ScanKeyApplicaton.storageMassStorageFile(usb);
		assertFalse(MSSDK.isMSUsbDevice(app));
		assertEquals(null, ScanKeyApplicaton.getMassStorageFile());

		// The URI is stored again because the previous call cleared it. Ids 1 and 2 don't match
		// the filter.
		ScanKeyApplicaton.storageMassStorageFile(usb);
		Host.attach(1, 2);
		assertFalse(MSSDK.isMSUsbDevice(app));
		assertEquals(null, ScanKeyApplicaton.getMassStorageFile());

		// 0x111 is 273, the filter's ids. With a matching device but no storage stored, the answer
		// is still false. After storing the URI, it is true and the URI is kept.
		Host.attach(0x111, 0x111);
		assertFalse(MSSDK.isMSUsbDevice(app));
		ScanKeyApplicaton.storageMassStorageFile(usb);
		assertTrue(MSSDK.isMSUsbDevice(app));
		assertEquals(usb, ScanKeyApplicaton.getMassStorageFile());
	}

	@Test
	public void scanByUsbWithoutTheServiceScansAndPlaysTheChosenSound() {
		File storage = new File(app.getFilesDir(), "usb");
		storage.mkdir();
		// The folder stands for the scanner's storage; scanByUsb creates HTA02100.000 inside it.
		ScanKeyApplicaton.storageMassStorageFile(storage.toURI());
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setSoundKind(ResourceMap.getRaw_sound5());
		// The service is created and then destroyed, so its static SoundPool exists while no
		// service is running during scanByUsb.
		Robolectric.buildService(FloatWindowService.class).create().destroy();

		MSSDK.scanByUsb(app);
		assertTrue(new File(storage, "HTA02100.000").isDirectory());
		ShadowSoundPool sounds = shadowOf(FloatWindowService.getSoundPool());
		// notifyResourceLoaded fires the pool's load-complete listener; only after that can
		// wasResourcePlayed report the play.
		sounds.notifyResourceLoaded(ResourceMap.getRaw_sound5(), true);
		assertTrue(sounds.wasResourcePlayed(ResourceMap.getRaw_sound5()));
	}

	/** Counts the picker calls, which Robolectric's own InputMethodManager shadow does not record. */
	@Implements(InputMethodManager.class)
	public static class PickerCountingShadow extends ShadowInputMethodManager {
		/**
		 * Static so the test can read it without a handle on the shadow instance; each test resets
		 * it before use.
		 */
		static int pickersShown;

		@Implementation
		protected void showInputMethodPicker() {
			pickersShown++;
		}
	}

	@Test
	@Config(shadows = PickerCountingShadow.class)
	public void checkAndSetImmShowsTheInputMethodPicker() {
		PickerCountingShadow.pickersShown = 0;
		// A single call must show the picker exactly once.
		MSSDK.checkAndSetImm(app);
		assertEquals(1, PickerCountingShadow.pickersShown);
	}
}
