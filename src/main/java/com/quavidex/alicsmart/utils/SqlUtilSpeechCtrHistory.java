/*
 * Writes and reads spoken-command history rows in the speechctrhistory table, each holding a
 * request, a time and a response. Both methods use the shared DatabaseHelper's writable database,
 * and reads fetch rows by id one id at a time.
 */
package com.quavidex.alicsmart.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;
import com.quavidex.alicsmart.db.DatabaseHelper;

import java.util.ArrayList;

public class SqlUtilSpeechCtrHistory {
    public static void insertHistory(Context context, SpeechCtrHistoryEntity speechCtrHistoryEntity) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        // The single insert is committed only because setTransactionSuccessful runs before
        // endTransaction.
        mDB.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put("request", speechCtrHistoryEntity.getUserRequest());
        cv.put("time", speechCtrHistoryEntity.getTime());
        cv.put("response", speechCtrHistoryEntity.getUserResponse());
        mDB.insert("speechctrhistory", null, cv);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }


    public static ArrayList<SpeechCtrHistoryEntity> fromId(int from, int end, Context context) {
        DatabaseHelper oh = DatabaseHelper.getInstance(context);
        SQLiteDatabase mDB = oh.getWritableDatabase();
        ArrayList<SpeechCtrHistoryEntity> shoplist = new ArrayList<SpeechCtrHistoryEntity>();
        // 从 from 递减到 end，逐条按 id 查询
        for (int id = from; id >= end; id--) {
            Cursor cursor = mDB.rawQuery("select * from speechctrhistory where id = '" + id + "'", null);
            boolean isfirst = cursor.moveToFirst();
            while (isfirst) {
                String userRequest = cursor.getString(cursor.getColumnIndex("request"));
                String time = cursor.getString(cursor.getColumnIndex("time"));//日期
                String userResponse = cursor.getString(cursor.getColumnIndex("response"));

                // The arguments go in the order request, time, response, matching the column reads
                // above.
                SpeechCtrHistoryEntity allshoplist = new SpeechCtrHistoryEntity(userRequest, time, userResponse);
                shoplist.add(allshoplist);
                isfirst = cursor.moveToNext();
            }
            cursor.close();
        }
        return shoplist;
    }


}
