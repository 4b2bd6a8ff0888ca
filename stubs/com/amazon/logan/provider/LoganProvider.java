package com.amazon.logan.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the screen reader's preferences provider (another app's content provider, at
 * content://com.amazon.logan.provider.LoganProvider/prefs), which the keyboard reads its typing
 * style from. Not part of the keyboard: a host registers it. Its rows are key/value pairs kept in
 * memory; a query selects by "key = ?", an insert or update sets a key's value and notifies
 * observers of the prefs.
 */
public class LoganProvider extends ContentProvider {
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private final Map<String, String> mPrefs = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final String[] columns = projection != null ? projection : new String[] {KEY, VALUE};
        final MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<String, String> pref : mPrefs.entrySet()) {
            if (selectionArgs == null || selectionArgs.length == 0 || selectionArgs[0].equals(pref.getKey())) {
                final Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = KEY.equals(columns[i]) ? pref.getKey() : VALUE.equals(columns[i]) ? pref.getValue() : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (this) {
            mPrefs.put(values.getAsString(KEY), values.getAsString(VALUE));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return mPrefs.remove(selectionArgs[0]) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
