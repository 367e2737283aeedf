/*
 * Static helpers for a barcode-scan app. Cursor rows are exported to CSV and the outcome is posted
 * to a Handler. Other helpers check file names, stamp dates and pad text to fixed widths, and scan
 * feedback plays a SoundPool sample (a custom file from the sound folder, else a raw resource) and
 * optionally vibrates. Icons come from a custom PNG folder or from raw resources in size variants.
 * A USB scan runs checkAndStart, then recreates a marker entry under the stored mass-storage
 * location, then calls ringtoneAndVibrate; playRingToneOnly shares the static id field with its
 * file filter.
 */
package com.bravavik.scankey.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.csv.CSVWriter;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.view.MyWindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {

	private static final String TAG = "Scankey.Util";

	/**
	 * Folder searched for custom sounds; playRingToneOnly looks for names "1.mp3" to "5.mp3" in
	 * it.
	 */
	private final static File soundFile = new File(Settings.SOUND_PATH);
	/**
	 * Written by playRingToneOnly before the folder is listed, because the anonymous
	 * FilenameFilter reads it to match one exact file name.
	 */
	private static String id = null;
	/**
	 * Folder searched by getIconStylePreview for custom icon PNGs such as "on1.png" or "off3.png".
	 */
	private final static File iconFile = new File(Settings.ICON_PATH);

	/**
	 * Writes a header row plus one row per cursor row into filePath/name.csv, leaving out cursor
	 * column 0. The handler always gets exactly one message: what 0 on success, or what -1
	 * carrying the localized export-error text. With zero rows the file is still created by
	 * FileWriter but stays empty (not even the header), and 0 is reported.
	 */
	protected static void exportToCSVFromDatabase(Context context, Cursor cursor, String name, String filePath, Handler handler) {
		// Stays 0 unless the catch block runs.
		int msg = 0;
		Message message = null;
		String[] columnHeaders = { "Barcode", "Model", "Product Description", "Price", "Stock" };
		List<String[]> allElement = new ArrayList<String[]>();
		allElement.add(columnHeaders);
		File path = new File(filePath);
		File exportedFileName = new File(path, name + ".csv");
		// The writer is closed on every path, also with no rows or on an exception.
		try (FileWriter fw = new FileWriter(exportedFileName)) {
			BufferedWriter bfw = new BufferedWriter(fw);
			int rowCount = cursor.getCount();
			int colCount = cursor.getColumnCount();
			// Rows are gathered in memory first and the CSV is written only when there is at least
			// one row.
			if (rowCount > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < rowCount; i++) {
					// One slot fewer than the column count because column 0 is skipped. For
					// example, a cursor with 6 columns gives rows of 5 values, lining up with the
					// 5 headers.
					String[] aRow = new String[colCount - 1];
					cursor.moveToPosition(i);
					for (int j = 1; j < colCount; j++) {
						aRow[j - 1] = cursor.getString(j);
					}
					allElement.add(aRow);
				}

				CSVWriter writer = new CSVWriter(bfw);
				writer.writeAll(allElement);
				writer.flush();
				writer.close();
			}
		} catch (Exception e) {
			msg = -1;
			// obtainMessage(what, obj) puts -1 in what and the error string in obj for the
			// receiver to show.
			message = handler.obtainMessage(msg, context.getString(ResourceMap.getString_export_err()));
			e.printStackTrace();
		} finally {

			// Runs on success and on failure, so the caller is always told how the export ended.
			if (message != null) {
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(msg);
			}
		}
	}

	/**
	 * True only when the text after the last dot is "csv" in any case. "data.CSV" gives true;
	 * "a.csv.bak" and a bare "csv" with no dot give false.
	 */
	protected static boolean checkEndsWithCSV(String fileName) {
		boolean flag = false;
		int i = fileName.lastIndexOf(".");
		if (i != -1) {
			if (fileName.substring(i + 1, fileName.length()).equalsIgnoreCase("csv")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Like checkEndsWithCSV, but the name must also begin with "DEAL_" in any case. "deal_x.csv"
	 * gives true and "x_deal.csv" gives false.
	 */
	protected static boolean checkSaleRecordCSV(String fileName) {

		boolean flag = false;
		int i = fileName.lastIndexOf(".");
		if (i != -1) {
			if (fileName.substring(i + 1, fileName.length()).equalsIgnoreCase("csv") && fileName.toUpperCase().startsWith("DEAL_")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns {folder, file name, input}. The first two are set only when the input ends with
	 * "csv" (any case, no dot needed) and contains a slash. "/sdcard/a.csv" gives {"/sdcard",
	 * "a.csv", "/sdcard/a.csv"}, while "a.csv" gives {null, null, "a.csv"}.
	 */
	protected static String[] splitFileAndName(String fileAndName) {
		String[] files = new String[3];
		files[2] = fileAndName;
		if (fileAndName.toLowerCase().endsWith("csv")) {
			int pos = fileAndName.lastIndexOf("/");
			if (pos != -1) {
				files[0] = fileAndName.substring(0, pos);
				files[1] = fileAndName.substring(pos + 1, fileAndName.length());
			}
		}
		return files;
	}

	/**
	 * Counts characters with codes 1 to 126 as half a unit and all others (NUL, 127 and above,
	 * such as CJK) as one unit, then rounds half up. "ab中" is 0.5 + 0.5 + 1 = 2, "abc" is 1.5,
	 * which rounds to 2, and an empty input gives 0.
	 */
	protected static long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * The three date helpers format the current time in the default time zone with US locale
	 * digits, so output does not vary with the device language.
	 */
	protected static String getSaleTitleDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
		Date curDate = new Date(System.currentTimeMillis());// get current date
		return sdf.format(curDate);
	}

	/**
	 * A 14-digit stamp that sorts in time order as plain text.
	 */
	protected static String getdealStoreDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		Date curDate = new Date(System.currentTimeMillis());// get current date
		return sdf.format(curDate);
	}

	protected static String getCreateCSVDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date curDate = new Date(System.currentTimeMillis());// get current date
		return sdf.format(curDate);
	}

	/**
	 * The field width is sumLength minus the text length, not sumLength itself. For "ab" with
	 * sumLength 5, the width is 3 and "%3s" yields " ab", 3 characters long. Text at or over
	 * sumLength is returned unchanged.
	 */
	protected static String formatPrinter(String txt, int sumLength) {
		String newStr = "";
		int l = txt.length();
		int sl = sumLength - l;
		if (sl <= 0) {
			newStr = String.format("%s", txt);
		} else {
			String frontStr = "%" + sl + "s";
			newStr = String.format(frontStr, txt);
		}
		return newStr;

	}

	/**
	 * Right-aligns txt to sumLength by putting sl spaces in front of it. For "ab" with sumLength
	 * 5, the format "%3sab" applied to " " gives "   ab", 5 characters long.
	 */
	protected static String formatPrinterSpaceF(String txt, int sumLength) {

		String newStr = "";
		int l = txt.length();
		int sl = sumLength - l;
		if (sl <= 0) {
			newStr = String.format("%s", txt);
		} else {
			String frontStr = "%" + sl + "s" + txt;
			newStr = String.format(frontStr, " ");
		}
		return newStr;

	}

	/**
	 * Left-aligns txt to sumLength by putting sl spaces after it. For "ab" with sumLength 5, the
	 * format "ab%3s" gives "ab   ".
	 */
	protected static String formatPrinterSpaceB(String txt, int sumLength) {

		String newStr = "";
		int l = txt.length();
		int sl = sumLength - l;
		if (sl <= 0) {
			newStr = String.format("%s", txt);
		} else {
			String frontStr = txt + "%" + sl + "s";
			newStr = String.format(frontStr, " ");
		}
		return newStr;

	}


	/**
	 * Reads the silent and vibrate settings from the application and gives scan feedback
	 * accordingly: a sound unless silent, then a 500 ms vibration if vibrate is enabled.
	 */
	protected static void ringtoneAndVibrate(final Context context, final AudioManager am, MediaPlayer mMediaPlayer,
			SoundPool mSoundPool) {
		// Holds the silent setting, so the sound plays only when this is false.
		boolean sound = ScanKeyApplicaton.isSilent();
		boolean vibrate = ScanKeyApplicaton.isVibrate();

		int soundKind = ScanKeyApplicaton.getSoundKind();
		if (!sound) {
			Utils.playRingToneOnly(context, soundKind, am, mMediaPlayer, mSoundPool);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}

	/**
	 * Maps a raw sound resource id to its custom file name. If that file exists in the sound
	 * folder and a pool is given, the custom file is loaded and played, falling back to the raw
	 * resource when the media store says it runs longer than 3 s. Otherwise the raw resource is
	 * played. A soundKind that matches none of the five ids plays nothing.
	 */
	public static void playRingToneOnly(final Context context, int soundKind, AudioManager am, MediaPlayer mMediaPlayer,
			SoundPool mSoundPool) {
		boolean isSoundFile = false;
		// Cleared so that an unmatched soundKind leaves id null and skips all playback below.
		id = null;
		if (soundKind == ResourceMap.getRaw_sound1()) {
			id = "1.mp3";
		} else if (soundKind == ResourceMap.getRaw_sound2()) {
			id = "2.mp3";
		} else if (soundKind == ResourceMap.getRaw_sound3()) {
			id = "3.mp3";
		} else if (soundKind == ResourceMap.getRaw_sound4()) {
			id = "4.mp3";
		} else if (soundKind == ResourceMap.getRaw_sound5()) {
			id = "5.mp3";
		}

		if (id != null) {
			System.out.println("soundFile=" + soundFile.getAbsolutePath());
			if (soundFile.exists()) {
				// Lists only the entry whose name equals id exactly. list returns null when the
				// folder cannot be read, which the check below treats as no custom file.
				String[] soundList = soundFile.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return id.equals(filename);
					}
				});
				System.out.println("fileNames=" + soundList);
				if (soundList != null && soundList.length > 0) {
					System.out.println("fileNames.length=" + soundList.length);
					isSoundFile = true;
				}
			}
			System.out.println("hasSoundFile=" + isSoundFile);
			// No custom file: control drops to playDefaut after this block.
			if (!isSoundFile) {
			} else {

				String userUriStr = soundFile.getPath() + "/" + id;
				System.out.println("userUriStr=" + userUriStr);
				if (userUriStr != null) {// if customer setting the ringtone, then play custom ringtone, otherwise play system default
					// ringtone.
					System.out.println("mediaPlayer=" + mMediaPlayer);
					// The custom-file path needs a pool; without one, control also drops to
					// playDefaut below.
					if (mSoundPool != null) {
						try {
							if (isToolong(context, userUriStr)) {

								Toast.makeText(context, "the custom sound is too long!", Toast.LENGTH_SHORT).show();
								playDefaut(context, soundKind, mSoundPool);
							} else {
								// The listener is set after load and replaces any earlier one.
								// Whichever sample finishes loading is played once at full volume
								// with no loop, then unloaded so that each scan's load is let go.
								mSoundPool.load(userUriStr, 100);

								mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
									@Override
									public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
										System.out.println("id=" + sampleId);
										soundPool.play(sampleId, 1, 1, 0, 0, 1f);
										soundPool.unload(sampleId);
									}
								});
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} finally {
							// Returning from finally stops the method here, so the default sound
							// is not also played after the custom one, and any exception not
							// caught above is discarded as well.
							return;
						}

					}
				}
			}
			// Reached when no custom file was found or no pool was passed.
			playDefaut(context, soundKind, mSoundPool);
		}

	}

	/**
	 * Loads soundKind as a raw resource of this package and plays it once, at full volume and
	 * unlooped, when loading completes; the sample is then unloaded.
	 */
	private static void playDefaut(final Context mContext, final int soundKind, SoundPool mSoundPool) {
		System.out.println("playDefaut=");
		mSoundPool.load(mContext, soundKind, 100);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				System.out.println("id=" + sampleId);
				soundPool.play(sampleId, 1, 1, 0, 0, 1f);
				soundPool.unload(sampleId); // the playing sound ends as it would
			}
		});
	}

	/**
	 * Walks every external audio entry in MediaStore and compares its DATA path with filePath
	 * exactly. Duration is in milliseconds and is divided by 1000 in integer math: 3999 ms gives
	 * 3, which is not too long, while 4000 ms gives 4, which is. A file missing from the index
	 * counts as not too long.
	 */
	private static boolean isToolong(Context context, String filePath) {
		boolean toolong = false;
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		{
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

					if (path.equals(filePath)) {
						long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						System.out.println("time = " + duration);
						if (duration / 1000 > 3) {
							toolong = true;
						} else {
							toolong = false;
						}
						break;
					}
				} while (cursor.moveToNext());
			}
			// The cursor is closed whether or not a match was found.
			cursor.close();
		}
		return toolong;
	}

	/**
	 * An id of -1 leaves that state without a drawable. StateListDrawable uses the first entry
	 * whose states all match, so a view that is enabled, focused and pressed shows the focused
	 * image, and the empty set last is the fallback for any other state.
	 */
	public static StateListDrawable getAddStateDrawable(Context context, int idNormal, int idPressed, int idFocused) {
		StateListDrawable sd = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : getIconStyle(context, idNormal);
		Drawable pressed = idPressed == -1 ? null : getIconStyle(context, idPressed);
		Drawable focused = idFocused == -1 ? null : getIconStyle(context, idFocused);
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}

	/**
	 * A custom PNG is used only when the icon folder lists a file whose name matches the mapped id
	 * in any case. Otherwise the raw resource is decoded, switched to its M or L variant by size,
	 * or by the app setting when size is null. tempiconIndex codes on-icons as 1 to 5 and
	 * off-icons as 11, 22, 33, 44 and 55 so that getIconNameBySize can pick the matching tag.
	 */
	public static Drawable getIconStylePreview(Context context, int iconId, String size) {
		Drawable drawable = null;
		String id = "";
		String[] pngList = null;
		boolean hasIconFile = false;
		if (iconFile.exists()) {
			pngList = iconFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return Settings.ICON_NAME.contains(filename);
				}
			});
			// Any readable folder, even an empty one, passes here; the loop below makes the real
			// decision.
			if (pngList != null) {
				hasIconFile = true;
			}
		}

		String iconNameTag = "";
		int iconTempId = iconId;
		int tempiconIndex = 0;
		if (hasIconFile) {
			if (iconTempId == ResourceMap.getRaw_on1()) {
				id = "on1.png";
				iconNameTag = "R.raw.on1";
				tempiconIndex = 1;
			} else if (iconTempId == ResourceMap.getRaw_on2()) {
				id = "on2.png";
				iconNameTag = "R.raw.on2";
				tempiconIndex = 2;
			} else if (iconTempId == ResourceMap.getRaw_on3()) {
				id = "on3.png";
				iconNameTag = "R.raw.on3";
				tempiconIndex = 3;
			} else if (iconTempId == ResourceMap.getRaw_on4()) {
				id = "on4.png";
				iconNameTag = "R.raw.on4";
				tempiconIndex = 4;
			} else if (iconTempId == ResourceMap.getRaw_on5()) {
				id = "on5.png";
				iconNameTag = "R.raw.on5";
				tempiconIndex = 5;
			} else if (iconTempId == ResourceMap.getRaw_off1()) {
				id = "off1.png";
				iconNameTag = "R.raw.off1";
				tempiconIndex = 11;
			} else if (iconTempId == ResourceMap.getRaw_off2()) {
				id = "off2.png";
				iconNameTag = "R.raw.off2";
				tempiconIndex = 22;
			} else if (iconTempId == ResourceMap.getRaw_off3()) {
				id = "off3.png";
				iconNameTag = "R.raw.off3";
				tempiconIndex = 33;
			} else if (iconTempId == ResourceMap.getRaw_off4()) {
				id = "off4.png";
				iconNameTag = "R.raw.off4";
				tempiconIndex = 44;
			} else if (iconTempId == ResourceMap.getRaw_off5()) {
				id = "off5.png";
				iconNameTag = "R.raw.off5";
				tempiconIndex = 55;
			}

			// Reset so that only an exact match keeps the custom path. An unmatched iconId leaves
			// id empty, matches nothing, and falls back to the raw resource.
			hasIconFile = false;
			for (int i = 0; i < pngList.length; i++) {
				if (pngList[i].equalsIgnoreCase(id)) {
					hasIconFile = true;
					break;
				}
			}
		}

		if (hasIconFile) {
			drawable = Drawable.createFromPath(iconFile.getAbsolutePath() + "/" + id);
		} else {
			// With no icon folder the mapping above is skipped, so iconNameTag stays empty and
			// tempiconIndex stays 0. A non-null size then gets a null tag from getIconNameBySize.
			if (size == null) {
				iconTempId = getIconBySize(iconTempId);
			} else {
				iconTempId = getIconBySize(iconTempId, size);
				iconNameTag = getIconNameBySize(size, tempiconIndex);
			}
			// try-with-resources closes the raw stream after decoding. On IOException the method
			// returns null.
			try (InputStream in = context.getResources().openRawResource(iconTempId)) {
				drawable = Drawable.createFromStream(in, iconNameTag);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	/**
	 * Builds the source-name tag for a size variant from the index codes set in
	 * getIconStylePreview. Size "S", any other size, and an unknown index all give null.
	 */
	private static String getIconNameBySize(String size, int index) {
		if (size.equals("M")) {
			switch (index) {
			case 1:
				return "R.raw.on1m";
			case 2:
				return "R.raw.on2m";
			case 3:
				return "R.raw.on3m";
			case 4:
				return "R.raw.on4m";
			case 5:
				return "R.raw.on5m";
			case 11:
				return "R.raw.off1m";
			case 22:
				return "R.raw.off2m";
			case 33:
				return "R.raw.off3m";
			case 44:
				return "R.raw.off4m";
			case 55:
				return "R.raw.off5m";
			default:
				return null;
			}
		} else if (size.equals("L")) {

			switch (index) {
			case 1:
				return "R.raw.on1l";
			case 2:
				return "R.raw.on2l";
			case 3:
				return "R.raw.on3l";
			case 4:
				return "R.raw.on4l";
			case 5:
				return "R.raw.on5l";
			case 11:
				return "R.raw.off1l";
			case 22:
				return "R.raw.off2l";
			case 33:
				return "R.raw.off3l";
			case 44:
				return "R.raw.off4l";
			case 55:
				return "R.raw.off5l";
			default:
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Uses the size from the app setting, since size is null.
	 */
	protected static Drawable getIconStyle(Context context, int iconId) {
		return getIconStylePreview(context, iconId, null);
	}

	/**
	 * Returns the M or L raw variant of a known on/off icon id. For size "S", an unknown size, or
	 * an id outside the ten known ones, the id comes back unchanged. A null size reads the size
	 * from the app setting.
	 */
	private static int getIconBySize(int iconTempId, String size) {
		String iconSize = size == null ? ScanKeyApplicaton.getIconSize() : size;
		if (iconSize.equals("S")) {

		} else if (iconSize.equals("M")) {

			if (iconTempId == ResourceMap.getRaw_on1()) {
				return ResourceMap.getRaw_on1m();
			} else if (iconTempId == ResourceMap.getRaw_on2()) {
				return ResourceMap.getRaw_on2m();
			} else if (iconTempId == ResourceMap.getRaw_on3()) {
				return ResourceMap.getRaw_on3m();
			} else if (iconTempId == ResourceMap.getRaw_on4()) {
				return ResourceMap.getRaw_on4m();
			} else if (iconTempId == ResourceMap.getRaw_on5()) {
				return ResourceMap.getRaw_on5m();
			} else if (iconTempId == ResourceMap.getRaw_off1()) {
				return ResourceMap.getRaw_off1m();
			} else if (iconTempId == ResourceMap.getRaw_off2()) {
				return ResourceMap.getRaw_off2m();
			} else if (iconTempId == ResourceMap.getRaw_off3()) {
				return ResourceMap.getRaw_off3m();
			} else if (iconTempId == ResourceMap.getRaw_off4()) {
				return ResourceMap.getRaw_off4m();
			} else if (iconTempId == ResourceMap.getRaw_off5()) {
				return ResourceMap.getRaw_off5m();
			}
		} else if (iconSize.equals("L")) {

			if (iconTempId == ResourceMap.getRaw_on1()) {
				return ResourceMap.getRaw_on1l();
			} else if (iconTempId == ResourceMap.getRaw_on2()) {
				return ResourceMap.getRaw_on2l();
			} else if (iconTempId == ResourceMap.getRaw_on3()) {
				return ResourceMap.getRaw_on3l();
			} else if (iconTempId == ResourceMap.getRaw_on4()) {
				return ResourceMap.getRaw_on4l();
			} else if (iconTempId == ResourceMap.getRaw_on5()) {
				return ResourceMap.getRaw_on5l();
			} else if (iconTempId == ResourceMap.getRaw_off1()) {
				return ResourceMap.getRaw_off1l();
			} else if (iconTempId == ResourceMap.getRaw_off2()) {
				return ResourceMap.getRaw_off2l();
			} else if (iconTempId == ResourceMap.getRaw_off3()) {
				return ResourceMap.getRaw_off3l();
			} else if (iconTempId == ResourceMap.getRaw_off4()) {
				return ResourceMap.getRaw_off4l();
			} else if (iconTempId == ResourceMap.getRaw_off5()) {
				return ResourceMap.getRaw_off5l();
			}
		}
		return iconTempId;
	}

	private static int getIconBySize(int iconId) {
		return getIconBySize(iconId, null);
	}

	/**
	 * The three known sizes all decode the given id unchanged and use its decimal value as the
	 * source name. The size setting only decides whether anything is returned: any value other
	 * than S, M or L gives null.
	 */
	private static Drawable createFromRawBySettings(Context context, int iconTempId) {
		String iconSize = ScanKeyApplicaton.getIconSize();

		if (iconSize.equals("S")) {

			return Drawable.createFromStream(context.getResources().openRawResource(iconTempId), "" + iconTempId);
		} else if (iconSize.equals("M")) {

			return Drawable.createFromStream(context.getResources().openRawResource(iconTempId), "" + iconTempId);

		} else if (iconSize.equals("L")) {

			return Drawable.createFromStream(context.getResources().openRawResource(iconTempId), "" + iconTempId);

		} else {
			return null;
		}

	}

	// shows the input method picker dialog
	protected static void checkAndSetImm(final Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showInputMethodPicker();
	}

	/**
	 * True only when a device with the product and vendor id pair checked below is attached and a
	 * mass-storage URI is stored. When no such device is present, the stored URI is cleared, so a
	 * later scanByUsb sees null and shuts the floating window down.
	 */
	protected static boolean isMSUsbDevice(Context context) {
		boolean isPluged = false;
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator;
		if (deviceList.size() > 0) {
			boolean hasMSDevice = false;
			deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (device.getProductId() == 0x111 && device.getVendorId() == 0x111) {
					hasMSDevice = true;
					break;
				}
			}
			if (hasMSDevice) {
				if (ScanKeyApplicaton.getMassStorageFile() != null) {
					isPluged = true;
				}
			} else {
				ScanKeyApplicaton.storageMassStorageFile(null);
			}
		} else {
			ScanKeyApplicaton.storageMassStorageFile(null);
		}

		return isPluged;
	}

	/**
	 * Signals a scan by recreating the marker entry under the stored mass-storage location and
	 * gives feedback when it exists afterwards. The scan flag is false while this runs and is set
	 * back to true on every exit. With no stored location, the floating window and its service are
	 * stopped instead.
	 */
	protected static void scanByUsb(Context context) {
		AudioManager audioManager = FloatWindowService.getAudioManager();
		MediaPlayer mediaPlayer = FloatWindowService.getMediaPlayer();
		SoundPool soundPool = FloatWindowService.getSoundPool();

		ScanKeyApplicaton.setScanFlag(false);
		URI file = ScanKeyApplicaton.getMassStorageFile();
		if (file != null) {
			// False here means the locked app cannot be resolved, so no scan is signalled; the
			// flag is set back so that the next tap scans again.
			boolean isIgnore = checkAndStart(context);
			if (isIgnore == false) {
				ScanKeyApplicaton.setScanFlag(true);
				return;
			}
			File pf = new File(file);
			// Name of the marker entry that is deleted and recreated on every scan.
			String val = "HTA02100.000";
			File scanDir = new File(pf.getPath() + File.separator + val);
			boolean flag = false;
			// The direct path deletes the entry and recreates it as a folder. File.delete fails on
			// a folder that still has contents, which sends control to the media-provider fallback
			// below.
			if (scanDir.exists()) {
				flag = scanDir.delete();
				if (flag) {
					flag = scanDir.mkdir();
				}
			} else {
				flag = scanDir.mkdir();
			}

			// Direct recreation worked, so nothing else is needed before feedback.
			if (flag) {

			} else {
				// fall back to the media provider to delete and recreate the file
				fileInit(context, pf);
				// Errors from the fallback steps are only logged; success is judged afterwards
				// from whether the entry exists.
				try {
					if (scanDir.exists()) {
						DeleteFile(context, pf, val);

					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!scanDir.exists()) {
					try {
						// The fallback recreates the entry as a file holding a copy of the asset
						// named "dat".
						CreateFile(context, pf, val, "dat");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (scanDir.exists()) {
					flag = true;
				}
			}
			if (flag) {
				Utils.ringtoneAndVibrate(context, audioManager, mediaPlayer, soundPool);
			} else {
				Toast.makeText(context, "nonsupport", Toast.LENGTH_LONG).show();

			}

		} else {
			// No stored location: remove the floating window, mark the app stopped, and stop
			// FloatWindowService.
			Toast.makeText(context, "No usb-device", Toast.LENGTH_LONG).show();
			MyWindowManager.removeSmallWindow(context);
			ScanKeyApplicaton.setStoped(true);
			Intent service = new Intent(context, FloatWindowService.class);
			context.stopService(service);
		}
		ScanKeyApplicaton.setScanFlag(true);
	}

	/**
	 * Creates baseDir through MediaFile, which is built on the content resolver, when it is
	 * missing. When it exists, either as a folder or as a plain file, the method only logs.
	 */
	private static void fileInit(Context context, File baseDir) {
		ContentResolver cr = context.getContentResolver();
		if (baseDir.exists()) {
			if (baseDir.isDirectory()) {
				Log.d("test", "Base directory already exists: " + baseDir.getAbsolutePath());
			} else {
				Log.d("test", "Base directory exists, but is a file: " + baseDir.getAbsolutePath());
				Log.d("test", "All operations will fail.");
			}
		} else {
			MediaFile mf = new MediaFile(cr, baseDir);
			try {
				boolean success = mf.mkdir();
				if (success) {
					Log.d("test", "Successfully created base directory: " + baseDir.getAbsolutePath());
				} else {
					Log.d("test", "Failed to create base directory: " + baseDir.getAbsolutePath());
				}
			} catch (IOException e) {
				Log.d("test", "Failed to create directory." + e);
				Log.w(TAG, "Failed to create directory.", e);
			}
		}

	}

	/**
	 * Copies the asset named by the last argument into pf/fileName through a MediaFile output
	 * stream in 4 KB chunks. Both streams are closed even on failure, and any IOException reaches
	 * the caller, which logs it.
	 */
	private static void CreateFile(Context context, File pf, String fileName, String filePath) throws IOException {
		ContentResolver cr = context.getContentResolver();
		File file = new File(pf, fileName);
		Log.d("test", "Writing trivial text file: " + file.getAbsolutePath());
		Log.d("test", "* Prewrite state: " + getFileState(context, file));
		MediaFile tmf = new MediaFile(cr, file);

		try (InputStream in = context.getAssets().open(filePath); OutputStream out = tmf.write()) {
			// Transfer bytes from in to out
			byte[] buf = new byte[4096];
			int len;

			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}

		Log.d("test", "* Postwrite state: " + getFileState(context, file));
	}

	/**
	 * Deletes pf/fileName through MediaFile and returns its result, logging the entry's state
	 * before and after.
	 */
	private static boolean DeleteFile(Context context, File pf, String fileName) throws IOException {
		ContentResolver cr = context.getContentResolver();
		File file = new File(pf, fileName);
		Log.d("test", "Deleting trivial text file: " + file.getAbsolutePath());
		Log.d("test", "* Prewrite state: " + getFileState(context, file));
		MediaFile tmf = new MediaFile(cr, file);
		boolean result = tmf.delete();
		Log.d("test", "* delete() result: " + result);
		Log.d("test", "* Postwrite state: " + getFileState(context, file));
		return result;
	}

	/**
	 * Builds a log line such as "[DIR] /path  Items: 3 Last Modified: <date> <time>". The item
	 * count is given for folders, the size for files, and the timestamp is left out when
	 * lastModified is 0. A missing entry gives "[DOES NOT EXIST] " and the path.
	 */
	private static String getFileState(Context context, File file) {
		String s;
		if (!file.exists()) {
			s = "[DOES NOT EXIST] " + file.getAbsolutePath();
		} else {
			StringBuilder out = new StringBuilder();
			if (file.isDirectory()) {
				out.append("[DIR] ");
			} else {
				out.append("[FILE] ");
			}
			out.append(file.getAbsolutePath());
			out.append(' ');
			if (file.isDirectory()) {
				String[] subfiles = file.list();
				int numSubfiles = (subfiles == null) ? 0 : subfiles.length;
				out.append(" Items: ");
				out.append(numSubfiles);
			}

			long lastModified = file.lastModified();
			DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
			DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
			if (lastModified != 0) {
				out.append(" Last Modified: ");
				out.append(df.format(lastModified));
				out.append(' ');
				out.append(tf.format(lastModified));
			}

			if (!file.isDirectory()) {
				out.append(" Size: " + file.length());
			}
			s = out.toString();
		}
		return s;
	}

	/**
	 * With no locked app stored, it returns true and the scan goes ahead. If the stored package
	 * and activity cannot be resolved, it shows a toast and returns false. Otherwise it brings the
	 * app up when it is not already on top and returns true.
	 */
	protected static boolean checkAndStart(Context mContext) {
		boolean isIgnore = true;
		AppInfo appInfo = ScanKeyApplicaton.getAppLockInfo();
		if (appInfo != null) {
			PackageManager pm = mContext.getPackageManager();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(appInfo.getPkgName(), appInfo.getActivityName()));
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
			if (infos.size() == 0) {
				Toast.makeText(mContext, appInfo.getAppLabel() + " is not found!", Toast.LENGTH_SHORT).show();
				isIgnore = false;
			} else {
				if (isAppOnForeground(mContext, appInfo)) {

				} else {
					isIgnore = true;
					// Starting an activity from a context that is not an Activity, such as a
					// service, requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				}
			}
		}
		return isIgnore;
	}

	/**
	 * Asks for only the single most recent task and compares the package of its top activity with
	 * the locked app's package. An empty list gives false.
	 */
	protected static boolean isAppOnForeground(Context mContext, AppInfo appInfo) {
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		String mPackageName = appInfo.getPkgName();
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);

		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层
			String topPackageName = tasksInfo.get(0).topActivity.getPackageName();
			if (mPackageName.equals(topPackageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the asset tree under assetDir into dir, which must end with "/" because child paths
	 * are joined by plain concatenation. Copying runs only when dir already exists and the listing
	 * is null or has at most 3 entries. For example, a folder with 2 files is filled, one with 4
	 * is skipped, and a missing subfolder in a recursive call is skipped too, since nothing here
	 * creates it.
	 */
	public static void CopyAssets(Context context, String assetDir, String dir) {
		String[] files;
		try {
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);

		boolean isFileEmpty = false;
		if (mWorkingPath.exists()) {
			if (mWorkingPath.list() == null || mWorkingPath.list().length <= 3) {
				isFileEmpty = true;
			}
		}

		if (!isFileEmpty) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// we make sure file name not contains '.' to be a folder.
				if (!fileName.contains(".")) {
					// The root asset folder is the empty string, so its children are opened
					// without a leading slash.
					if (0 == assetDir.length()) {
						CopyAssets(context, fileName, dir + fileName + "/");
					} else {
						CopyAssets(context, assetDir + "/" + fileName, dir + fileName + "/");
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				// An existing file of the same name is removed and rewritten from the asset.
				if (outFile.exists())
					outFile.delete();
				InputStream in = null;
				if (0 != assetDir.length())
					in = context.getAssets().open(assetDir + "/" + fileName);
				else
					in = context.getAssets().open(fileName);
				OutputStream out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
