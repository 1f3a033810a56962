/*
 * Starts MainActivity with a signed intent against the local gateway and checks the area button,
 * the notice text and which business rows show. start and waitForArea poll until the area button
 * carries the expected name and at least one row is visible, so later checks see a loaded area.
 * The other tests cover a bad signature, picking a province then a city, the offer to switch to
 * the number's home area, and a gateway error.
 */
package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.waitFor;
import static com.galtaria.lmn.pay.GatewayRule.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void wrongSignatureShowsErrorAndItsButtonClosesTheScreen() throws Exception {
		// sign_code is replaced after signing, so the other fields are unchanged but no longer
		// match the sign.
		Intent intent = GatewayRule.signedStart("13807550000", "440300").putExtra("sign_code", "bm90IGEgc2lnbg==\n");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Dialog dialog = waitForDialog("数字签名错误！");
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Starts signed from the number and area, and waits until the area's businesses show. */
	static MainActivity start(String mobile, String cityCode, String areaName) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, GatewayRule.signedStart(mobile, cityCode))
				.setup().get();
		waitForArea(activity, areaName);
		return activity;
	}

	private static void waitForArea(MainActivity activity, String areaName) throws Exception {
		Button area = activity.findViewById(R.id.main_change_location);
		// Waiting for a visible row as well as the name keeps checks from running before the
		// area's businesses have loaded.
		waitFor(() -> areaName.equals(area.getText().toString()) && visible(activity).length() > 0);
	}

	/** Which business rows show, as 水, 电 and 气. */
	private static String visible(MainActivity activity) {
		// Gives, for example, 水电 when the water and electricity rows are visible and the gas row
		// is not.
		return (activity.findViewById(R.id.shui_recharge).getVisibility() == View.VISIBLE ? "水" : "")
				+ (activity.findViewById(R.id.dian_recharge).getVisibility() == View.VISIBLE ? "电" : "")
				+ (activity.findViewById(R.id.meiqi_recharge).getVisibility() == View.VISIBLE ? "气" : "");
	}

	@Test
	public void signedStartShowsTheAreaAndExactlyItsBusinesses() throws Exception {
		MainActivity activity = start("13807550000", "440300", "广东 深圳");
		assertEquals("缴费业务开放时间：每日06:00-23:00", ((TextView) activity.findViewById(R.id.main_msg)).getText().toString());
		assertEquals("水电", visible(activity));
		assertTrue(activity.findViewById(R.id.shui_recharge).isClickable());
	}

	@Test
	public void choosingAnotherProvinceAndCityReloadsTheBusinesses() throws Exception {
		MainActivity activity = start("13807550000", "440300", "广东 深圳");
		activity.findViewById(R.id.main_change_location).performClick();
		ShadowAlertDialog provinces = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "北京", "上海", "广东", "江苏" }, provinces.getItems());
		// Index 2 is 广东, the third province; choosing it opens that province's city list.
		provinces.clickOnItem(2);
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "广州", "深圳" }, cities.getItems());
		cities.clickOnItem(0);
		waitForArea(activity, "广东 广州");
		assertEquals("水气", visible(activity));
	}

	@Test
	public void numberFromAnotherAreaIsOfferedAndSwitchChangesToIt() throws Exception {
		// 13910000000 belongs to a different area than city code 440300, so once the area loads, a
		// prompt offers to switch.
		MainActivity activity = start("13910000000", "440300", "广东 深圳");
		Dialog prompt = waitForDialog("您的号码归属地为：北京市，是否切换为北京市？");
		prompt.findViewById(R.id.positiveButton).performClick();
		waitForArea(activity, "北京");
		assertEquals("水电气", visible(activity));
	}

	@Test
	public void gatewayErrorIsShownWithItsCodeAndClosesTheScreen() throws Exception {
		// The gateway rejects this number's format, and the dialog shows its message followed by
		// the error code in parentheses.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, GatewayRule.signedStart("12345", "440300"))
				.setup().get();
		waitForDialog("手机号码格式不正确(100001)").findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
