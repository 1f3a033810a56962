/*
 * Keeps one SQLite file with a single table of auto-numbered rows that each hold a non-null name.
 * It also offers generic helpers to read, test, insert, update and delete rows, where the caller
 * passes the table name. Each helper gets its handle from getWritableDatabase, which on first use
 * makes SQLiteOpenHelper run onCreate for a new file. When the stored version is lower than
 * DATABASE_VERSION, it runs onUpgrade instead.
 */
package com.galtaria.lmn.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "BestpayPay.db";

    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on the next open, which drops and
     * recreates the table.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_TABLE1 = "name_table";

    /**
     * The if-not-exists clause makes this statement do nothing when the file already holds the
     * table.
     */
    private final String CREATE_TABLE1 = "create table if not exists "
            + DATABASE_TABLE1 + "("
            + BaseColumns._ID + " integer primary key autoincrement,"
            + "name" + " text not null"
            + ")";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped with all its rows before onCreate rebuilds it, so an upgrade starts
        // from an empty table rather than carrying rows over.
        String sql1 = "drop table if exists  " + DATABASE_TABLE1;
        db.execSQL(sql1);
        onCreate(db);
    }


    @Override

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    // 读取整张表
    public Cursor query(String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        // All null arguments select every row and column of the named table; the returned cursor
        // stays open and the caller must close it.
        Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, null);

        return cursor;

    }

    // 按id查找记录是否存在
    public boolean query(int Id,String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE, null, BaseColumns._ID + " = '" + Id + "'", null, null, null, null);
        boolean flag = false;
        // The result only records whether moveToFirst found a row with that _id, and the cursor is
        // closed on both branches before returning.
        if (cursor.moveToFirst()) {
            cursor.close();
            flag = true;
        } else {
            cursor.close();
            flag = false;
        }
        return flag;
    }

    // 按id删除
    public void delete(long id,String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DATABASE_TABLE, BaseColumns._ID + " = '" + id + "'", null);
    }

    // 删除全部
    public void delete(String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row but keeps the table itself.
        db.delete(DATABASE_TABLE, null, null);
    }

    // 插入
    public Long insert(ContentValues values, String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted;
        // the value is boxed into the Long result.
        long ID = db.insert(DATABASE_TABLE, null, values);
        System.out.println("获得的ID" + "是：" + ID);
        return ID;
    }

    // 更新
    public void update(int appId, ContentValues values, String DATABASE_TABLE) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches the row by _id and overwrites only the columns present in values.
        db.update(DATABASE_TABLE, values, BaseColumns._ID + " = '" + appId + "'", null);
    }


}
