/*
 * Drives the pay flow end to end under Robolectric. A business button on the main screen leads to
 * the partner list, then its query form, the bill form and the payment client. A result sent back
 * to the bill screen then decides whether a pay record is saved. Forms are built from the replies
 * the GatewayRule serves, and a test can replace a reply with replyWith before opening a form.
 * Views that forms create are reached by tags: numbers for fields and "SUBMIT" for the button.
 * Each step waits for its view, because a form arrives after its activity has started.
 */
package com.galtaria.lmn.pay;

import static com.galtaria.lmn.pay.GatewayRule.choose;
import static com.galtaria.lmn.pay.GatewayRule.next;
import static com.galtaria.lmn.pay.GatewayRule.waitFor;
import static com.galtaria.lmn.pay.GatewayRule.waitForDialog;
import static com.galtaria.lmn.pay.GatewayRule.waitForPayment;
import static com.galtaria.lmn.pay.GatewayRule.waitForTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** From a business button through the query and bill forms to the payment client and the record. */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own rule.
	 */
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/**
	 * Reads the saved pay records of one type from the app's database. Type "000" gives every
	 * type, as QuerySDMPayRecordActivityTest shows when it counts the two records left, of types
	 * "001" and "002".
	 */
	private static List<SDMPay> records(String type) {
		return new SDMPayManager(RuntimeEnvironment.getApplication()).getSDMRecordByType(type);
	}

	/** The bill screen as the query form starts it, once its form has arrived. */
	private static OrderRechargeActivity billScreen(String busiType, String sendData) throws Exception {
		// These are the extras the query form sends. sendData is the form's fields as NAME=value
		// pairs, each closed by '^'. addressUrl and addressMethod name the gateway call that
		// fetches the bill form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderRechargeActivity.class)
				.putExtra("productno", "13910000000").putExtra("location", "110000").putExtra("BUSITYPE", busiType)
				.putExtra("sendData", sendData).putExtra("addressUrl", "https://client.payservice.example/MEPF_INF2/httppost")
				.putExtra("addressMethod", "queryrecharge");
		// setup() takes the activity through create, start and resume. The form's views exist only
		// once the reply has been handled, hence the wait for the SUBMIT button.
		OrderRechargeActivity activity = Robolectric.buildActivity(OrderRechargeActivity.class, intent).setup().get();
		waitForTag(activity, "SUBMIT");
		return activity;
	}

	/** A select of two options, then one of a single option. */
	private static final String TWO_SELECTS = "<SELECT NAME=\"USERTYPE\"><OPTION VALUE=\"01\">居民用户</OPTION>"
			+ "<OPTION VALUE=\"02\">非居民用户</OPTION></SELECT><SELECT NAME=\"AREA\"><OPTION VALUE=\"09\">城区</OPTION></SELECT>";

	/**
	 * True if a custom toast whose toast_text1 view holds this text has been shown. Plain toasts
	 * without that view never match.
	 */
	private static boolean toasted(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toast_text1);
	}

	@Test
	public void paidBillFromTheWaterButtonIsRecorded() throws Exception {
		// Starts the main screen for a phone number, city code and area label; the water row then
		// opens the partner list.
		MainActivity main = MainActivityTest.start("13910000000", "110000", "北京");
		main.findViewById(R.id.shui_recharge).performClick();
		PartnerListActivity partners = next(main, PartnerListActivity.class);
		// The partner list is already finishing once it has started the query form, so leaving the
		// query form returns past it.
		assertTrue(partners.isFinishing());
		QueryMsgActivity query = next(partners, QueryMsgActivity.class);
		// Tag 101 is the account number input, the query form's first text field; waitForTag
		// returns it once the form has been built.
		EditText account = waitForTag(query, 101);
		assertEquals("北京市自来水集团", ((TextView) query.findViewById(R.id.select_partner_title)).getText().toString());
		account.setText("1001001");
		query.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		OrderRechargeActivity order = next(query, OrderRechargeActivity.class);
		// Submitting the bill form as loaded pays the bills checked by default. For account
		// 1001001 that is the first bill, 12.84, sent as TXNAMOUNT 1284 in fen.
		waitForTag(order, "SUBMIT").performClick();
		// The intent started for the payment client carries the order fields, such as PARTNERID
		// and TXNAMOUNT, as extras.
		Intent payment = waitForPayment(order);
		assertEquals("BJWATER", payment.getStringExtra("PARTNERID"));
		assertEquals("1101111111111", payment.getStringExtra("SUPPLYORGCODE4"));
		assertEquals("1284", payment.getStringExtra("TXNAMOUNT"));
		// Nothing is saved while the payment has only been started; the record waits for the
		// client's result.
		assertTrue(records("000").isEmpty());

		// Result code 0 is taken as paid. The bill screen then saves one record of type "001",
		// with the account number as its address, and closes itself.
		shadowOf(order).receiveResult(payment, 0, new Intent());
		List<SDMPay> saved = records("001");
		assertEquals(1, saved.size());
		assertEquals("32.84", saved.get(0).money);
		assertEquals("1001001", saved.get(0).address);
		assertTrue(order.isFinishing());
	}

	@Test
	public void partnerListWithNoSupplierNamesTheButtonsBusinessTypeAndCloses() throws Exception {
		MainActivity main = MainActivityTest.start("13910000000", "110000", "北京");
		main.findViewById(R.id.dian_recharge).performClick();
		// The intent the electricity button started is taken, and its LIST extra is replaced with
		// an empty list, so the partner list is built as if no supplier were known.
		Intent start = shadowOf(main).getNextStartedActivity().putStringArrayListExtra("LIST", new ArrayList<String>());
		PartnerListActivity partners = Robolectric.buildActivity(PartnerListActivity.class, start).setup().get();
		// The dialog says the chosen area has no electricity supplier; its positive button closes
		// the list as well.
		waitForDialog("您选择地区暂无可缴电费的供应商").findViewById(R.id.positiveButton).performClick();
		assertTrue(partners.isFinishing());
	}

	@Test
	public void severalPartnersAreListedAndTheTappedOneIsQueried() throws Exception {
		// A city code with two water partners. The adapter holds one row per partner, and the
		// second row's name is the one queried.
		MainActivity main = MainActivityTest.start("13820000000", "440100", "广东 广州");
		main.findViewById(R.id.shui_recharge).performClick();
		PartnerListActivity partners = next(main, PartnerListActivity.class);
		ListView list = partners.findViewById(R.id.partner_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("广州南沙水务公司", ((TextView) second.findViewById(R.id.partner_name)).getText().toString());
		// Position 1 stands for a tap on the second row; the query form's title then carries that
		// partner's name.
		list.performItemClick(second, 1, 1);
		QueryMsgActivity query = next(partners, QueryMsgActivity.class);
		waitForTag(query, "SUBMIT");
		assertEquals("广州南沙水务公司", ((TextView) query.findViewById(R.id.select_partner_title)).getText().toString());
	}

	@Test
	public void unpaidAnswerSavesNoRecord() throws Exception {
		// sendData is exactly what queryFormChecksItsFieldsSendsCodesAndRemembersTheAccount sees
		// the query form build for account 3001001.
		OrderRechargeActivity order = billScreen("003",
				"ACCOUNTNO=3001001^USERTYPE=01^COMPC=BJGAS^BUSITYPE=003^CITYC=110000^PRODUCTNO=13910000000^");
		waitForTag(order, "SUBMIT").performClick();
		Intent payment = waitForPayment(order);
		// This account's payable amount, 57.20, goes out as 5720 fen.
		assertEquals("5720", payment.getStringExtra("TXNAMOUNT"));
		// Result code 1 is not taken as paid, so no record of any type appears.
		shadowOf(order).receiveResult(payment, 1, new Intent());
		assertTrue(records("000").isEmpty());
	}

	@Test
	public void queryFormChecksItsFieldsSendsCodesAndRemembersTheAccount() throws Exception {
		// GatewayRule.queryForm opens the query form for partner BJGAS and business "003".
		QueryMsgActivity query = GatewayRule.queryForm("BJGAS", "003");
		EditText account = waitForTag(query, 101);
		// An empty account field is refused with a prompt to enter query data.
		query.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		assertTrue(toasted("请输入查询数据"));
		// A '^' is refused because sendData closes each NAME=value pair with '^', so such a value
		// would split into a false field.
		account.setText("30^01");
		query.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		assertTrue(toasted("查询数据不能输入'^'符号"));
		// Neither refusal starts the bill screen.
		assertNull(shadowOf(query).getNextStartedActivity());

		account.setText("3001001");
		query.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		Intent started = shadowOf(query).getNextStartedActivity();
		// Fields go in form order: the account, then the selected USERTYPE option, then the hidden
		// partner, business, city and phone fields.
		assertEquals("ACCOUNTNO=3001001^USERTYPE=01^COMPC=BJGAS^BUSITYPE=003^CITYC=110000^PRODUCTNO=13910000000^",
				started.getStringExtra("sendData"));
		assertEquals("queryrecharge", started.getStringExtra("addressMethod"));
		// addressUrl and addressMethod come from the form's ACTION and METHOD, which point back at
		// the local gateway.
		assertTrue(started.getStringExtra("addressUrl").startsWith("http://127.0.0.1:"));

		// A second query form for the same partner opens with the account sent before, so the
		// account is kept between forms.
		EditText again = waitForTag(GatewayRule.queryForm("BJGAS", "003"), 101);
		assertEquals("3001001", again.getText().toString());
	}

	@Test
	public void queryFormWithAPasswordAndTwoSelectsButNoHiddenField() throws Exception {
		// A custom reply with a password input and two selects but no hidden fields, so sendData
		// carries only what the user sees.
		gateway.replyWith(GatewayRule.form("<HTML><TITLE>北京市自来水集团</TITLE><TEXT>请输入户号：</TEXT>"
				+ "<FORM ACTION=\"http://127.0.0.1/\" METHOD=\"queryrecharge\"><INPUT TYPE=\"TEXT\" NAME=\"ACCOUNTNO\" VALUE=\"\"/>"
				+ "<INPUT TYPE=\"PASSWORD\" NAME=\"PASSWORD\" VALUE=\"\"/>" + TWO_SELECTS
				+ "<INPUT TYPE=\"SUBMIT\" NAME=\"QUERY\" VALUE=\"查询\"/></FORM></HTML>"));
		QueryMsgActivity query = GatewayRule.queryForm("BJWATER", "001");
		// Tag 102 is the second input. A PASSWORD input gets a masking transformation.
		EditText password = waitForTag(query, 102);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Tag 202 is the second select, AREA. It must hold its own single option, not the two
		// options of USERTYPE.
		assertEquals(1, ((Spinner) waitForTag(query, 202)).getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		((EditText) waitForTag(query, 101)).setText("1001001");
		password.setText("654321");
		query.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		// Each select sends its first option. With no hidden fields, nothing follows the two
		// selects.
		assertEquals("ACCOUNTNO=1001001^PASSWORD=654321^USERTYPE=01^AREA=09^",
				shadowOf(query).getNextStartedActivity().getStringExtra("sendData"));
		// Unlike the account, the password must not be remembered: no value in the default
		// preferences equals it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(query).getAll().containsValue("654321"));
	}

	@Test
	public void billFormTotalsToTheFenAndGivesEachSelectItsOwnOptions() throws Exception {
		// A bill form with one bill: 0.29 owed, 0.00 late fee, and MONEY of 29 fen, followed by
		// the two selects.
		gateway.replyWith(GatewayRule.form("<HTML><TITLE>北京市自来水集团</TITLE><TEXT>户名：张三</TEXT>"
				+ "<FORM ACTION=\"http://127.0.0.1/\" METHOD=\"placeorder\"><INPUT TYPE=\"HIDDEN\" NAME=\"MONEY\" VALUE=\"29\"/>"
				+ "<INPUT TYPE=\"CHECKBOX\" name=\"BILLNO\" value=\"20241101\">20241101欠费：0.29元滞纳金：0.00元</INPUT>"
				+ "<TEXT>账单欠费金额：</TEXT>" + TWO_SELECTS
				+ "<INPUT TYPE=\"SUBMIT\" NAME=\"PAY\" VALUE=\"缴费\"/></FORM></HTML>"));
		OrderRechargeActivity order = billScreen("001", "ACCOUNTNO=1001003^COMPC=BJWATER^BUSITYPE=001^CITYC=110000^");
		// Tag 130910 is the total label. 0.29 has no exact binary double, so a total summed in
		// floating point and cut to the fen could read 0.28.
		assertEquals("总欠费金额：0.29元", ((TextView) waitForTag(order, 130910)).getText().toString());
		// Tag 402 is the second select. Its single option shows it was not filled with the first
		// select's two.
		assertEquals(1, ((Spinner) waitForTag(order, 402)).getAdapter().getCount());
	}

	@Test
	public void billTotalFollowsTheCheckedBills() throws Exception {
		OrderRechargeActivity order = billScreen("001", "ACCOUNTNO=1001001^COMPC=BJWATER^BUSITYPE=001^CITYC=110000^");
		TextView total = waitForTag(order, 130910);
		waitFor(() -> ((CheckBox) order.getWindow().getDecorView().findViewWithTag(502)).isEnabled());
		// Bill 501 starts checked and 502 does not, giving 12.84. Checking 502 adds its 20.00 for
		// 32.84, and unchecking 501 leaves 20.00.
		assertEquals("总欠费金额：12.84元", total.getText().toString());
		((CheckBox) order.getWindow().getDecorView().findViewWithTag(502)).setChecked(true);
		assertEquals("总欠费金额：32.84元", total.getText().toString());
		((CheckBox) order.getWindow().getDecorView().findViewWithTag(501)).setChecked(false);
		assertEquals("总欠费金额：20.00元", total.getText().toString());
	}

	@Test
	public void freeAmountFieldTakesOnlyWholeFenAmounts() throws Exception {
		OrderRechargeActivity order = billScreen("001", "ACCOUNTNO=1001002^COMPC=BJWATER^BUSITYPE=001^CITYC=110000^");
		// Tag 401 is the amount select. Its fourth entry, "other amount", brings up a free amount
		// field with tag 301.
		Spinner amounts = waitForTag(order, 401);
		ShadowLooper.idleMainLooper(); // the first amount is selected once the spinner is laid out
		assertEquals("其它金额", amounts.getItemAtPosition(3));
		choose(amounts, 3);
		EditText free = waitForTag(order, 301);
		// Each pair is an input and the toast it must raise. An empty field, a leading or trailing
		// point, and zero are all refused. Three decimals are refused as finer than a fen.
		String[][] rules = { { "", "查询数据不能为空" }, { ".5", "请输入正确缴费金额" }, { "5.", "请输入正确缴费金额" },
				{ "0", "请输入正确缴费金额" }, { "1.234", "充值金额最小单位为分,请确认。" } };
		for (String[] rule : rules) {
			free.setText(rule[0]);
			order.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
			assertTrue(rule[0], toasted(rule[1]));
		}
		// None of these inputs reaches the payment client.
		assertNull(shadowOf(order).getNextStartedActivityForResult());
		// 12.5 is accepted and goes out as 1250 fen.
		free.setText("12.5");
		order.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		assertEquals("1250", waitForPayment(order).getStringExtra("TXNAMOUNT"));

		// Going back to the first listed amount removes the free field and pays that amount, 5000
		// fen.
		choose(amounts, 0);
		assertNull(order.getWindow().getDecorView().findViewWithTag(301));
		order.getWindow().getDecorView().findViewWithTag("SUBMIT").performClick();
		assertEquals("5000", waitForPayment(order).getStringExtra("TXNAMOUNT"));
	}
}
