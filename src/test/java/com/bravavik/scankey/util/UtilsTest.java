/*
 * Tests Utils as the app uses it, from a subclass so its helpers can be called unqualified.
 * Covered areas: icon lookup by size with override files in Settings.ICON_PATH, sound playback
 * with override files in Settings.SOUND_PATH limited by length, asset copying, CSV export reported
 * through a Handler, file-name checks, padding and date strings. The icon and sound folders are
 * fixed paths outside the temporary folder. Files placed there are deleted after every test so
 * they can't change later lookups.
 */
package com.bravavik.scankey.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravavik.scankey.Host;
import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.lib.ResourceMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Utils as the app and a subclass such as MSSDK reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends Utils {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void removeCustomFiles() {
		for (String folder : new String[] { Settings.ICON_PATH, Settings.SOUND_PATH }) {
			File[] files = new File(folder).listFiles();
			// listFiles returns null when the folder doesn't exist, so the null check stops the
			// loop.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	private File custom(String folder, String name, int rawId) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		try (InputStream in = app.getResources().openRawResource(rawId)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/**
	 * The intrinsic width shows which size set an icon came from.
	 */
	private int width(int iconId, String size) {
		return Utils.getIconStylePreview(app, iconId, size).getIntrinsicWidth();
	}

	@Test
	public void iconsComeFromTheRawSetOfTheSizeAskedOrStored() {
		// Sizes grow S < M < L. The third check compares on1 at M with off1 at L, so the order
		// holds across both icons.
		int small = width(ResourceMap.getRaw_on1(), "S");
		assertTrue(small < width(ResourceMap.getRaw_on1(), "M"));
		assertTrue(width(ResourceMap.getRaw_on1(), "M") < width(ResourceMap.getRaw_off1(), "L"));

		ScanKeyApplicaton.setIconSize("L");
		// With L stored, the drawable's current (default-state) image must match off1 at L.
		Drawable button = Utils.getAddStateDrawable(app, ResourceMap.getRaw_off1(), ResourceMap.getRaw_on1(), -1);
		assertEquals(width(ResourceMap.getRaw_off1(), "L"), button.getCurrent().getIntrinsicWidth());
	}

	@Test
	public void aCustomIconFileNamedInIconNameWinsOverTheRawOne() throws Exception {
		// on1l is copied under the name on1.png, so on1 shows the large image even when S is asked
		// for, and off4 does too. on2 has no file, so it stays at size S and is smaller.
		custom(Settings.ICON_PATH, "on1.png", ResourceMap.getRaw_on1l());
		custom(Settings.ICON_PATH, "off4.png", ResourceMap.getRaw_off4l());
		int large = width(ResourceMap.getRaw_on1(), "L");
		assertEquals(large, width(ResourceMap.getRaw_on1(), "S"));
		assertEquals(large, width(ResourceMap.getRaw_off4(), "S"));
		assertTrue(width(ResourceMap.getRaw_on2(), "S") < large);
	}

	/**
	 * A fresh pool for each test instance, checked through Robolectric's shadow.
	 */
	private final SoundPool pool = new SoundPool.Builder().build();

	/**
	 * A custom sound file that the media provider lists with the given length.
	 */
	private String customSound(String name, int rawId, long duration) throws Exception {
		String path = custom(Settings.SOUND_PATH, name, rawId).getPath();
		// Registers the file with Host's media provider along with its length in milliseconds;
		// playRingToneOnly decides by that length.
		Host.mediaProvider().audio.add(new Object[] { path, duration });
		return path;
	}

	/** Counts the samples unloaded, which Robolectric's own SoundPool shadow does not record. */
	@Implements(SoundPool.class)
	public static class UnloadCountingShadow extends ShadowSoundPool {
		/**
		 * Static and reset at the start of each test that installs the shadow.
		 */
		static int unloaded;

		@Implementation
		protected boolean unload(int soundId) {
			unloaded++;
			return true;
		}
	}

	@Test
	@Config(shadows = UnloadCountingShadow.class)
	public void aShortCustomSoundPlaysInsteadOfTheRawOne() throws Exception {
		// 3999 ms is under the limit, so the custom file replaces raw sound2. The next test shows
		// that 4000 ms is rejected.
		String path = customSound("2.mp3", ResourceMap.getRaw_sound2(), 3999L);
		UnloadCountingShadow.unloaded = 0;
		Utils.playRingToneOnly(app, ResourceMap.getRaw_sound2(), null, null, pool);
		// Reporting the path as loaded fires the load listener, which plays it.
		shadowOf(pool).notifyPathLoaded(path, true);
		assertTrue(shadowOf(pool).wasPathPlayed(path));
		assertFalse(shadowOf(pool).wasResourcePlayed(ResourceMap.getRaw_sound2()));
		assertEquals(1, UnloadCountingShadow.unloaded); // once played, each sample is let go
	}

	@Test
	@Config(shadows = UnloadCountingShadow.class)
	public void aLongCustomSoundOrNoneLeavesTheRawSound() throws Exception {
		UnloadCountingShadow.unloaded = 0;
		// At 4000 ms the custom file is refused with a toast, and raw sound3 plays instead.
		String path = customSound("3.mp3", ResourceMap.getRaw_sound3(), 4000L);
		ShadowSoundPool sounds = shadowOf(pool);
		Utils.playRingToneOnly(app, ResourceMap.getRaw_sound3(), null, null, pool);
		assertEquals("the custom sound is too long!", ShadowToast.getTextOfLatestToast());
		sounds.notifyResourceLoaded(ResourceMap.getRaw_sound3(), true);
		assertTrue(sounds.wasResourcePlayed(ResourceMap.getRaw_sound3()));
		assertFalse(sounds.wasPathPlayed(path));

		// sound4 has no custom file, so its raw sound plays. Two samples have been played by now,
		// giving two unloads.
		Utils.playRingToneOnly(app, ResourceMap.getRaw_sound4(), null, null, pool);
		sounds.notifyResourceLoaded(ResourceMap.getRaw_sound4(), true);
		assertTrue(sounds.wasResourcePlayed(ResourceMap.getRaw_sound4()));
		assertEquals(2, UnloadCountingShadow.unloaded);
	}

	@Test
	public void copyAssetsFillsOnlyAnExistingFolderOfThreeEntriesOrFewer() throws Exception {
		File target = tmp.newFolder("target");
		// The trailing slash matters because file names are appended to this path directly.
		Utils.CopyAssets(app, "images", target.getPath() + "/");
		assertTrue(new File(target, "clock_font.png").length() > 0);
		// Every asset under images ends up in the empty target folder.
		assertEquals(app.getAssets().list("images").length, target.list().length);

		File full = tmp.newFolder("full");
		for (String name : new String[] { "a", "b", "c", "d" }) {
			new File(full, name).createNewFile();
		}
		// A folder that already has four entries is left as it is, and a missing folder is not
		// created.
		Utils.CopyAssets(app, "images", full.getPath() + "/");
		assertEquals(4, full.list().length);
		Utils.CopyAssets(app, "images", tmp.getRoot() + "/missing/");
		assertFalse(new File(tmp.getRoot(), "missing").exists());
	}

	private final List<Message> messages = new ArrayList<>();
	/**
	 * Message.obtain(msg) copies the message, because the original is recycled once handleMessage
	 * returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));

	@Test
	public void exportToCsvWritesHeaderAndRowsWithoutColumnZero() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "barcode", "model", "name", "price", "stock" });
		cursor.addRow(new Object[] { 1, "690", "P1", "Blue pen", "1.5", "7" });
		cursor.addRow(new Object[] { 2, "691", "P2", "Red, pen", "2", "0" });
		exportToCSVFromDatabase(app, cursor, "stock", tmp.getRoot().getPath(), handler);
		// The export posts its result to the main looper; idle() delivers it before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, messages.size());
		// what 0 means success. The _id column is left out, the header uses display names, and
		// every value is quoted, so "Red, pen" stays one field.
		assertEquals(0, messages.get(0).what);
		assertEquals(List.of("\"Barcode\",\"Model\",\"Product Description\",\"Price\",\"Stock\"",
				"\"690\",\"P1\",\"Blue pen\",\"1.5\",\"7\"", "\"691\",\"P2\",\"Red, pen\",\"2\",\"0\""),
				Files.readAllLines(new File(tmp.getRoot(), "stock.csv").toPath()));
	}

	@Test
	public void exportToCsvReportsAnErrorOnceAndWritesNothingWithoutRows() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "barcode" });
		// An empty cursor still counts as success, with what 0 and a zero-length file.
		exportToCSVFromDatabase(app, cursor, "empty", tmp.getRoot().getPath(), handler);
		cursor.addRow(new Object[] { 1, "690" });
		// A target folder that doesn't exist gives what -1 with the export_err string as obj. Only
		// one such message arrives.
		exportToCSVFromDatabase(app, cursor, "lost", tmp.getRoot() + "/missing", handler);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, messages.size());
		assertEquals(0, messages.get(0).what);
		assertEquals(0, new File(tmp.getRoot(), "empty.csv").length());
		assertEquals(-1, messages.get(1).what);
		assertEquals(app.getString(ResourceMap.getString_export_err()), messages.get(1).obj);
	}

	@Test
	public void csvNameChecksAndSplit() {
		// The extension check ignores case but needs a name before ".csv" and the extension at the
		// very end.
		assertTrue(checkEndsWithCSV("a.CSV"));
		assertFalse(checkEndsWithCSV("csv"));
		assertFalse(checkEndsWithCSV("a."));
		assertFalse(checkEndsWithCSV("a.csv.txt"));
		// A bare deal_ name passes; an upper-case DEAL_ name under a path or a .txt file doesn't.
		assertTrue(checkSaleRecordCSV("deal_1.csv"));
		assertFalse(checkSaleRecordCSV("/sdcard/DEAL_1.csv"));
		assertFalse(checkSaleRecordCSV("deal_1.txt"));
		// A .csv path with a slash splits into folder, name and full path. Anything else gives two
		// nulls followed by the input unchanged.
		assertArrayEquals(new String[] { "/sdcard", "a.csv", "/sdcard/a.csv" }, splitFileAndName("/sdcard/a.csv"));
		assertArrayEquals(new String[] { null, null, "a.csv" }, splitFileAndName("a.csv"));
		assertArrayEquals(new String[] { null, null, "/sdcard/a.txt" }, splitFileAndName("/sdcard/a.txt"));
	}

	@Test
	public void lengthsFormatsAndDates() {
		// "abc" and "ab" plus one CJK character both give 2; an empty string gives 0.
		assertEquals(2, calculateLength("abc"));
		assertEquals(2, calculateLength("ab\u4e2d"));
		assertEquals(0, calculateLength(""));
		// To width 5, "ab" gets one leading space from formatPrinter, three leading spaces from
		// the F variant and three trailing ones from the B variant. Input already at or over the
		// width comes back unchanged.
		assertEquals(" ab", formatPrinter("ab", 5));
		assertEquals("   ab", formatPrinterSpaceF("ab", 5));
		assertEquals("ab   ", formatPrinterSpaceB("ab", 5));
		for (String same : new String[] { formatPrinter("abcde", 5), formatPrinterSpaceF("abcde", 3),
				formatPrinterSpaceB("abcde", 1) }) {
			assertEquals("abcde", same);
		}
		// The sale title date is two digits, slash, two digits, slash, four digits and then a time
		// of hours and minutes. The store date is 14 digits, the CSV date 8, and the store date
		// starts with the CSV date.
		assertTrue(getSaleTitleDate().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		assertTrue(getdealStoreDate().matches("\\d{14}"));
		assertTrue(getCreateCSVDate().matches("\\d{8}"));
		assertTrue(getdealStoreDate().startsWith(getCreateCSVDate()));
	}
}
