/*
 * Checks the pay-record screen against records written straight to the database with
 * SDMPayManager. Its spinner filters the list by type and rows show newest first. A long press
 * asks for confirmation, then deletes from both the list and the database, and a dialog left with
 * Back must not block the next one.
 */
package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.waitForDialog;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuerySDMPayRecordActivityTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/**
	 * Renders one adapter row and joins its type label, time, money and address with spaces, so a
	 * whole row can be compared as one string.
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.my_sdm_type)).getText() + " "
				+ ((TextView) row.findViewById(R.id.my_sdm_time)).getText() + " "
				+ ((TextView) row.findViewById(R.id.my_sdm_money)).getText() + " "
				+ ((TextView) row.findViewById(R.id.my_sdm_adress)).getText();
	}

	@Test
	public void recordsAreFilteredByTypeAndDeletedAfterALongPress() throws Exception {
		SDMPayManager manager = new SDMPayManager(RuntimeEnvironment.getApplication());
		// Two water records of type "001" and one of type "002" are inserted oldest first, while
		// the screen lists them newest first.
		manager.insertSDMRecord(new SDMPay("001", "2024-11-01 10:00", "12.84", "1001001"));
		manager.insertSDMRecord(new SDMPay("002", "2024-11-02 11:00", "100.00", "2001001"));
		manager.insertSDMRecord(new SDMPay("001", "2024-11-03 12:00", "20.00", "1001002"));

		MainActivity main = MainActivityTest.start("13910000000", "110000", "北京");
		main.findViewById(R.id.sdm_record_btn).performClick();
		QuerySDMPayRecordActivity records = GatewayRule.next(main, QuerySDMPayRecordActivity.class);
		ListView list = records.findViewById(R.id.smd_query_list);
		Spinner types = records.findViewById(R.id.sdm_pay_record_spinner);
		ShadowLooper.idleMainLooper();
		// Spinner position 0 lists every type.
		assertEquals(3, list.getAdapter().getCount());

		// Position 1 keeps only the water records, with the later one first.
		GatewayRule.choose(types, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("缴水费 2024-11-03 12:00 20.00 1001002", row(list, 0));
		// The delete hint shows while the list has rows.
		assertEquals(View.VISIBLE, records.findViewById(R.id.delete_note).getVisibility());

		// onItemLongClick is called directly with a row view; the dialog names that row's time and
		// type.
		records.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		waitForDialog("确定删除2024-11-03 12:00的缴水费记录吗？").findViewById(R.id.positiveButton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("缴水费 2024-11-01 10:00 12.84 1001001", row(list, 0));
		// The delete reaches the database: type "000" now counts the two records left.
		assertEquals(2, manager.getSDMRecordByType("000").size());

		// Position 3 matches no record, so the empty view shows.
		GatewayRule.choose(types, 3);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, records.findViewById(R.id.query_sdm_empty).getVisibility());

		// The host reports this selection before the row is laid out, without its view.
		types.setSelection(0);
		assertEquals(2, list.getAdapter().getCount());
		// A dialog left with the back key gives way to the next record's.
		records.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// Back closes this dialog without deleting; the next long press, on row 1 (the older water
		// record), must still open its own dialog.
		waitForDialog("确定删除2024-11-02 11:00的缴电费记录吗？").onBackPressed();
		records.onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		waitForDialog("确定删除2024-11-01 10:00的缴水费记录吗？").findViewById(R.id.positiveButton).performClick();
		// The electricity record is now the only one left.
		assertEquals("缴电费 2024-11-02 11:00 100.00 2001001", row(list, 0));
	}
}
