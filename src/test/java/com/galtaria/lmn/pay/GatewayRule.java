/*
 * A JUnit rule that starts GatewayServer on a free local port before each test and stops it
 * afterwards. In between, it stores the server's address in the default preferences, the address
 * HttpRequest posts to. replyWith swaps in a server with one fixed reply on a new port and points
 * the app there. The static helpers poll the main looper for asynchronous screens, step through
 * activity starts as the system would, and build the signed start a calling app sends.
 */
package com.galtaria.lmn.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the gateway stand-in on a free local port for one test and points the app at it; with the
 * waits and steps the screen tests share.
 */
public class GatewayRule extends ExternalResource {
	private HttpServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick any free port; pointAtServer then reads the port actually
		// bound.
		server = GatewayServer.start(0);
		pointAtServer();
	}

	private void pointAtServer() {
		// commit writes before returning, so the address is in place before the test starts any
		// screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("bestpay_url", "http://127.0.0.1:" + server.getAddress().getPort() + GatewayServer.PATH)
				.commit();
	}

	/** From now on the gateway answers every request with this reply, as another gateway might. */
	public void replyWith(String reply) throws IOException {
		// The old server is stopped first. The new one binds a fresh port, which is why the
		// preference is written again.
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(GatewayServer.PATH, exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		pointAtServer();
	}

	/** A successful reply carrying this form. */
	public static String form(String xml) {
		// JSONObject.quote escapes the XML into one JSON string literal, so RESERVED carries it as
		// a single value.
		return "{\"ERRORCODE\":\"000000\",\"ERRORMSG\":\"成功\",\"RESERVED\":" + JSONObject.quote(xml) + "}";
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of a 20 ms sleep make the ten seconds. The condition is checked after each
		// idle, so one that already holds returns without sleeping.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Waits until the activity shows a view with this tag, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T waitForTag(Activity activity, Object tag) throws InterruptedException {
		waitFor(() -> activity.getWindow().getDecorView().findViewWithTag(tag) != null);
		// The view is looked up again because waitFor returns nothing. The cast is unchecked, so a
		// wrong T fails at the caller.
		return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity also removes the intent, so each start is consumed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The query form of a Beijing partner, as the partner list starts it, once the form has arrived. */
	public static QueryMsgActivity queryForm(String compc, String busiType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryMsgActivity.class)
				.putExtra("PRODUCTNO", "13910000000").putExtra("LOCATION", "110000").putExtra("BUSITYPE", busiType)
				.putExtra("PROVINCE", "PROVINCE").putExtra("CITY", "北京").putExtra("DISTRICT", "DISTRICT")
				.putExtra("PROC", "110000").putExtra("CITYC", "110000").putExtra("COMPC", compc);
		QueryMsgActivity activity = Robolectric.buildActivity(QueryMsgActivity.class, intent).setup().get();
		// The SUBMIT tag appears once the form from the gateway has been built, so finding it
		// means the form is ready.
		waitForTag(activity, "SUBMIT");
		return activity;
	}

	/** Waits for the order to reach the payment client, and returns the intent it was handed. */
	public static Intent waitForPayment(Activity activity) throws InterruptedException {
		// The host lists every start here, the latest last, so earlier plain starts are passed over.
		String client = "com.chinatelecom.bestpayclient.PaymentActivity";
		// The check peeks without consuming; the intent is consumed only once the latest start is
		// the payment activity.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && client.equals(
				shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * A choice from a spinner's list as the user makes it: one selection event with the chosen row.
	 * (The host's setSelection reports at once, without the row, and again after layout.)
	 */
	public static void choose(Spinner spinner, int position) {
		spinner.getOnItemSelectedListener().onItemSelected(spinner,
				spinner.getAdapter().getView(position, null, spinner), position, position);
	}

	/** Waits for a dialog whose message view shows text, and returns it. */
	public static Dialog waitForDialog(String text) throws InterruptedException {
		waitFor(() -> text.equals(dialogMessage(ShadowDialog.getLatestDialog())));
		return ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage(Dialog dialog) {
		// Returns null when there is no dialog, when it is hidden, or when it has no message view,
		// so waitForDialog keeps polling in those cases.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View message = dialog.findViewById(R.id.message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	/** The start a calling app makes, signed as it signs: Base64 of the hex MD5 of the fields. */
	public static Intent signedStart(String mobile, String cityCode) throws Exception {
		// The hash covers source, city code, mobile and timestamp joined in that order. Each
		// digest byte becomes two lower-case hex digits before the Base64 step.
		String source = "水费", timestamp = "20241120 10:00:00";
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5")
				.digest((source + cityCode + mobile + timestamp).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("mobile_num", mobile).putExtra("city_code", cityCode).putExtra("source_org", source)
				.putExtra("timestamp", timestamp)
				.putExtra("sign_code", Base64.encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
	}
}
