/*
 * Shows the billing fields passed in the launching intent, then on confirmation posts an order
 * request and hands the returned order fields to an external payment activity. onCreate splits the
 * "list" extra into two maps through Util, adds one label per field and a submit button. onClick
 * builds the request parameters and runs HttpPostThread with FLAG_ORDER; replies come back to
 * myHandler, where a reply with ERRORCODE "000000" has its RESERVED XML parsed by
 * MyContentHandler, whose INPUT messages fill toPayBundle and whose HTML message starts the
 * payment activity. onActivityResult stores a paid record through SDMPayManager. noteMsg is shared
 * state and must be set before showDialog, because onCreateDialog reads it.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;
import com.galtaria.lmn.pay.net.HttpPostThread;
import com.galtaria.lmn.pay.util.Log;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * 订单生成界面
 * 在该界面展示缴费信息，提交后生成交易订单，返回相应的提示信息
 *
 */
public class ItemOrderRechargeActivity extends Activity implements View.OnClickListener {


	/**
	 * Dialog ids for showDialog and removeDialog. DIALOG_MSG_NOTE only closes itself, while
	 * DIALOG_MSG_NOTE_2 also finishes the activity.
	 */
	private final int DIALOG_WAINTING = 1;
	private final int DIALOG_MSG_NOTE = 2;
	private final int DIALOG_MSG_NOTE_2 = 3;
	private final int DIALOG_NETWORK_ERROR = 4;

	/**
	 * Request code for startActivityForResult; onActivityResult ignores results with any other
	 * code.
	 */
	private final int REQUESTCODE = 1001;

	/**
	 * Passed to HttpPostThread and MyContentHandler and read back from msg.arg2 to tell which
	 * request a message belongs to. onClick sends only FLAG_ORDER.
	 */
	private final int FLAG_QUERY = 4001;
	private final int FLAG_ORDER = 4002;

	//用于显示信息的布局
	LinearLayout bodyLinearLayout;


	//各项按钮的id
	int inputId = 101;
	int inputMId = 301;
	/**
	 * Incremented by setButtonId, so the submit button gets id 201.
	 */
	int buttonId = 201;
	int moneySpinnerId = -1;

	//提示对话框的信息
	private String noteMsg;
	//标志线程的运行状态
	private Boolean FLAG_EXECUTING;

	/**
	 * map1 values are shown after the colon and sent in the order request. map2 values are shown
	 * before the colon. The i-th key of each map is taken to describe the same field.
	 */
	private Map<String, Object> map1;
	private Map<String, Object> map2;

	private String productno;
	private String location;
	private String busiType;
	/**
	 * Both are set from map1 in onCreate and saved in the payment record after a successful
	 * result.
	 */
	String accountID;
	String money;
	String addressUrl;
	String addressMethod;
	String sendData;
	/**
	 * Filled by INPUT messages during XML parsing, then sent as extras to the payment activity.
	 */
	Bundle toPayBundle;

