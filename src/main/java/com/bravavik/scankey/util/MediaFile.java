/*
 * Wraps one File and changes it through the media provider's files table on the external volume,
 * where a row whose _data holds the absolute path stands for the file. mkdir and write insert
 * rows, mkdir a folder row; delete removes rows by path. Each method judges success by the real
 * file system afterwards, not by the provider's reply.
 */
package com.bravavik.scankey.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file on storage that plain File calls may not change (the scanner's storage), made, written
 * and deleted through the media provider's files table, which may.
 */
public class MediaFile {

	private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	/**
	 * Removes the file's row, and the provider the file with it.
	 */
	public boolean delete() {
		// The count of deleted rows is ignored; the result is whether the file is gone afterwards.
		contentResolver.delete(FILES_URI, MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		return !file.exists();
	}

	/**
	 * Adds a folder row (an MTP association) for the file, so the provider makes the folder.
	 */
	public boolean mkdir() throws IOException {
		// An existing path adds no row: the result is true for a folder and false for a plain
		// file.
		if (file.exists()) {
			return file.isDirectory();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.Files.FileColumns.FORMAT, MtpConstants.FORMAT_ASSOCIATION);
		// A null row means the provider refused, and this becomes an IOException rather than a
		// false result.
		if (contentResolver.insert(FILES_URI, values) == null) {
			throw new IOException("The media provider refused the folder " + file);
		}
		return file.isDirectory();
	}

	/**
	 * Adds a row for the file and opens it for writing through the provider.
	 */
	public OutputStream write() throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
		// Each call inserts a new row, even for a path that is already there.
		Uri uri = contentResolver.insert(FILES_URI, values);
		if (uri == null) {
			throw new IOException("The media provider refused the file " + file);
		}
		return contentResolver.openOutputStream(uri);
	}
}
