package com.beltara.hoood;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created by Android when the app's process starts, before the app's own code runs: it hands the
 * context to the SDK, so that BeltaraHoood.getInstance() is ready for the app. It serves no data.
 */
public class BeltaraContextProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        BeltaraHoood.setContextProvider(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
