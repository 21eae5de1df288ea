/*
 * Names the database file and its version, defines the one order table and its column names, and
 * creates that table the first time the database is opened.
 */
package com.CytaVio.utils.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "okGame";
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "orderReport";
    /**
     * Column names shared with DBManager, used both to fill ContentValues and to find cursor
     * columns.
     */
    public static String USER_CODE = "userCode";
    public static String ORDER_ID = "orderId";
    public static String DATE_STR = "dateStr";
    public static String ENCRYPT_TOKEN = "encryptToken";


    /**
     * _id is an INTEGER PRIMARY KEY, which SQLite fills in itself, and the four data columns are
     * char(50). SQLite does not enforce that length.
     */
    private static String CREATE_TABLE_IF_EXISTS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id" + "  INTEGER PRIMARY KEY ," + USER_CODE
            + " char(50) ," + ORDER_ID + " char(50) ,"
            + DATE_STR + " char(50) ,"
            + ENCRYPT_TOKEN + " char(50) )";

    public SQLiteDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /*
     * 建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_IF_EXISTS);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With DB_VERSION at 1, this is called only after the version is raised, and even then it
     * leaves the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
