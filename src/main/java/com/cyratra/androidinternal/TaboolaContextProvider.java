package com.cyratra.androidinternal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyratra.androidinternal.global_components.TaboolaContextManager;

/**
 * Created by Android when the app's process starts: it keeps the application context for the
 * SDK's core. It serves no data.
 */
public class TaboolaContextProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        TaboolaContextManager.getInstance().setApplicationContext(getContext());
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
