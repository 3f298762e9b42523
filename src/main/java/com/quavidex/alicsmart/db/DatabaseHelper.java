/*
 * Process-wide SQLiteOpenHelper singleton for csmart.db. getInstance stores the application
 * context, so the helper never keeps an Activity. onCreate builds both tables the first time the
 * database is opened.
 */
package com.quavidex.alicsmart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: search history (newest has the highest id) and speech history, whose ids
 * run 1..N in insert order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "csmart.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade, which is empty.
     */
    private static final int DB_VERSION = 1;
    private static DatabaseHelper mInstance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still create just one helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table searchhistory (id integer primary key autoincrement, tag text)");
        // Each speech entry stores request, response and time, all as text.
        db.execSQL("create table speechctrhistory (id integer primary key autoincrement, request text, "
                + "time text, response text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
