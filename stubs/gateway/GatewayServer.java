package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment gateway (POST …/MEPF_INF2/httppost), which can't be had here. It
 * listens on 127.0.0.1 at the port it is given, takes the form fields the app sends, picks the
 * call by `method`, and computes each JSON reply from the request and its own data file,
 * gateway.json (open cities, partners, phone-number prefixes, accounts and their bills).
 * ERRORCODE is "000000" on success; forms travel as XML in RESERVED.
 */
public class GatewayServer implements HttpHandler {

	public static final String PATH = "/MEPF_INF2/httppost";

	private final JSONObject data;
	private int orders;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new GatewayServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("gateway stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	GatewayServer() throws IOException {
		try (InputStream in = GatewayServer.class.getResourceAsStream("gateway.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> request = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				request.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body;
		try {
			body = answer(request, "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH)
					.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	synchronized JSONObject answer(Map<String, String> request, String self) throws JSONException {
		String productNo = request.get("PRODUCTNO");
		if (productNo != null && !productNo.isEmpty() && !productNo.matches("1\\d{10}")) {
			return error("100001", "手机号码格式不正确");
		}
		String method = String.valueOf(request.get("method"));
		switch (method) {
		case "Getopencitylist":
			return cityList();
		case "getpartnerlist":
			return partnerList(request.get("CITY"), request.get("BUSITYPE"));
		case "getPhoneAttribution":
			return attribution(productNo);
		case "selectpartner":
			return queryForm(request, self);
		case "queryrecharge":
			return billForm(request, self);
		case "querybilllist":
			return billList(request, self);
		case "placeorder":
			return order(request);
		default:
			return error("999999", "未知的接口：" + method);
		}
	}

	private JSONObject cityList() throws JSONException {
		JSONArray list = new JSONArray();
		for (Iterator<String> codes = data.getJSONObject("cities").keys(); codes.hasNext();) {
			list.put(new JSONObject().put("CITYCODE", codes.next()));
		}
		return ok().put("LATESTUPDATE", data.getString("LATESTUPDATE"))
				.put("RECORDAMOUNT", String.valueOf(list.length())).put("CITYLIST", list);
	}

	/** The partners of one city, of one business type or of all ("000"). */
	private JSONObject partnerList(String city, String busiType) throws JSONException {
		StringBuilder xml = new StringBuilder("<HTML><WRESERVED>");
		JSONArray partners = data.getJSONArray("partners");
		for (int i = 0; i < partners.length(); i++) {
			JSONObject p = partners.getJSONObject(i);
			if (p.getString("CITYC").equals(city)
					&& ("000".equals(busiType) || p.getString("BUSITYPE").equals(busiType))) {
				xml.append("<ITEM>PROC=").append(city, 0, 2).append("0000!BUSITYPE=").append(p.getString("BUSITYPE"))
						.append("!CITYC=").append(city).append("!COMPC=").append(p.getString("COMPC"))
						.append("!COMPN=").append(esc(p.getString("COMPN"))).append("!CITYN=")
						.append(data.getJSONObject("cities").getString(city)).append("</ITEM>");
			}
		}
		return ok().put("LATESTUPDATE", data.getString("LATESTUPDATE")).put("MSG", data.getString("MSG"))
				.put("RESERVED", xml.append("</WRESERVED></HTML>").toString());
	}

	/** Province and city of a phone number, by its first seven digits. */
	private JSONObject attribution(String productNo) throws JSONException {
		String city = productNo == null || productNo.length() < 7 ? null
				: data.getJSONObject("phones").optString(productNo.substring(0, 7), null);
		if (city == null) {
			return error("100003", "未查询到号码归属地");
		}
		return ok().put("PROVINCECODE", city.substring(0, 2) + "0000").put("CITYCODE", city);
	}

	/** The partner's query form: account number, its choices if it has any, hidden fields. */
	private JSONObject queryForm(Map<String, String> request, String self) throws JSONException {
		JSONObject p = partner(request.get("COMPC"));
		if (p == null) {
			return error("100002", "缴费单位不存在");
		}
		StringBuilder xml = new StringBuilder("<HTML><TITLE>").append(esc(p.getString("COMPN")))
				.append("</TITLE><TEXT>请输入户号：</TEXT>").append(form(self, "queryrecharge"))
				.append(input("TEXT", "ACCOUNTNO", ""));
		JSONObject select = p.optJSONObject("SELECT");
		if (select != null) {
			xml.append("<TEXT>").append(select.getString("LABEL")).append("</TEXT>")
					.append(select(select.getString("NAME"), select.getJSONArray("OPTIONS")));
		}
		xml.append(input("HIDDEN", "COMPC", p.getString("COMPC")))
				.append(input("HIDDEN", "BUSITYPE", p.getString("BUSITYPE")))
				.append(input("HIDDEN", "CITYC", p.getString("CITYC")))
				.append(input("HIDDEN", "PRODUCTNO", String.valueOf(request.getOrDefault("PRODUCTNO", ""))))
				.append(input("SUBMIT", "QUERY", "查询")).append("</FORM></HTML>");
		return ok().put("RESERVED", xml.toString());
	}

	/** The bills of an account as check boxes or radios, or a choice of amounts when it owes nothing. */
	private JSONObject billForm(Map<String, String> request, String self) throws JSONException {
		JSONObject p = partner(request.get("COMPC"));
		JSONObject account = account(request.get("COMPC"), request.get("ACCOUNTNO"));
		if (p == null || account == null) {
			return error("100004", "用户号不存在，请核对后重新输入");
		}
		JSONArray bills = account.getJSONArray("BILLS");
		StringBuilder xml = new StringBuilder("<HTML><TITLE>").append(esc(p.getString("COMPN")))
				.append("</TITLE><TEXT>户名：").append(esc(account.getString("NAME"))).append("</TEXT>")
				.append(form(self, "placeorder")).append(accountFields(request));
		if (bills.length() > 0) {
			long total = 0;
			for (int i = 0; i < bills.length(); i++) {
				total += fen(bills.getJSONArray(i));
			}
			xml.append(input("HIDDEN", "MONEY", String.valueOf(total)));
			for (int i = 0; i < bills.length(); i++) {
				JSONArray bill = bills.getJSONArray(i);
				String text = bill.getString(0) + "欠费：" + bill.getString(1) + "元滞纳金：" + bill.getString(2) + "元";
				if ("RADIO".equals(p.getString("BILLMODE"))) {
					xml.append("<INPUT TYPE=\"RADIO\" NAME=\"BILLNO\" VALUE=\"");
				} else {
					xml.append("<INPUT TYPE=\"CHECKBOX\" name=\"BILLNO\" value=\"");
				}
				xml.append(bill.getString(0)).append("\">").append(text).append("</INPUT>");
			}
			xml.append("<TEXT>账单欠费金额：</TEXT>");
		} else {
			xml.append("<TEXT>请选择缴费金额：</TEXT>").append(select("MONEY", data.getJSONArray("amounts")));
		}
		return ok().put("RESERVED", xml.append(input("SUBMIT", "PAY", "缴费")).append("</FORM></HTML>").toString());
	}

	/** An account's bills as a list of items, each "KEY=value^NAME=label" pairs joined by '!'. */
	private JSONObject billList(Map<String, String> request, String self) throws JSONException {
		JSONObject account = account(request.get("COMPC"), request.get("ACCOUNTNO"));
		if (account == null) {
			return error("100004", "用户号不存在，请核对后重新输入");
		}
		JSONArray bills = account.getJSONArray("BILLS");
		StringBuilder xml = new StringBuilder("<HTML>").append(form(self, "placeorder"))
				.append(accountFields(request)).append("<BILLLIST>");
		for (int i = 0; i < bills.length(); i++) {
			xml.append("<ITEM>CUSTOMERNAME=").append(esc(account.getString("NAME"))).append("^NAME=户名!BILLNO=")
					.append(bills.getJSONArray(i).getString(0)).append("^NAME=账期!MONEY=")
					.append(fen(bills.getJSONArray(i))).append("^NAME=缴费金额</ITEM>");
		}
		return ok().put("RESERVED", xml.append("</BILLLIST></FORM></HTML>").toString());
	}

	/** An order for the bills named in BILLNO ('|'-separated months), or else for MONEY in fen. */
	private JSONObject order(Map<String, String> request) throws JSONException {
		JSONObject p = partner(request.get("COMPC"));
		JSONObject account = account(request.get("COMPC"), request.get("CONTRACTNO"));
		if (p == null || account == null) {
			return error("100004", "用户号不存在，请核对后重新输入");
		}
		long amount = 0;
		int count = 0;
		String billNo = request.get("BILLNO");
		if (billNo != null && !billNo.isEmpty()) {
			List<String> months = Arrays.asList(billNo.split("\\|"));
			JSONArray bills = account.getJSONArray("BILLS");
			for (int i = 0; i < bills.length(); i++) {
				if (months.contains(bills.getJSONArray(i).getString(0))) {
					amount += fen(bills.getJSONArray(i));
					count++;
				}
			}
		} else if (String.valueOf(request.get("MONEY")).matches("\\d{1,9}")) {
			amount = Long.parseLong(request.get("MONEY"));
			count = 1;
		}
		if (amount <= 0) {
			return error("100005", "缴费金额不正确");
		}
		orders++;
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders);
		String txnAmount = String.valueOf(amount);
		String xml = "<HTML>" + input("HIDDEN", "PARTNERID", p.getString("COMPC"))
				+ input("HIDDEN", "PARTNERNAME", p.getString("COMPN"))
				+ input("HIDDEN", "PRODUCTNO", String.valueOf(request.getOrDefault("PRODUCTNO", "")))
				+ input("HIDDEN", "PARTNERORDERID", String.valueOf(request.get("ID")))
				+ input("HIDDEN", "ORDERID", orderId) + input("HIDDEN", "TXNAMOUNT", txnAmount)
				+ input("HIDDEN", "RATING", "0")
				+ input("HIDDEN", "GOODSNAME", data.getJSONObject("goods").getString(p.getString("BUSITYPE")))
				+ input("HIDDEN", "GOODSCOUNT", String.valueOf(count))
				+ input("HIDDEN", "SIG", md5(p.getString("COMPC") + orderId + txnAmount)) + "</HTML>";
		return ok().put("RESERVED", xml);
	}

	private JSONObject partner(String compc) throws JSONException {
		JSONArray partners = data.getJSONArray("partners");
		for (int i = 0; i < partners.length(); i++) {
			if (partners.getJSONObject(i).getString("COMPC").equals(compc)) {
				return partners.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject account(String compc, String accountNo) throws JSONException {
		return data.getJSONObject("accounts").optJSONObject(compc + ":" + accountNo);
	}

	/** The hidden fields that carry an account from the bill form to its order. */
	private static String accountFields(Map<String, String> request) {
		return input("HIDDEN", "CONTRACTNO", request.get("ACCOUNTNO")) + input("HIDDEN", "COMPC", request.get("COMPC"))
				+ input("HIDDEN", "PRODUCTNO", String.valueOf(request.getOrDefault("PRODUCTNO", "")));
	}

	/** Arrears plus late fee of a bill [month, arrears, late fee], in fen. */
	private static long fen(JSONArray bill) throws JSONException {
		return new BigDecimal(bill.getString(1)).add(new BigDecimal(bill.getString(2))).movePointRight(2)
				.longValueExact();
	}

	private static String form(String action, String method) {
		return "<FORM ACTION=\"" + esc(action) + "\" METHOD=\"" + method + "\">";
	}

	private static String input(String type, String name, String value) {
		return "<INPUT TYPE=\"" + type + "\" NAME=\"" + name + "\" VALUE=\"" + esc(value) + "\"/>";
	}

	private static String select(String name, JSONArray options) throws JSONException {
		StringBuilder xml = new StringBuilder("<SELECT NAME=\"" + name + "\">");
		for (int i = 0; i < options.length(); i++) {
			xml.append("<OPTION VALUE=\"").append(options.getJSONArray(i).getString(0)).append("\">")
					.append(esc(options.getJSONArray(i).getString(1))).append("</OPTION>");
		}
		return xml.append("</SELECT>").toString();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ERRORCODE", "000000").put("ERRORMSG", "成功");
	}

	private static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("ERRORCODE", code).put("ERRORMSG", message);
	}
}
