/*
 * Queries a list of bills on a background thread, parses the XML that comes back, and then either
 * lists the bills or opens the only one directly. onCreate turns the "^"-separated sendData extra
 * into request parameters and starts HttpPostThread with FLAG_QUERY. myHandler runs on the main
 * thread. On MSG_OK it checks ERRORCODE and passes RESERVED to ParseXML, whose MyContentHandler
 * posts FORM, INPUT, TEXT, BILLLIST, ITEM and HTML messages back to the same handler. Those
 * messages fill the shared fields addressUrl, addressMethod, send_params0, list and list2, which
 * refreshListItems and onItemClick then forward to ItemOrderRechargeActivity.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galtaria.lmn.pay.net.HttpPostThread;
import com.galtaria.lmn.pay.util.Log;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 订单列表界面
 */
public class ListOrderRechargeActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Each TEXT message of a query response appends a title view to this layout, in arrival order.
	 */
	LinearLayout bodyLinearLayout;
	private ListView partnerListView;
	/**
	 * One map per bill, built from list by Util.splitStr3 at the matching index, used as the
	 * adapter data.
	 */
	private List<Map<String, Object>> list2;
	private List<Map<String, Object>> list3;
	/**
	 * Raw item text in the order the ITEM messages arrived; stays null until a BILLLIST start
	 * message creates it.
	 */
	private List<String> list;
	private String productno;
	private String location;
	private String busiType;
	/**
	 * Set only by FORM messages of the query response; null until one arrives.
	 */
	String addressMethod;
	String addressUrl;
	String accountID;
	/** 弹出对话栏--提示信息 */
	private String noteMsg;
	/**
	 * Ids for showDialog and onCreateDialog; onCreateDialog reads noteMsg, so noteMsg must be set
	 * before a dialog is shown.
	 */
	private final int DIALOG_WAINTING = 1;
	private final int DIALOG_MSG_NOTE = 2;
	private final int DIALOG_MSG_NOTE_2 = 3;
	private final int DIALOG_NETWORK_ERROR = 4;
	Map<String, Object> map;
	/**
	 * Hidden inputs collected as "NAME=VALUE^" pairs, the same format that getQueryParams splits,
	 * and forwarded unchanged to the item screen.
	 */
	String send_params0;
	String money;// 充值金额
	/**
	 * Passed to HttpPostThread and MyContentHandler and returned in msg.arg2, so the handler can
	 * tell which request a message belongs to.
	 */
	private final int FLAG_QUERY = 4001;
	private final int FLAG_ORDER = 4002;

	// 标示线程是否在运行
	private Boolean FLAG_EXECUTING;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist_activity);
		bodyLinearLayout = (LinearLayout) findViewById(R.id.partner_list_body);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// toString is called on each value, so every one of these six extras must be present.
			this.productno = b.get("productno").toString();
			this.location = b.get("location").toString(); // 区号
			this.busiType = b.get("BUSITYPE").toString(); 
			// These locals shadow the fields of the same names; the fields are filled later by
			// FORM messages.
			String addressUrl = b.get("addressUrl").toString();
			String addressMethod = b.get("addressMethod").toString();
			String sendData = b.get("sendData").toString();

			List<NameValuePair> json_params = getQueryParams(addressMethod, sendData);

			/** 启动线程发送请求,获取服务地址数据信息信息列表 */
			Thread thread = new Thread(new HttpPostThread(myHandler, addressUrl, json_params, this, FLAG_QUERY));

			thread.start();

			// The timeout and network-error branches show their dialogs only while this is true.
			FLAG_EXECUTING = true;
			noteMsg = "正在查询,请稍后……";
			showDialog(DIALOG_WAINTING);
		}
	}

	/**
	 * Parses sendData and adds each pair to the base list from Util, then appends "method" as the
	 * last pair. For example, "A=1^B=^C=x=y" gives A="1", B=null and C="x=y", because each segment
	 * is cut at its first "=". Every segment must contain "=", or substring is called with an end
	 * of -1 and throws.
	 */
	public List<NameValuePair> getQueryParams(String method, String sendData) {
		// 初始化接口请求所需的参数
		List<NameValuePair> json_params = Util.getJsonHttpParams2(this, "","");

		String[] splitstr = sendData.split("\\^");
		for (int i = 0; i < splitstr.length; i++) {
			String strName = splitstr[i].substring(0, splitstr[i].indexOf("="));
			String strValue = null;

			// When "=" is the last character, the value is null, not an empty string.
			if (splitstr[i].indexOf("=") == splitstr[i].length() - 1) {
				strValue = null;
			} else {
				strValue = splitstr[i].substring((splitstr[i].indexOf("=")) + 1,
						splitstr[i].length());
			}

			json_params.add(new BasicNameValuePair(strName, strValue));
		}

		json_params.add(new BasicNameValuePair("method", method));
		return json_params;
	}

	/**
	 * Messages are handled on the main thread in the order they were sent, so list setup (BILLLIST),
	 * items (ITEM) and refresh (HTML) depend on that order.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			Log.d("msghandle", "msg.what = " + msg.what);

			switch (msg.what) {

			case XMLCode.HTML:// 解析完毕,刷新列表
				partnerListView = (ListView) findViewById(R.id.partner_list);
				refreshListItems();

				break;

			case XMLCode.FORM:// 根地址
				// Only the query response sets the submit address; FORM messages for other flags
				// are ignored.
				if (msg.arg2 == FLAG_QUERY) {
					@SuppressWarnings("unchecked")
					Map<Integer, Map<String, Object>> data = (Map<Integer, Map<String, Object>>) msg.obj;

					// Only the attributes are read, and later FORM messages overwrite the stored address.
					addressUrl = data.get(MyContentHandler.XMLLABELSTART).get("ACTION").toString();
					addressMethod = data.get(MyContentHandler.XMLLABELSTART).get("METHOD").toString();
					Log.d("addressUrl------------", "addressUrl = " + addressUrl);
					Log.d("addressUrl==============", "addressMethod = " + addressMethod);
				}
				break;

			case XMLCode.INPUT:// 隐藏参数
				@SuppressWarnings("unchecked")
				Map<Integer, Map<String, Object>> dataE = (Map<Integer, Map<String, Object>>) msg.obj;
				if (msg.arg2 == FLAG_QUERY) {
					// The type must equal "HIDDEN" exactly; other input types are skipped.
					if (dataE.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("HIDDEN")) {
						// The first pair starts the string and later ones append. For example, a=1
						// followed by b=2 gives "a=1^b=2^".
						if (send_params0 == null) {
							send_params0 = dataE.get(MyContentHandler.XMLLABELSTART).get("NAME").toString() + "="
									+ dataE.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString() + "^";
						} else {
							send_params0 = send_params0 + dataE.get(MyContentHandler.XMLLABELSTART).get("NAME").toString() + "="
									+ dataE.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString() + "^";
						}
					}
				}
				break;

			case XMLCode.ITEM:// 列表项

				// This case does not check msg.arg2, so items from any parsed response are
				// appended to list.
				@SuppressWarnings("unchecked")
				Map<Integer, Map<String, Object>> rsp = (Map<Integer, Map<String, Object>>) msg.obj;

				Log.d("lmn", "*******ITEM*******");
				// Item text is read from the element's text, not its attributes.
				list.add(rsp.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());

				break;

			// FLAG_QUERY has the same value but is compared with msg.arg2, not msg.what. The start
			// must arrive before any ITEM, or list is still null; the end builds list2 and list3
			// in the same order as list.
			case XMLCode.BILLLIST:// arg1为0时初始化列表,为1时拆分列表项
				// A new start message replaces the list, so a second bill list discards the items
				// of the first.
				if (msg.arg1 == MyContentHandler.XMLLABELSTART) {
					list = new ArrayList<String>();

				} else if (msg.arg1 == MyContentHandler.XMLLABELEND) {
					list2 = new ArrayList<Map<String, Object>>();
					list3 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < list.size(); i++) {
						list2.add(Util.splitStr3(list.get(i)));
						list3.add(Util.splitStr4(list.get(i)));
					}

				}
				break;

			case XMLCode.TEXT: {
				@SuppressWarnings("unchecked")
				Map<Integer, Map<String, Object>> rsp1 = (Map<Integer, Map<String, Object>>) msg.obj;

				if (msg.arg2 == FLAG_QUERY) {
					// Inflated without a parent, so the explicit layout params set below decide
					// its width and its top margin of 10 pixels.
					TextView title = (TextView)((LayoutInflater)ListOrderRechargeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.my_textview, null);
					title.setTextSize(17);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 10, 0, 0);
					title.setLayoutParams(lp);

					title.setText(rsp1.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());

					bodyLinearLayout.addView(title);

				}
			}
				break;

			case HttpPostThread.MSG_OK:// 结束线程
				// The waiting dialog is removed for both flags before the response is examined.
				removeDialog(DIALOG_WAINTING);
				if (msg.arg2 == FLAG_QUERY) {
					String res = (String) msg.obj;
					try {
						JSONObject JsonResult = new JSONObject(res);
						// Only the exact code "000000" counts as success; RESERVED then holds XML
						// that is parsed with the same flag.
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							ParseXML(JsonResult.getString("RESERVED"),
									FLAG_QUERY);

						} else {
							// For example, ERRORMSG "x" with ERRORCODE "123" shows "x(123)". A
							// query failure uses DIALOG_MSG_NOTE_2, whose button also closes this
							// screen.
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_MSG_NOTE_2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_MSG_NOTE_2);
					}

				} else if (msg.arg2 == FLAG_ORDER) {
					String res = (String) msg.obj;
					try {
						JSONObject JsonResult = new JSONObject(res);
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							ParseXML(JsonResult.getString("RESERVED"),
									FLAG_ORDER);

						} else {
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							// Order failures use DIALOG_MSG_NOTE, which closes only the dialog and
							// leaves this screen open.
							showDialog(DIALOG_MSG_NOTE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_MSG_NOTE);
					}
				}

				break;

			// Errors and timeouts share this branch. Any arg2 other than FLAG_QUERY is reported as
			// an order timeout.
			case HttpPostThread.MSG_ERROR:
			case HttpPostThread.MSG_TIMEOUT:// 超时
				removeDialog(DIALOG_WAINTING);
				if (FLAG_EXECUTING) {
					if (msg.arg2 == FLAG_QUERY) {
						noteMsg = "查询超时";
						showDialog(DIALOG_MSG_NOTE_2);
					} else {
						noteMsg = "订单生成超时";
						showDialog(DIALOG_MSG_NOTE);
					}
				}
				break;
			case HttpPostThread.MSG_NETWORK_ERROR:// 网络不可用操作
				removeDialog(DIALOG_WAINTING);
				if (FLAG_EXECUTING) {
					showDialog(DIALOG_NETWORK_ERROR);
				}
				break;

			}
		}
	};

	/**
	 * msgWhat carries the request flag (FLAG_QUERY or FLAG_ORDER), which MyContentHandler attaches
	 * to the messages it sends to myHandler. Parsing runs synchronously on the calling thread.
	 */
	private void ParseXML(String strXML, int msgWhat) {
		String err = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// 禁止加载外部实体
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			ContentHandler myContentHandler = new MyContentHandler(myHandler,msgWhat);
			xmlReader.setContentHandler(myContentHandler);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					strXML.getBytes());
			xmlReader.parse(new InputSource(bais));
		} catch (IOException e) {
			err = "XMLERR";
		} catch (SAXException e) {
			Log.d("lmn", "解析文档时错: "
					+ e.getMessage());
			err = "XMLERR";
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			err = "XMLERR";
		}
		// Any parse or setup failure shows the generic message in DIALOG_MSG_NOTE_2, which closes
		// the screen.
		if (err != null) {
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(this.DIALOG_MSG_NOTE_2);
		}
	}

	/**
	 * 刷新列表
	 */
	public void refreshListItems() {
		// partnerListView is looked up in case HTML just before this call, and list must already
		// exist from message BILLLIST.
		if (list.size() == 0) {
			// With no bills, the dialog's button finishes this screen.
			noteMsg  = "无账单";
			showDialog(this.DIALOG_MSG_NOTE_2);
		} else if (list.size() == 1) {
			// With exactly one bill the list is skipped. That bill's raw text opens the item
			// screen, and this screen finishes so that Back does not return to it.
			Intent intent = new Intent(this, ItemOrderRechargeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent", "");
			bundle.putString("PRODUCTNO", productno);
			bundle.putString("LOCATION", location);
			bundle.putString("BUSITYPE", busiType);
			bundle.putString("PROVINCE", "PROVINCE");
			bundle.putString("CITY", "CITY");
			bundle.putString("DISTRICT", "DISTRICT");
			bundle.putString("list", list.get(0));
			bundle.putString("send_params0", send_params0);
			bundle.putString("Url", addressUrl);
			bundle.putString("Method", addressMethod);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {

			// Rows show the CUSTOMERNAME and BILLNO keys of each list2 map. Row positions match
			// indexes in list because list2 was built in the same order.
			SimpleAdapter adapter = new SimpleAdapter(this, list2,
					R.layout.order_listitem, new String[] { "CUSTOMERNAME", "BILLNO"},
					new int[] { R.id.name, R.id.money });
			partnerListView.setAdapter(adapter);
			partnerListView.setOnItemClickListener(this);
		}

	}

	/** 列表中每项事件响应 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// arg2 is the clicked row position, used as an index into list. Unlike the single-bill
		// path, this screen stays open underneath.
		Intent intent = new Intent(this, ItemOrderRechargeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("intent", "");
		bundle.putString("PRODUCTNO", productno);
		bundle.putString("LOCATION", location);
		bundle.putString("BUSITYPE", busiType);
		bundle.putString("PROVINCE", "PROVINCE");
		bundle.putString("CITY", "CITY");
		bundle.putString("DISTRICT", "DISTRICT");
		bundle.putString("list", list.get(arg2));
		bundle.putString("send_params0", send_params0);
		bundle.putString("Url", addressUrl);
		bundle.putString("Method", addressMethod);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAINTING:// 正在提交请求，请稍后
			CustomProgressBarDialog_1.Builder VersonNote = new CustomProgressBarDialog_1.Builder(this);
			VersonNote.setTitle(getString(R.string.dialog_title)).setMessage(
					noteMsg);
			dialog = VersonNote.create();
			break;
		case DIALOG_MSG_NOTE:// 提示信息
			CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
			customBuilder1
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(
							R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Closes only the dialog; the screen stays open.
									removeDialog(DIALOG_MSG_NOTE);
								}
							});
			dialog = customBuilder1.create();
			break;
		case DIALOG_MSG_NOTE_2:// 提示信息
			CustomDialog.Builder customBuilder11 = new CustomDialog.Builder(
					this);
			customBuilder11
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(
							R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Removes the dialog and then finishes the screen, so every
									// error path that uses this id ends the screen.
									removeDialog(DIALOG_MSG_NOTE_2);
									ListOrderRechargeActivity.this.finish();
								}
							});
			dialog = customBuilder11.create();
			break;
		case DIALOG_NETWORK_ERROR:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.network_error_message)
					.setNegativeButton(
							R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ListOrderRechargeActivity.this.finish();
								}
							})
					.setPositiveButton(
							R.string.setting,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Opens the system wireless settings and finishes this screen,
									// so the query is not retried on return.
									Intent intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
									ListOrderRechargeActivity.this.finish();
								}
							});
			dialog = customBuilder.create();
			break;
		}
		return dialog;
	}

}
