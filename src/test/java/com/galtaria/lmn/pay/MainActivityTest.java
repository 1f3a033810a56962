package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.waitFor;
import static com.galtaria.lmn.pay.GatewayRule.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void wrongSignatureShowsErrorAndItsButtonClosesTheScreen() throws Exception {
		Intent intent = GatewayRule.signedStart("13807550000", "440300").putExtra("sign_code", "bm90IGEgc2lnbg==\n");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Dialog dialog = waitForDialog("数字签名错误！");
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signedStartShowsTheAreaAndItsBusinesses() throws Exception {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, GatewayRule.signedStart("13807550000", "440300")).setup();
		MainActivity activity = controller.get();
		Button area = activity.findViewById(R.id.main_change_location);
		waitFor(() -> area.getText().length() > 0 && activity.findViewById(R.id.shui_recharge).isClickable());
		assertEquals("广东 深圳", area.getText().toString());
		assertEquals("缴费业务开放时间：每日06:00-23:00", ((TextView) activity.findViewById(R.id.main_msg)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shui_recharge).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dian_recharge).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.meiqi_recharge).getVisibility());
	}
}
