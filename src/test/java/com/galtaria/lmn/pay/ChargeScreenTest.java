/*
 * Exercises the three charge screens against the local gateway. start builds a screen and waits
 * until its partner button has text, the sign that the partner list has loaded. The tests cover
 * choosing a partner and a billing month and the sendData they produce. They also cover an area
 * with no partner of the screen's type, and a gas screen started without extras, which uses a
 * default number and area and last month.
 */
package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.galtaria.lmn.pay.view.CustomerDatePickerDialog;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The water, electricity and gas screens that outside callers start. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	private static <T extends Activity> T start(Class<T> screen, Intent intent, int partnerButton) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Button partner = activity.findViewById(partnerButton);
		// The text appears only once the partner lookup has finished, so this waits on the button
		// instead of a single idle.
		waitFor(() -> partner.getText().length() > 0);
		return activity;
	}

	private static Intent guangzhou(Class<?> screen) {
		// The screens turn LOCATION 20 into the area shown as 广东 广州, and into PROC=440000 and
		// CITYC=440100 in the order.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PRODUCTNO", "13820000000")
				.putExtra("LOCATION", "20");
	}

	@Test
	public void waterScreenOffersOnlyWaterPartnersAndOrdersTheChosenMonth() throws Exception {
		WaterChargeActivity water = start(WaterChargeActivity.class, guangzhou(WaterChargeActivity.class),
				R.id.water_partner_list);
		assertEquals("广东 广州", ((Button) water.findViewById(R.id.water_change_location)).getText().toString());
		Button partner = water.findViewById(R.id.water_partner_list);
		partner.performClick();
		ShadowAlertDialog partners = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "广州市自来水公司", "广州南沙水务公司" }, partners.getItems());
		// Index 1 is the second partner. Its name shows on the button and its code, NSWATER, goes
		// into the order.
		partners.clickOnItem(1);
		assertEquals("广州南沙水务公司", partner.getText().toString());

		Button month = water.findViewById(R.id.queryDate);
		month.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof CustomerDatePickerDialog);
		// Months count from 0, so 8 is September. 2024-09 becomes the text 2409, and the day is
		// dropped.
		picker.updateDate(2024, 8, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2409", month.getText().toString());

		((EditText) water.findViewById(R.id.accountNo)).setText("4001001");
		water.findViewById(R.id.water_order_record_btn).performClick();
		Intent order = shadowOf(water).getNextStartedActivity();
		assertEquals(OrderRechargeActivity.class.getName(), order.getComponent().getClassName());
		// Only the prefix is compared; the value after ID= is left unchecked.
		assertTrue(order.getStringExtra("sendData"), order.getStringExtra("sendData").startsWith(
				"FROMPAGE=1^PAGESIZE=5^QUERYTYPE=1^QUERYACCOUNTTYPE=0^ACCOUNTNO=4001001^COMPC=NSWATER^BUSITYPE=001"
						+ "^PRODUCTNO=13820000000^PROC=440000^CITYC=440100^TEXT2=2409^ID="));
		assertEquals("https://client.payservice.example/MEPF_INF2/httppost", order.getStringExtra("addressUrl"));
		assertEquals("queryrecharge", order.getStringExtra("addressMethod"));
	}

	@Test
	public void areaWithoutAPartnerOfTheTypeDisablesOrderingUntilAnotherAreaIsChosen() throws Exception {
		ElectricityChargeActivity power = start(ElectricityChargeActivity.class,
				guangzhou(ElectricityChargeActivity.class), R.id.electricity_partner_list);
		Button partner = power.findViewById(R.id.electricity_partner_list);
		// This area has no electricity partner, so the button shows a notice, and both it and the
		// order button are disabled.
		assertEquals("您选择地区暂无可用的供应商", partner.getText().toString());
		assertFalse(partner.isEnabled());
		assertFalse(power.findViewById(R.id.electricity_order_record_btn).isEnabled());

		power.findViewById(R.id.electricity_change_location).performClick();
		// Item 0 of the area list is 北京. Choosing it reloads the partners, and the wait holds
		// until the button is enabled again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> partner.isEnabled());
		assertEquals("北京", ((Button) power.findViewById(R.id.electricity_change_location)).getText().toString());
		assertEquals("国网北京市电力公司", partner.getText().toString());
		assertTrue(power.findViewById(R.id.electricity_order_record_btn).isEnabled());
	}

	@Test
	public void gasScreenStartedWithoutExtrasOrdersLastMonthAndSwitchesToWater() throws Exception {
		GapsChargeActivity gas = start(GapsChargeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GapsChargeActivity.class), R.id.gaps_partner_list);
		assertEquals("北京燃气集团", ((Button) gas.findViewById(R.id.gaps_partner_list)).getText().toString());
		((EditText) gas.findViewById(R.id.accountNo)).setText("3001001");
		gas.findViewById(R.id.gaps_order_record_btn).performClick();
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// This is the two-digit year, then the previous month as a two-digit number counted from
		// 1. Calendar.MONTH counts from 0, hence the +1, and add rolls the year back when run in
		// January.
		String yymm = String.format("%02d%02d", lastMonth.get(Calendar.YEAR) % 100, lastMonth.get(Calendar.MONTH) + 1);
		String sendData = shadowOf(gas).getNextStartedActivity().getStringExtra("sendData");
		// With no extras, the gas screen uses the number 13000000000 and the area whose PROC and
		// CITYC are both 110000.
		assertTrue(sendData, sendData.contains("^COMPC=BJGAS^BUSITYPE=003^PRODUCTNO=13000000000^PROC=110000^CITYC=110000"
				+ "^TEXT2=" + yymm + "^"));

		// The water link starts the water screen and finishes the gas screen, so the two screens
		// do not stack.
		gas.findViewById(R.id.recharge_shui_in_gap).performClick();
		assertEquals(WaterChargeActivity.class.getName(),
				shadowOf(gas).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gas.isFinishing());
	}
}
