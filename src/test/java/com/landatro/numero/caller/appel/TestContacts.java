/*
 * Answers contacts queries in the tests with one known number and name, once install registers it
 * under the contacts authority.
 */
package com.landatro.numero.caller.appel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The contacts, with one contact, for the tests: Robolectric has none. */
public class TestContacts extends ContentProvider {
    static final String NUMBER = "+15551234567";
    static final String NAME = "Nadia Karim";

    static void install() {
        // Registered under ContactsContract.AUTHORITY so that the PhoneLookup queries of
        // getContactName reach this provider.
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns follow the requested projection, so getString(0) reads the name.
        MatrixCursor cursor = new MatrixCursor(projection);
        // The last path segment is the number that getContactName appended, decoded again.
        if (uri.getLastPathSegment().equals(NUMBER))
            cursor.addRow(new Object[]{NAME});
        // For any other number the cursor is empty, so moveToFirst fails and the caller falls back
        // to the number.
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
