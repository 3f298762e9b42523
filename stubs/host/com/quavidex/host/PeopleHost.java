// Stand-in for the phone's people and place: the contacts provider (names with their numbers, some sounding alike,
// a dozen sharing one surname) and the last location fix, in Hangzhou by Wulin Square, with the city in its extras.
package com.quavidex.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class PeopleHost {

    /** Name and number of each contact. */
    public static final String[][] CONTACTS = {
            {"张伟", "13800000001"}, {"章薇", "13800000002"}, {"陈晨", "13900000003"}, {"李娜", "13700000004"},
            {"刘玲", "13700000005"},
            {"王芳", "13600000101"}, {"王磊", "13600000102"}, {"王静", "13600000103"}, {"王强", "13600000104"},
            {"王丽", "13600000105"}, {"王勇", "13600000106"}, {"王艳", "13600000107"}, {"王军", "13600000108"},
            {"王杰", "13600000109"}, {"王涛", "13600000110"}, {"王敏", "13600000111"}, {"王刚", "13600000112"},
    };

    public static final double LATITUDE = 30.2741;
    public static final double LONGITUDE = 120.1631;

    public static void setUp(Application app) {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        Bundle extras = new Bundle();
        extras.putString("city", "杭州市");
        fix.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Answers any query with one row per contact, in the columns asked for (display name, number). */
    public static class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
                }
                cursor.addRow(row);
            }
            return cursor;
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
}
