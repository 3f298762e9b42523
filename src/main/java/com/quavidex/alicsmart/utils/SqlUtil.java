/*
 * Stores, lists and deletes search tags in the searchhistory table, and looks up phone numbers in
 * the device contacts. Every history method fetches the shared DatabaseHelper instance and its
 * writable database on each call, so callers need no setup or call order. The contact lookups take
 * the ContentResolver from the CSmartApplication instance rather than from a passed Context. They
 * return an empty string when nothing matches.
 */
package com.quavidex.alicsmart.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.util.Log;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.db.DatabaseHelper;

import java.util.ArrayList;

public class SqlUtil {


    public static void insertHistory(Context context, String tag) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        // The existence check keeps each tag stored at most once, so inserting a tag that is
        // already present leaves the table unchanged.
        Cursor c = mDB.rawQuery("select * from searchhistory where tag = ?", new String[]{tag});
        boolean isexist = c.moveToFirst();
        //如果存在，就不再存储；不存在，插入数据库
        if (!isexist) {
            ContentValues cv = new ContentValues();
            cv.put("tag", tag);
            mDB.insert("searchhistory", null, cv);
        }
        c.close();
    }

    public static void deleteHistory(Context context) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        // A null where clause and null arguments remove every row, not just one tag.
        mDB.delete("searchhistory", null, null);
    }

    public static boolean findHistory(Context context, String tag) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        Cursor c = mDB.rawQuery("select * from searchhistory where tag=?", new String[]{tag});
        // On a fresh cursor moveToNext lands on the first row, so this is true exactly when at
        // least one row has this tag.
        boolean isexist = c.moveToNext();
        c.close();
        return isexist;
    }

    public static void deleteHistoryOne(Context context, String tag) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        mDB.execSQL("delete from searchhistory where tag=?", new Object[]{tag});
    }

    /**
     * 输出历史数据
     */
    public static ArrayList<String> queryHistory(Context context, ArrayList<String> taglist) {
        // The caller's list is emptied and refilled in place, and the same object is returned.
        taglist.clear();
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        mDB.beginTransaction();
        // Ordering by id descending puts the most recently inserted tag first; for example, ids 1,
        // 2, 3 yield their tags in the order 3, 2, 1.
        Cursor c = mDB.rawQuery("select * from searchhistory order by id desc", null);//顺序
        boolean isexist = c.moveToFirst();
        while (isexist) {
            String tag = c.getString(c.getColumnIndex("tag"));
            taglist.add(tag);
            isexist = c.moveToNext();
        }
        c.close();
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        return taglist;
    }


    /**
     * 通过名字查找电话号码
     *
     * @return 电话号码
     */
    public static String getPhoneNumber(String name) {
        // Stays empty when the resolver is null, when the query returns no cursor, or when no
        // contact has this exact display name.
        String phoneNumber = "";
        // 得到ContentResolver对象
        ContentResolver cr = CSmartApplication.getInstance().getApplicationContext().getContentResolver();
        if (cr != null) {
            // 取得电话本中开始一项的光标
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?",
                    new String[]{name}, null);
            if (cursor != null && cursor.getCount() > 0) {
                boolean isFirst = cursor.moveToFirst();
                if (isFirst) {
                    // When several numbers share the same name, only the first row's number is
                    // returned.
                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            }
            // an empty cursor is closed too
            if (cursor != null) {
                cursor.close();
            }
            Log.e("getPhoneNumber", "name=" + name);
        }
        return phoneNumber;

    }

    public static String getPhoneNumberNew(String name) {
        String phoneNumber = "";
        // 得到ContentResolver对象
        ContentResolver cr = CSmartApplication.getInstance().getApplicationContext().getContentResolver();
        if (cr != null) {
            // 取得电话本中开始一项的光标
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {

                boolean isFirst = cursor.moveToFirst();
                while (isFirst) {
                    String name_sql = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    Log.e("phone", "name_sql: " + name_sql);
                    Log.e("phone", "name: " + name);
                    // This is a substring match, so searching "Li" matches a display name "Lisa".
                    // Because the loop keeps going, a later match overwrites an earlier one and
                    // the last matching row wins.
                    if (name_sql.contains(name)) {
                        phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Log.e("phone", "number: " + phoneNumber);
                    }
                    isFirst = cursor.moveToNext();
                }


            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNumber;

    }

}
