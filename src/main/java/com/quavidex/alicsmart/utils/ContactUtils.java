package com.quavidex.alicsmart.utils;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.ContactInfo;

import java.util.ArrayList;

/**
 * The phone book held in memory, one entry per number.
 */
public class ContactUtils {

    private static ContactUtils mInstance;
    private ArrayList<ContactInfo> contactInfos = new ArrayList<>();

    public static synchronized ContactUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ContactUtils();
        }
        return mInstance;
    }

    /**
     * Returns the live reference. After a reload, callers keep the list they already fetched.
     */
    public ArrayList<ContactInfo> getContactInfos() {
        return contactInfos;
    }

    /**
     * Reloads every number from the contacts provider (needs READ_CONTACTS). The list is
     * replaced, not refilled, so a search still holding the old one is not disturbed.
     */
    public void SearchAllContact() {
        ArrayList<ContactInfo> list = new ArrayList<>();
        Cursor cursor = CSmartApplication.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor still replaces the list, leaving it empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order. A contact with several numbers
                // yields several entries.
                list.add(new ContactInfo(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        contactInfos = list;
    }
}
