package com.chinatelecom.bestpaylite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's order check, which can't be had here. checkVersion hands the
 * order to the payment client (com.chinatelecom.bestpayclient's PaymentActivity) for result, as
 * ItemOrderRechargeActivity does; it never reports a payment itself, so an order stays unpaid
 * until the payment client answers the calling activity.
 */
public class BestPayLiteCheck {
	private Bundle order = new Bundle();
	private Activity activity;
	private int requestCode;

	public BestPayLiteCheck(String partnerId, String partnerName, String supplyOrgCode1,
			String supplyOrgCode2, String supplyOrgCode3, String supplyOrgCode4, String productNo,
			String partnerOrderId, String orderId, String txnAmount, String rating,
			String goodsName, String goodsCount, String sig, Activity activity, int requestCode,
			int mode) {
		order.putString("PARTNERID", partnerId);
		order.putString("PARTNERNAME", partnerName);
		order.putString("SUPPLYORGCODE1", supplyOrgCode1);
		order.putString("SUPPLYORGCODE2", supplyOrgCode2);
		order.putString("SUPPLYORGCODE3", supplyOrgCode3);
		order.putString("SUPPLYORGCODE4", supplyOrgCode4);
		order.putString("PRODUCTNO", productNo);
		order.putString("PARTNERORDERID", partnerOrderId);
		order.putString("ORDERID", orderId);
		order.putString("TXNAMOUNT", txnAmount);
		order.putString("RATING", rating);
		order.putString("GOODSNAME", goodsName);
		order.putString("GOODSCOUNT", goodsCount);
		order.putString("SIG", sig);
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void checkVersion() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
				"com.chinatelecom.bestpayclient.PaymentActivity"));
		intent.putExtras(order);
		activity.startActivityForResult(intent, requestCode);
	}
}
