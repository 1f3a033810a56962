/*
 * Defines the content URI, column names and default sort order for payment records. It also
 * defines a plain record holding type, time, money and address strings, plus an id that the
 * constructor does not set.
 */
package com.galtaria.lmn.pay.db;

import android.net.Uri;

/**
 * 支付记录的数据模型
 * 
 */
public class SDMPay {

	/**
	 * authorities
	 */
	public static final String AUTHORITIES = "com.galtaria.lmn.pay";

	/**
	 * 内容访问地址
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES
			+ "/pay");

	/**
	 * _id DESC returns the rows with the highest ids first whenever a query asks for this order.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id DESC";// 默认的排序。从大到小，而不是从小到大

	// 自增长的ID
	public static final String _ID = "_id";
	// 类型
	public static final String SDM_TYPE = "sdm_type";
	// 时间
	public static final String SDM_TIME = "sdm_time";
	// 金额
	public static final String SDM_MONEY = "sdm_money";
	// 地址
	public static final String SDM_ADDRESS = "sdm_address";
	
	/**
	 * The constructor leaves this at 0.
	 */
	public int id;
	public String type;
	public String time;
	public String money;
	public String address;
	
	public SDMPay(String type,String time,String money,String address){
		this.type=type;
		this.time=time;
		this.money=money;
		this.address=address;
	}
}
