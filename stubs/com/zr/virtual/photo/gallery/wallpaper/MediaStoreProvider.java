/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. The start
 * driver and the tests register it; the manifest does not. It lists the image files under the
 * folders it is given in an in-memory SQLite table and answers queries with the caller's
 * projection, selection and selection arguments. Like the device's, it refuses a query without the
 * storage permission.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase _db;

	@Override
	public boolean onCreate() {
		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, " + MediaStore.Images.Media.DATA + " TEXT, "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT)");
		return true;
	}

	/**
	 * Adds a row for each image file under the folder, its subfolders included.
	 */
	public void addFolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				addFolder(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
				_db.insert("images", null, values);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("Permission Denial: reading images requires READ_EXTERNAL_STORAGE");
		return _db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
