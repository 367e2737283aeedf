/*
 * Helpers on Robolectric shadows. attach puts a USB device on the application's UsbManager, and
 * windows lists the views the WindowManager holds. mediaProvider registers MediaProvider under the
 * "media" authority, so MediaFile's content URIs reach it. The provider's files table acts on the
 * real file system and remembers each inserted file by its list position, which is the row id
 * openFile later reads. The audio list feeds every query.
 */
package com.bravavik.scankey;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests' host holds: USB devices on its UsbManager, and a media provider whose files
 * table works on real files and whose audio table lists what a test adds.
 */
public final class Host {

	public static UsbDevice attach(int vendorId, int productId) {
		// The device name is built from the two ids, so each pair gives a distinct name. The
		// device has no serial and no configurations.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/" + vendorId + "/" + productId, vendorId, productId,
				0, 0, 0, null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		// True marks the device as already permitted.
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
		return device;
	}

	static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/**
	 * The windows on the host's WindowManager.
	 */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	public static MediaProvider mediaProvider() {
		return Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	public static class MediaProvider extends ContentProvider {
		/**
		 * Each row is a path and a duration, in the order of query's columns.
		 */
		public final List<Object[]> audio = new ArrayList<>();
		/**
		 * A file's index in this list is its row id.
		 */
		final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "duration" });
			for (Object[] row : audio) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File file = new File(values.getAsString("_data"));
			try {
				// getAsInteger gives null when no format was put; equals is then false and a plain
				// file is made.
				if (Integer.valueOf(MtpConstants.FORMAT_ASSOCIATION).equals(values.getAsInteger("format"))) {
					file.mkdirs();
				} else {
					// createNewFile returns false without an error for a file that already exists,
					// and the row is still added.
					file.createNewFile();
				}
			} catch (IOException e) {
				// Returning null lets MediaFile report the failure as an IOException.
				return null;
			}
			files.add(file);
			// The id is the new list index; for example, the third insert gets id 2.
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// The selection is ignored and args[0] is taken as the path, as MediaFile passes it.
			// The reply is 1 only if the top file or folder went.
			return deleteTree(new File(args[0])) ? 1 : 0;
		}

		private static boolean deleteTree(File file) {
			// listFiles gives null for a plain file or a missing path, which ends the recursion
			// there.
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				deleteTree(children[i]);
			}
			return file.delete();
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Turns the row id back into a list index; the mode string, such as "w", is parsed
			// into open flags.
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)),
					ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
