/*
 * Checks ExternalStorageListener as the manifest declares it. Boot must start FloatWindowService
 * flagged as first boot. A mounted volume is stored on ScanKeyApplicaton only while the device
 * with vendor and product id 273 is attached, and never for built-in storage. Detaching that
 * device, and no other, clears the stored volume. Boot and detach go through real broadcasts;
 * mounts go through mount().
 */
package com.bravavik.scankey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bravavik.scankey.service.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;

/**
 * The receiver as the manifest registers it. Robolectric delivers no broadcast with data to a
 * manifest receiver, so mounts are resolved through the package manager and handed on by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageListenerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the queued delivery, so the receiver has run before the assertions that
		// follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void mount(String action, String uri) {
		Intent intent = new Intent(action, Uri.parse(uri));
		// Proves the manifest filter matches this action and data before onReceive is called by
		// hand.
		assertEquals(ExternalStorageListener.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
		new ExternalStorageListener().onReceive(app, intent);
	}

	@Test
	public void bootStartsTheServiceAsFirstBoot() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(FloatWindowService.IS_FIRST_BOOT, false));
	}

	@Test
	public void mountIsStoredOnlyWithTheScannerAttachedAndNeverForBuiltInStorage() {
		// No USB device is attached yet, so nothing is stored.
		mount(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/");
		assertNull(ScanKeyApplicaton.getMassStorageFile());
		// A device with other ids does not count.
		Host.attach(1, 2);
		mount(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/");
		assertNull(ScanKeyApplicaton.getMassStorageFile());

		Host.attach(273, 273);
		// The built-in storage path is ignored even with the scanner attached.
		mount(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(Environment.getExternalStorageDirectory()).toString());
		assertNull(ScanKeyApplicaton.getMassStorageFile());
		mount(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(new File("/mnt/usb")).toString());
		// The URI is stored as the mount gave it, with no trailing slash.
		assertEquals(URI.create("file:///mnt/usb"), ScanKeyApplicaton.getMassStorageFile());
	}

	@Test
	public void detachClearsTheStorageOnlyForTheScanner() {
		UsbDevice scanner = Host.attach(273, 273);
		mount(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/");

		// Detaching a device with other ids leaves the stored volume in place.
		broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE,
				Host.attach(1, 2)));
		assertNotNull(ScanKeyApplicaton.getMassStorageFile());
		broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
		assertNull(ScanKeyApplicaton.getMassStorageFile());
	}
}
