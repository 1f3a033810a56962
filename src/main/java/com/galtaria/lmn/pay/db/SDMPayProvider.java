/*
 * Keeps payment records in one SQLite table and serves them through the ContentProvider calls; the
 * uri argument of each call is ignored. onCreate only builds the helper. The database file and its
 * table are made on the first getReadableDatabase or getWritableDatabase call, and query, insert
 * and delete all share that one database.
 */
package com.galtaria.lmn.pay.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Payment records behind SDMPay.CONTENT_URI. They live in a database file of their own, because
 * BestpayPay.db is deleted whenever the city list is refreshed.
 */
public class SDMPayProvider extends ContentProvider {

	private static final String DATABASE_NAME = "SDMPay.db";
	private static final String TABLE = "pay";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs once, at schema version 1. Every record column is text, so money and time
				// keep exactly the string the caller stored.
				db.execSQL("create table " + TABLE + "(" + SDMPay._ID
						+ " integer primary key autoincrement," + SDMPay.SDM_TYPE + " text,"
						+ SDMPay.SDM_TIME + " text," + SDMPay.SDM_MONEY + " text,"
						+ SDMPay.SDM_ADDRESS + " text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// A null sortOrder falls back to SDMPay.DEFAULT_SORT_ORDER. No grouping or having clause
		// is applied.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder == null ? SDMPay.DEFAULT_SORT_ORDER : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and that becomes a null Uri. Otherwise the
		// row id is appended: id 7 gives CONTENT_URI/7.
		return id < 0 ? null : ContentUris.withAppendedId(SDMPay.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
