/*
 * Stands in for the "media" content provider and keeps its rows in a list, where a row's id is its
 * index plus one. install registers it with the shadow content resolver so the app's calls reach
 * it. query matches the first selection argument against _data. insert appends a copy and returns
 * the new id, update merges values into the row named by the first argument, and openFile opens
 * the file named by a row's _data. pathOf lets a test read back the file a URI points to.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/** The device's media store, as far as the app uses it: rows found by _data, inserted, updated and opened. */
final class MediaStoreOnDevice extends ContentProvider {
    final ArrayList<ContentValues> rows = new ArrayList<>();

    static MediaStoreOnDevice install() {
        MediaStoreOnDevice store = new MediaStoreOnDevice();
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** The path of the file behind a content URI of this store. */
    String pathOf(Uri uri) {
        // Ids start at 1, so id 1 is rows.get(0).
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString("_data");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        for (int i = 0; i < rows.size(); i++) {
            // Only args[0] is compared and the selection text is not read, so a query must pass
            // the path as its first argument.
            if (rows.get(i).getAsString("_data").equals(args[0])) {
                cursor.addRow(new Object[] {String.valueOf(i + 1)});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values, so later changes the caller makes to its own object do not reach the
        // stored row.
        rows.add(new ContentValues(values));
        // The new row's id is the list size after appending, so the first insert returns id 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // args[0] must be the row id written as a decimal string; the method reports one row
        // changed.
        rows.get(Integer.parseInt(args[0]) - 1).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the file read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(new File(pathOf(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/wav";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
