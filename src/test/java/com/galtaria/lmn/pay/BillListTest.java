/*
 * Checks the bill list screen against the local gateway. billList starts ListOrderRechargeActivity
 * with the extras an outside caller sends, packing the partner code and account into sendData. The
 * partner and account pair decides whether the gateway answers with several bills, none or one. A
 * single bill sends the screen straight on to ItemOrderRechargeActivity; that screen's payment
 * result is then fed back, and the saved record is read through SDMPayManager.
 */
package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.waitFor;
import static com.galtaria.lmn.pay.GatewayRule.waitForDialog;
import static com.galtaria.lmn.pay.GatewayRule.waitForPayment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bill list an outside caller starts, and the order of one bill from it. */
@RunWith(RobolectricTestRunner.class)
public class BillListTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	private static ListOrderRechargeActivity billList(String compc, String account) {
		// sendData is a list of KEY=value pairs, each ended by ^.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListOrderRechargeActivity.class)
				.putExtra("productno", "13820000000").putExtra("location", "20").putExtra("BUSITYPE", "001")
				.putExtra("addressUrl", "https://client.payservice.example/MEPF_INF2/httppost")
				.putExtra("addressMethod", "querybilllist").putExtra("sendData", "ACCOUNTNO=" + account + "^COMPC=" + compc + "^");
		return Robolectric.buildActivity(ListOrderRechargeActivity.class, intent).setup().get();
	}

	@Test
	public void billListShowsEachBillOrSaysThereIsNone() throws Exception {
		ListOrderRechargeActivity several = billList("SZWATER", "5001001");
		ListView list = several.findViewById(R.id.partner_list);
		// The list is filled only after the gateway reply arrives, so the test polls instead of
		// asserting right after setup.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, Object> first = (Map<String, Object>) list.getAdapter().getItem(0);
		assertEquals("周八", first.get("CUSTOMERNAME"));
		assertEquals("20240901", first.get("BILLNO"));

		// This second screen is checked only through the no-bill dialog it shows.
		billList("BJWATER", "1001002");
		waitForDialog("无账单");
	}

	@Test
	public void singleBillOpensAtOnceAndItsPaidOrderIsRecorded() throws Exception {
		ListOrderRechargeActivity single = billList("GZWATER", "4001001");
		// With exactly one bill, the list screen finishes itself and starts the item screen; next
		// builds that screen from the started intent.
		waitFor(single::isFinishing);
		ItemOrderRechargeActivity item = GatewayRule.next(single, ItemOrderRechargeActivity.class);
		LinearLayout body = item.findViewById(R.id.partner_list_body1);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < body.getChildCount(); i++) {
			lines.add(((TextView) body.getChildAt(i)).getText().toString());
		}
		assertTrue(lines.toString(), lines.contains("户名:陈七") && lines.contains("账期:20241101")
				&& lines.contains("缴费金额:33.30元") && lines.contains("确认缴费"));

		View pay = body.findViewWithTag("SUBMIT");
		pay.performClick();
		Intent payment = waitForPayment(item);
		assertEquals("GZWATER", payment.getStringExtra("PARTNERID"));
		// The amount reaches the payment intent in hundredths: 33.30 becomes 3330.
		assertEquals("3330", payment.getStringExtra("TXNAMOUNT"));
		// The payment result is delivered the way the system would deliver it; the success dialog
		// and the saved record follow from it.
		shadowOf(item).receiveResult(payment, 0, new Intent());
		waitForDialog("缴费成功!");
		// Records are looked up by the business type 001 from billList. The bill's period,
		// 20241101, is stored in the address column.
		List<SDMPay> saved = new SDMPayManager(item).getSDMRecordByType("001");
		assertEquals(1, saved.size());
		assertEquals("33.30", saved.get(0).money);
		assertEquals("20241101", saved.get(0).address);
	}
}
