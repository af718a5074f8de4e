package com.cyvitec.colorhero;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app that a screenshot is shared with read it from the cache folder, read-only.
 */
public class ScreenshotProvider extends ContentProvider {

	public static final String AUTHORITY = "com.cyvitec.colorhero.screenshots";

	/**
	 * The URI holds only the file's name and not its folder, because openFile always looks the
	 * name up in the cache folder.
	 */
	public static Uri getUri(File file) {
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getName keeps only the last name part of the segment, so the file opened is always
		// directly inside the cache folder; a missing file makes open throw FileNotFoundException.
		File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// The type is fixed, since publish only ever writes PNG files.
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
