/*
 * Stands in for the system media store in Robolectric tests by registering itself under the media
 * store authority. A test calls register, then addPicture once per row. Every query returns all
 * rows in the order they were added, whatever the Uri, projection, selection or sort order. Every
 * call returns a content Uri built from its argument.
 */
package com.lorvilor.phototopencil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's media store as the app meets it: picture rows (bucket, date, path) for queries, and
 * a content Uri for each file the system is asked to scan.
 */
public class MediaStoreProvider extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public void addPicture(String bucket, String path) {
        // Each row follows the column order of the cursor built in query. The id is the one-based
        // position, and the date is the time of the call, so rows added later never get an earlier
        // date.
        rows.add(new Object[]{rows.size() + 1, bucket, System.currentTimeMillis(), path});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The projection, selection and sort order are ignored, so each query gets every row,
        // oldest first.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The argument is hashed into the last path segment, so the same path always yields the
        // same Uri. A null argument throws NullPointerException here.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + arg.hashCode()));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // The remaining operations change nothing: no row can be inserted, deleted or updated
        // through them.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
