/*
 * Stores, lists and deletes payment records through the ContentResolver at SDMPay.CONTENT_URI,
 * mapping SDMPay fields to the column names that class defines. The manager holds only the
 * Context, so the provider behind that URI decides where the rows are kept. Every method is
 * synchronized on the manager instance.
 */
package com.galtaria.lmn.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SDMPayManager {

	private Context ctx;
	public SDMPayManager(Context ctx) {
		this.ctx=ctx;
	}
	/**
	 * 向数据库中插入一条新记录
	 * 
	 * @param record 要插入的支付记录
	 * @return 插入成功返回true
	 */
	public synchronized boolean insertSDMRecord(SDMPay record) {
		ContentValues values = new ContentValues();
		values.put(SDMPay.SDM_TYPE, record.type);
		values.put(SDMPay.SDM_TIME, record.time);
		values.put(SDMPay.SDM_MONEY, record.money);
		values.put(SDMPay.SDM_ADDRESS, record.address);
		// A null Uri returned by the provider is reported as false.
		Uri uri=ctx.getContentResolver().insert(SDMPay.CONTENT_URI, values);
		return (uri != null);
	}

	/**
	 * 根据类型获取支付记录，类型为"000"时返回全部记录
	 */
	public synchronized List<SDMPay> getSDMRecordByType(String type) {
		// 自己定义一个List类型的ArrayList对象并创建
		ArrayList<SDMPay> ret = new ArrayList<SDMPay>();
		// Asks the provider for every row with no selection and no sort order, then filters by
		// type in Java.
		Cursor c=ctx.getContentResolver().query(SDMPay.CONTENT_URI, null, null, null, null);
		if (c.moveToFirst()) {
			int numRows = c.getCount();
			// For each row, type 000 keeps the row, while any other value keeps it only when the
			// type column is exactly equal; for example 001 skips rows of type 002.
			for (int i = 0; i < numRows; ++i) {
				//select all the record
				if (type.equals("000")) {
					// The _id column is not read, so every returned record has id 0.
					SDMPay record = new SDMPay(c.getString(c.getColumnIndex(SDMPay.SDM_TYPE)),
							c.getString(c.getColumnIndex(SDMPay.SDM_TIME)),
							c.getString(c.getColumnIndex(SDMPay.SDM_MONEY)),
							c.getString(c.getColumnIndex(SDMPay.SDM_ADDRESS)));
							ret.add(record);
				}else if (c.getString(c.getColumnIndex(SDMPay.SDM_TYPE)).equals(type)) {
					SDMPay record = new SDMPay(c.getString(c.getColumnIndex(SDMPay.SDM_TYPE)),
							c.getString(c.getColumnIndex(SDMPay.SDM_TIME)),
							c.getString(c.getColumnIndex(SDMPay.SDM_MONEY)),
							c.getString(c.getColumnIndex(SDMPay.SDM_ADDRESS)));
							ret.add(record);
				}
				c.moveToNext();
			}
		}
		c.close();
		return ret;
	}

	/**
	 * 根据id删除一条记录
	 */
	public synchronized int deleteSDMRecordById(int id) {
		// Returns the number of rows the provider reports as deleted, which is 0 when no row has
		// that id.
		return ctx.getContentResolver().delete(SDMPay.CONTENT_URI,// 内容访问地址
				SDMPay._ID + " =" + id, // 表中字段名称_ID
				null);
	}

	/**
	 * 根据时间和类型删除记录
	 */
	public synchronized int deleteSDMRecordByTimeAndType(String time,String type) {
		// A row is deleted only when both its time and its type match; the result is the number of
		// rows deleted.
		return ctx.getContentResolver().delete(SDMPay.CONTENT_URI,// 内容访问地址
				SDMPay.SDM_TIME + " ='" + time + "'" + " AND "
				+ SDMPay.SDM_TYPE + "='"	+ type + "' ", null);
	}

}
