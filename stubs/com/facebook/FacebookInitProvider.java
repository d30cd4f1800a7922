// Stand-in for the Facebook SDK's own start-up (com.facebook.android:facebook-core), which is not
// served here: a ContentProvider that the manifest declares, so FacebookSdk holds the application
// context from process start, before the app's code asks for it.
package com.facebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Does nothing but hand its context to FacebookSdk; it serves no data.
 */
public final class FacebookInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FacebookSdk.sdkInitialize(getContext());
        return false;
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
