/*
 * Checks ScanKeyApplicaton's stored values in the application that Robolectric builds from the
 * manifest. It covers the defaults at start, which preference file each value lands in, how
 * setIconKind picks an icon pair for a size, and what resetSettings clears and what it keeps.
 */
package com.bravavik.scankey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class ScanKeyApplicatonTest {

	@Test
	public void startLoadsResourcesAndOpensBothPreferenceFiles() {
		// Fails if the manifest names some other application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ScanKeyApplicaton);
		assertTrue(ScanKeyApplicaton.isSilent());
		assertEquals(ResourceMap.getRaw_sound1(), ScanKeyApplicaton.getSoundKind());
		// getIcons returns the on and off ids of the stored kind at the stored size.
		assertArrayEquals(new int[] { ResourceMap.getRaw_on1(), ResourceMap.getRaw_off1() },
				ScanKeyApplicaton.getIcons());
		assertEquals("S", ScanKeyApplicaton.getIconSize());

		ScanKeyApplicaton.setVibrate(true);
		ScanKeyApplicaton.storageMassStorageFile(URI.create("file:///mnt/usb/"));
		// Settings go to the "settings" file; the vibrate flag is stored under "vibrate".
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("vibrate", false));
		// The storage URI goes to the separate "record" file under "uri", kept as given with its
		// trailing slash.
		assertEquals("file:///mnt/usb/", RuntimeEnvironment.getApplication()
				.getSharedPreferences("record", Context.MODE_PRIVATE).getString("uri", null));
	}

	@Test
	public void setIconKindStoresThePairOfTheSizeAndOnlyForKnownIcons() {
		// setIconKind takes the S-size on id plus a size and stores the pair for that size: on2
		// with "M" gives on2m and off2m.
		assertTrue(ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on2(), "M"));
		assertArrayEquals(new int[] { ResourceMap.getRaw_on2m(), ResourceMap.getRaw_off2m() },
				ScanKeyApplicaton.getIcons());
		assertTrue(ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on5(), "L"));
		assertEquals(ResourceMap.getRaw_on5l(), ScanKeyApplicaton.getIconKind());
		assertTrue(ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on3(), "S"));
		assertArrayEquals(new int[] { ResourceMap.getRaw_on3(), ResourceMap.getRaw_off3() },
				ScanKeyApplicaton.getIcons());

		// An id that already carries a size, or an unknown size, returns false and leaves on3
		// stored.
		assertFalse(ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on2m(), "M"));
		assertFalse(ScanKeyApplicaton.setIconKind(ResourceMap.getRaw_on2(), "XL"));
		assertEquals(ResourceMap.getRaw_on3(), ScanKeyApplicaton.getIconKind());
	}

	@Test
	public void resetSettingsClearsSettingsButKeepsTheRecords() {
		AppInfo app = new AppInfo();
		app.setAppLabel("Shop");
		app.setPkgName("com.example.shop");
		ScanKeyApplicaton.setAppLockInfo(app);
		ScanKeyApplicaton.setSilent(false);
		// These flags are set away from their defaults so that the reset can be seen.
		ScanKeyApplicaton.setScanFlag(false);
		ScanKeyApplicaton.setStoped(true);
		ScanKeyApplicaton.storageMassStorageFile(URI.create("file:///mnt/usb/"));
		assertEquals("com.example.shop", ScanKeyApplicaton.getAppLockInfo().getPkgName());

		assertTrue(ScanKeyApplicaton.resetSettings());
		assertNull(ScanKeyApplicaton.getAppLockInfo());
		assertTrue(ScanKeyApplicaton.isSilent());
		assertTrue(ScanKeyApplicaton.isAbleScan());
		// The stop flag reads true after the reset.
		assertTrue(ScanKeyApplicaton.isStop());
		// The record file survives the reset.
		assertEquals(URI.create("file:///mnt/usb/"), ScanKeyApplicaton.getMassStorageFile());

		// Passing null clears the stored volume.
		ScanKeyApplicaton.storageMassStorageFile(null);
		assertNull(ScanKeyApplicaton.getMassStorageFile());
	}
}