	ArrayList<String> spinner_types_array=null;
	ArrayList<String> spinner_codes_array=null;
	Map<Integer, String> mapValue;
	Map<Integer, ArrayList<String>> spinner_types;
	Map<Integer, ArrayList<String>> spinner_codes;
	Map<Integer, String> mapSSendCodeMap = null;
	int spinnerId = 201;
	List<NameValuePair> get_order_json_params_hidden;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist_infoactivity);
		bodyLinearLayout = (LinearLayout) findViewById(R.id.partner_list_body1);
		get_order_json_params_hidden = new ArrayList<NameValuePair>();
		mapValue = new HashMap<Integer, String>();
		toPayBundle = new Bundle();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// Each of these extras is read with toString, so every one of them must be present
			// when the bundle exists.
			productno = b.get("PRODUCTNO").toString();
			location = b.get("LOCATION").toString();
			busiType = b.get("BUSITYPE").toString();
			addressUrl = b.get("Url").toString();
			addressMethod = b.get("Method").toString();
			sendData = b.get("send_params0").toString();
			String list = b.get("list").toString();
			map1 = Util.splitStr3(list);
			map2 = Util.splitStr4(list);

			Iterator<String> mapIterator1 = map1.keySet().iterator();
			while (mapIterator1.hasNext()) {
				// The key order here fixes both the label order and the order of the fields in the
				// order request.
				list1.add(mapIterator1.next());
			}

			Iterator<String> mapIterator2 = map2.keySet().iterator();
			while (mapIterator2.hasNext()) {
				list2.add(mapIterator2.next());
			}

			// list2 is indexed with the same i, so map2 needs at least as many keys as map1.
			for (int i = 0; i < map1.size(); i++) {
				TextView title = (TextView) ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_textview, null);
				title.setTextSize(17);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 0, 0);
				title.setLayoutParams(lp);
				if (list1.get(i).toString().equals("BILLNO")) {
					accountID = (String) map1.get(list1.get(i).toString());
				}
				if (list1.get(i).toString().equals("MONEY")) {
					money = (String) map1.get(list1.get(i).toString());
					// The amount is converted once with Util.getTxnAmount for storage. The label
					// below runs the same conversion and adds the "元" suffix.
					money= Util.getTxnAmount(money);
				}
				// A field whose value is null gets no label, but onClick still sends it.
				if (map1.get(list1.get(i).toString()) != null) {
					if(list1.get(i).toString().equals("MONEY")){
						String valueString = Util.getTxnAmount((String) map1.get(list1.get(i).toString()))+"元";
						title.setText(map2.get(list2.get(i).toString()) + ":" + valueString);
						bodyLinearLayout.addView(title);
					}else{
						title.setText(map2.get(list2.get(i).toString()) + ":" + map1.get(list1.get(i).toString()));
						bodyLinearLayout.addView(title);
					}
				}

			}
			Button btn = (Button) ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_button, null);
			setButtonId(btn);
			// onClick matches this tag, not the button id.
			btn.setTag("SUBMIT");
			btn.setText("确认缴费");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 20, 0, 10);
			btn.setLayoutParams(lp);
			btn.setOnClickListener(this);
			bodyLinearLayout.addView(btn);
		}
	}
	private void ToPayPaymentActivity(Bundle toPayBundle){
		// PARTNERID must already be in toPayBundle, put there by case INPUT from the parsed order
		// fields. All four SUPPLYORGCODE keys get that same value.
		toPayBundle.putString("SUPPLYORGCODE1",toPayBundle.get("PARTNERID").toString());
		toPayBundle.putString("SUPPLYORGCODE2",toPayBundle.get("PARTNERID").toString());
		toPayBundle.putString("SUPPLYORGCODE3",toPayBundle.get("PARTNERID").toString());
		toPayBundle.putString("SUPPLYORGCODE4",toPayBundle.get("PARTNERID").toString());

		//跳转到缴费方式选择界面,并传递缴费信息
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The payment app is addressed by explicit package and class. Its result returns to
		// onActivityResult under REQUESTCODE.
		ComponentName componentName = new ComponentName("com.chinatelecom.bestpayclient","com.chinatelecom.bestpayclient.PaymentActivity");
		intent.setComponent(componentName);
		intent.putExtras(toPayBundle);
		Log.d("bundle", toPayBundle.toString());
		startActivityForResult(intent,REQUESTCODE);
	}

	/**
	 * Created on the UI thread, so every case runs there, including the dialogs and the parsing
	 * done under MSG_OK.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("msghandle", "msg.what = " + msg.what);
			switch (msg.what) {
			// 请求超时
			case HttpPostThread.MSG_ERROR:
			// Both cases share one path. A query failure shows a note that finishes the activity.
			// An order failure shows a note that keeps the screen open so the user can submit
			// again.
			case HttpPostThread.MSG_TIMEOUT:
				removeDialog(DIALOG_WAINTING);
				// onDestroy clears this flag, so a reply that arrives after the screen is gone
				// shows no dialog.
				if (FLAG_EXECUTING == true) {
					if (msg.arg2 == FLAG_QUERY) {
						noteMsg = "查询超时";
						showDialog(DIALOG_MSG_NOTE_2);
					} else {
						noteMsg = "订单生成超时";
						showDialog(DIALOG_MSG_NOTE);
					}

				}
				break;
			// 网络请求失败
			case HttpPostThread.MSG_NETWORK_ERROR:
				removeDialog(DIALOG_WAINTING);
				if (FLAG_EXECUTING == true) {
					showDialog(DIALOG_NETWORK_ERROR);
				}

				break;
			// 订单数据就绪，跳转到支付界面
			case XMLCode.HTML:
				// The launch uses whatever INPUT fields reached toPayBundle before this message.
				if(msg.arg2 == FLAG_QUERY){

				}else if(msg.arg2 == FLAG_ORDER){
					ToPayPaymentActivity(toPayBundle);
				}
				break;
			// 解析出的订单字段
			case XMLCode.INPUT: {
				// Only the attributes are read. A later field with the same NAME overwrites the earlier
				// value in toPayBundle.
				Map<Integer, Map<String, Object>> msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
				if (msg.arg2 == FLAG_ORDER) {
					// Only fields of TYPE HIDDEN or TEXT are copied. Any other type is skipped.
					if (msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("HIDDEN")
							|| msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("TEXT")) {
						String key = msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString();
						String value = msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString();
						Log.d(key, value);
						toPayBundle.putString(key, value);
					}
				}
				break;
			}
			// 请求返回的JSON结果
			case HttpPostThread.MSG_OK:
				// Only this reply and the timeout and error cases close the waiting dialog. Cases
				// HTML and INPUT leave it as it is.
				removeDialog(DIALOG_WAINTING);
				if(msg.arg2 == FLAG_QUERY){
					String res = (String) msg.obj;
					try {
						JSONObject JsonResult = new JSONObject(res);


						// For a query, a success code does nothing more. Only an error is
						// reported, and that note finishes the activity.
						if (!"000000"
								.equals(JsonResult.getString("ERRORCODE"))) {
							// For example, ERRORMSG "busy" with ERRORCODE "100001" gives the note
							// "busy(100001)".
							noteMsg = JsonResult.getString("ERRORMSG")+"("+JsonResult.getString("ERRORCODE")+")";
							showDialog(DIALOG_MSG_NOTE_2);
						} 
					} catch (JSONException e) {
						// Malformed JSON is only printed. The waiting dialog is already closed, so
						// no message appears.
						e.printStackTrace();
					}
				}else if(msg.arg2 == FLAG_ORDER){
					String res = (String) msg.obj;
					try {
						JSONObject JsonResult = new JSONObject(res);
						if ("000000"
								.equals(JsonResult.getString("ERRORCODE"))) {

							// The parser runs synchronously on this thread. Any messages it posts
							// to myHandler are handled only after this case returns, so the bundle
							// fields and the HTML message come after parsing ends.
							ParseXML(JsonResult.getString("RESERVED"),FLAG_ORDER);

						} else {
							noteMsg = JsonResult.getString("ERRORMSG")+"("+JsonResult.getString("ERRORCODE")+")";
							showDialog(DIALOG_MSG_NOTE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}


				break;



			}
		}
	};

	//为按钮添加id
	private void setButtonId(Button button) {
		button.setId(buttonId);
		buttonId++;
	}

	//请求框的创建
	protected Dialog onCreateDialog(int id) {
		// The Activity builds each id's dialog once and reuses it until removeDialog is called.
		// That is why the buttons call removeDialog, so that the next showDialog rebuilds the
		// dialog with the current noteMsg.
		Dialog dialog = null;
		switch (id) {
		// 进度对话框的创建
		case DIALOG_WAINTING: {
			CustomProgressBarDialog_1.Builder versonNote;
			versonNote = new CustomProgressBarDialog_1.Builder(this);
			versonNote.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg);
			dialog = versonNote.create();
			break;
		}
		//提示框的创建
		case DIALOG_MSG_NOTE: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg).setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_MSG_NOTE);
				}
			});
			dialog = customBuilder.create();
			break;
		}

		case DIALOG_MSG_NOTE_2: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg).setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_MSG_NOTE_2);
					ItemOrderRechargeActivity.this.finish();
				}
			});
			dialog = customBuilder.create();
			break;
		}

		case DIALOG_NETWORK_ERROR: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			// Uses the fixed network error string, not noteMsg. Both buttons finish the activity,
			// and "setting" first opens the wireless settings.
			customBuilder.setTitle(R.string.dialog_title).setMessage(R.string.network_error_message).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ItemOrderRechargeActivity.this.finish();

				}
			}).setPositiveButton(R.string.setting, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
					dialog.dismiss();
					ItemOrderRechargeActivity.this.finish();
				}
			});
			dialog = customBuilder.create();
			break;
		}
		}
		return dialog;
	}
	/**
	 * Starts from Util.getJsonHttpParams2, adds one pair for each '^'-separated key=value piece of
	 * sendData, then adds the method pair last.
	 */
	public List<NameValuePair> getQueryParams(String method,String sendData){
		List<NameValuePair> json_params = Util.getJsonHttpParams2(this, "", "");

				// 拆分sendData中以^分隔的key=value参数
		String[] splitstr= sendData.split("\\^");
		for (int i = 0; i < splitstr.length; i++) {
			// A piece with no '=' makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			String key = splitstr[i].substring(0,splitstr[i].indexOf("="));
			String value = null;
			// A piece that ends in '=' keeps a null value. For example, "A=1^B=" gives A="1" and
			// B=null.
			if(splitstr[i].indexOf("=")!= splitstr[i].length()-1){
				value =splitstr[i].substring(splitstr[i].indexOf("=")+1,splitstr[i].length());
			}

			json_params.add(new BasicNameValuePair(key,value));
		}
		json_params.add(new BasicNameValuePair("method",method));

		return json_params;
	}

	//各区间事件的处理
	@Override
	public void onClick(View v) {
		int j;
		// 提交按钮的事件处理
		if ("SUBMIT".equals(v.getTag())) {
			// This local list shadows the field of the same name. It is merged into the params
			// from Util.getJsonHttpParams.
			List<NameValuePair> get_order_json_params_hidden = getQueryParams(addressMethod, sendData);
			List<NameValuePair> get_order_json_params = Util.getJsonHttpParams(this,addressMethod,"","");
			for (int i = 0; i < get_order_json_params_hidden.size(); i++) {
				get_order_json_params.add(get_order_json_params_hidden.get(i));
			}
			Log.d("lmn",get_order_json_params.toString()+"");
			// Only the first "ID" pair is removed, so that the fresh ID added below takes its
			// place.
			for (j = 0; j < get_order_json_params.size(); j++) {
				if (get_order_json_params.get(j).getName().equals("ID")) {
					get_order_json_params.remove(j);
					break;
				}
			}
			// Appends every map1 field by its key, including those with null values.
			for (j = 0; j < map1.size(); j++) {
				get_order_json_params.add(new BasicNameValuePair(list1.get(j).toString(),(String) map1.get(list1.get(j).toString())));
			}
			get_order_json_params.add(new BasicNameValuePair("ID", Util.getPosSeqno(productno)));
			// The post runs on a new thread, and its replies reach myHandler tagged with
			// FLAG_ORDER in arg2.
			Thread queryThread = new Thread(new HttpPostThread(myHandler, addressUrl, get_order_json_params,
					this, FLAG_ORDER));
			queryThread.start();
			// Must be true before any reply arrives, or the error cases stay silent.
			FLAG_EXECUTING = true;
			noteMsg = "正在生成订单,请稍后……";
			showDialog(DIALOG_WAINTING);

		}
	}

	List<String> list1 = new ArrayList<String>();
	List<String> list2 = new ArrayList<String>();

	/**
	 * Any parse failure ends in DIALOG_MSG_NOTE_2, which finishes the activity. Messages posted
	 * before the failure are still handled.
	 */
	private void ParseXML(String str,int f) {
		String errMsg = null;
		try {
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser sp = spf.newSAXParser();
			// 得到一个xml的读取器
			XMLReader reader = sp.getXMLReader();
			// 不解析外部实体
			try {
				// If the reader does not support a feature, the SAXException is swallowed and
				// parsing goes on with the reader's defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// 设置一个事件处理器,XML读取器对事件处理器进行回调
			ContentHandler contentHandler = new MyContentHandler(myHandler,f);
			reader.setContentHandler(contentHandler);
			// 开始扫描,传入数据源
			ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
			InputSource inputSource = new InputSource(bais);

			reader.parse(inputSource);

		} catch (IOException e) {
			errMsg = "XMLERR";

		} catch (SAXException e) {
			Log.d("lmn","解析文档时错: " + e.getMessage());
			errMsg = "XMLERR";
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			errMsg = "XMLERR";
		}
		if (errMsg != null) {
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(DIALOG_MSG_NOTE_2);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		FLAG_EXECUTING =false;
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(requestCode == REQUESTCODE){
			// A result code of 0 counts as paid and is recorded. Any other code shows a failure
			// note that keeps the screen open.
			if(resultCode == 0){

				// The record time has minute precision.
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String currentTime = dateformat1.format(new Date());
				// busiType, money and accountID come from onCreate. money is already converted by
				// Util.getTxnAmount.
				SDMPay sdmRecord = new SDMPay(busiType,currentTime,money,accountID);
				SDMPayManager manager = new SDMPayManager(this);
				manager.insertSDMRecord(sdmRecord);
				noteMsg = "缴费成功!";
				showDialog(DIALOG_MSG_NOTE_2);
			}else{
				noteMsg = "缴费失败!";
				showDialog(DIALOG_MSG_NOTE);
			}
		}
	}


}
