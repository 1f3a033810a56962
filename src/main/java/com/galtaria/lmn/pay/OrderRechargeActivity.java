/*
 * Builds a bill-payment form from a server reply, submits it as an order and hands the resulting
 * order data to a payment checker. onCreate turns the intent's "^"-separated key=value data into a
 * query and posts it on a background HttpPostThread. Replies reach myHandler, which checks the
 * JSON ERRORCODE and on success runs the RESERVED XML through ParseXML, whose MyContentHandler
 * posts one message per element back to the same handler. Query-phase messages build labels, edit
 * fields, checkboxes, radio buttons, spinners and a submit button, recording each control's field
 * name and value in maps keyed by consecutive id ranges. onClick reads those maps back into the
 * order request, and order-phase messages fill toPayBundle for the payment step.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;
import com.galtaria.lmn.pay.net.HttpPostThread;
import com.galtaria.lmn.pay.util.Log;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.view.CustomToast;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;
import com.chinatelecom.bestpaylite.BestPayLiteCheck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OrderRechargeActivity extends Activity implements View.OnClickListener {
	/**
	 * Set true whenever a request starts and false in onDestroy; the error branches of myHandler
	 * show a dialog only while it is true, so a reply arriving after the activity is gone opens
	 * nothing.
	 */
	private Boolean FLAG_EXECUTING;
	
	private final int DIALOG_WAINTING = 1;// 充值等待信息提示对话框
	private final int DIALOG_MSG_NOTE = 2;// 提示对话框 
	private final int DIALOG_MSG_NOTE_2 = 3;
	private final int DIALOG_NETWORK_ERROR=4;
	
	/**
	 * Shared by BestPayLiteCheck, ToPayPaymentActivity's startActivityForResult and
	 * onActivityResult, which ignores results carrying any other code.
	 */
	private final int REQUESTCODE = 1001;
	
	/**
	 * Passed to each HttpPostThread and to MyContentHandler; handleMessage reads it back from
	 * msg.arg2 to tell query replies from order replies.
	 */
	private final int FLAG_QUERY = 4001;
	private final int FLAG_ORDER = 4002;
	
	/**
	 * Screen density, used to scale margins: a 10 margin becomes 10 px at density 1.0 and 20 px at
	 * 2.0.
	 */
	private float dpi;
	private String location;
	private String busiType;
	private String productno;
	/**
	 * Filled from the query reply's FORM ACTION and METHOD and used by onClick for the order post;
	 * onCreate's same-named locals are separate.
	 */
	String addressUrl;
	String addressMethod;
	private String noteMsg;
	
	LinearLayout bodyLinearLayout;
	LinearLayout bodyLinearLayoutSubmit;

	/**
	 * Id counters, each starting a range: TEXT edits from 101, the custom-amount edit at 301,
	 * buttons from 201, spinners from 401, checkboxes from 501, radios from 601. Loops walk from a
	 * range's start to its counter, so every range must stay below the next start to keep tags
	 * distinct.
	 */
	int inputId = 101;
	/**
	 * Reads 302 only while the custom-amount edit (id and tag 301) is shown;
	 * MyMoneySpinnerListener raises it when adding that edit and lowers it when removing it.
	 */
	int inputMId = 301;
	int buttonId = 201;	
	/**
	 * Stays -1 until a SELECT named MONEY is built; it then keys the custom amount in
	 * mapSSendCodeMap.
	 */
	int moneySpinnerId = -1;

	/**
	 * HIDDEN fields from the query reply, copied into every order request.
	 */
	List<NameValuePair> get_order_json_params_hidden;
	/**
	 * Label and code lists of the SELECT being parsed; both are replaced at each SELECT start and
	 * filled in parallel by OPTION, so index n of one matches index n of the other.
	 */
	ArrayList<String> spinner_types_array = null;
	ArrayList<String> spinner_codes_array = null;
	/**
	 * Spinner id to the code sent for it; set by the spinner listeners, and for the money spinner
	 * overwritten at submit with the custom amount in fen.
	 */
	Map<Integer, String> mapSSendCodeMap = null;
	/**
	 * Per-spinner copies of the label and code lists, indexed by adapter position.
	 */
	Map<Integer, ArrayList<String>> spinner_types;
	Map<Integer, ArrayList<String>> spinner_codes;
	/**
	 * Control id or tag to the form field name it is submitted under.
	 */
	Map<Integer, String> mapValue;
	/**
	 * Checkbox or radio tag to the value submitted when it is selected.
	 */
	Map<Integer, String> checkMapValue;
	/**
	 * Checkbox or radio tag to its raw content text, re-parsed whenever the total is recomputed.
	 */
	Map<Integer, String> checkMapContent;
	int spinnerId = 401;
	int checkId = 501;
	int radioId=601;
	/**
	 * Only the first checkbox and the first radio are checked by default; these flip false after
	 * the first one is built.
	 */
	boolean checkIsFirst=true;
	boolean radioIsFirst=true;
	/**
	 * Bill selection rule from the intent: 1 locks every checkbox checked and onClick requires all
	 * of them; 0 and 3 require at least one.
	 */
	int billStype=0;
	
	/**
	 * Running total in hundredths of a yuan, shown through Util.getTxnAmount.
	 */
	int totalCounts=0;

	/**
	 * Holds the order reply's HIDDEN and TEXT fields by name for the payment call.
	 */
	Bundle toPayBundle;
	/**
	 * accountID comes from the CONTRACTNO hidden field and money from the MONEY hidden field or
	 * the money spinner; onActivityResult records both.
	 */
	String accountID;
	String money;
	
	/**
	 * With no extras nothing is requested and only the empty layout shows.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_recharge_activity);

		dpi = this.getResources().getDisplayMetrics().density;
		
		spinner_types = new HashMap<Integer, ArrayList<String>>();
		spinner_codes = new HashMap<Integer, ArrayList<String>>();
		mapSSendCodeMap = new HashMap<Integer, String>();

		bodyLinearLayout = (LinearLayout) findViewById(R.id.order_recharge_body1);
		bodyLinearLayoutSubmit = (LinearLayout) findViewById(R.id.order_recharge_body2);
		
		get_order_json_params_hidden = new ArrayList<NameValuePair>();
		mapValue = new HashMap<Integer, String>();
		checkMapValue = new HashMap<Integer, String>();
		checkMapContent = new HashMap<Integer, String>();

		toPayBundle = new Bundle();
		
		Bundle b=this.getIntent().getExtras();
		if(null!=b){

			// productno also seeds the fresh ID parameter of the order request in onClick.
			productno = b.get("productno").toString();
			location = b.get("location").toString();
			 busiType=b.get("BUSITYPE").toString();

			// These locals only address the query. The fields of the same names are filled later
			// from the form's ACTION and METHOD (message FORM) and address the order.
			String addressUrl = b.get("addressUrl").toString();
			String addressMethod = b.get("addressMethod").toString();
			
			String sendData = b.get("sendData").toString();
			// getInt yields 0 when BILLSTYPE is absent, which gives the at-least-one rule.
			billStype=b.getInt("BILLSTYPE");
			System.out.println("多账单类型:"+billStype);
			System.out.println(sendData);
			List<NameValuePair> json_params = getQueryParams(addressMethod, sendData);
			// myHandler runs on the main thread, so no reply can be handled until onCreate
			// returns; the waiting dialog below is therefore always shown before the MSG_*
			// branches remove it.
			Thread queryThread=new Thread(new HttpPostThread(myHandler, addressUrl, json_params,this,FLAG_QUERY));
			queryThread.start();
			FLAG_EXECUTING=true;
			noteMsg = "正在查询,请稍后……";
			showDialog(DIALOG_WAINTING);
		}
	}

	/**
	 * Splits sendData on "^" and each piece at its first "=": "A=1^B=^C=x=y" gives A=1, B=null and
	 * C=x=y, after which method is appended last. A piece with no "=" makes substring throw.
	 */
	public List<NameValuePair> getQueryParams(String method, String sendData) {
		List<NameValuePair> json_params = Util.getJsonHttpParams2(this, "", "");
		String[] splitstr = sendData.split("\\^");
		for (int i = 0; i < splitstr.length; i++) {
			String key = splitstr[i].substring(0, splitstr[i].indexOf("="));
			String value = null;
			if (splitstr[i].indexOf("=") != splitstr[i].length() - 1) {
				value = splitstr[i].substring(splitstr[i].indexOf("=") + 1,
						splitstr[i].length());
			}
			json_params.add(new BasicNameValuePair(key, value));
		}
		json_params.add(new BasicNameValuePair("method", method));
		return json_params;
	}

	/**
	 * Receives the messages posted by HttpPostThread and by MyContentHandler during ParseXML. arg2
	 * tells query replies (FLAG_QUERY) from order replies (FLAG_ORDER). For form messages, msg.obj
	 * maps XMLLABELSTART to the element's attributes and XMLLABELEND to its text under "CONTENT".
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("msghandle", "msg.what = " + msg.what);

			// Element cases mostly act only for FLAG_QUERY; in the order phase only INPUT and HTML
			// do anything.
			switch (msg.what) {
			// By the time this message arrives, the order reply's HIDDEN and TEXT fields must
			// already be in toPayBundle (message INPUT with FLAG_ORDER).
			case XMLCode.HTML:
				// Query-phase HTML needs no action.
				if(msg.arg2==FLAG_QUERY){
					
				}else if(msg.arg2==FLAG_ORDER){
					
					// Reads payment fields straight out of toPayBundle; a key the order reply did
					// not supply is passed as null. PARTNERID fills several positions, and this
					// activity and REQUESTCODE are passed along.
					new BestPayLiteCheck((String)toPayBundle.get("PARTNERID"),
							(String)toPayBundle.get("PARTNERNAME"),
							(String)toPayBundle.get("PARTNERID"),
							(String)toPayBundle.get("PARTNERID"),
							(String)toPayBundle.get("PARTNERID"), 
							"1101111111111",
							(String)toPayBundle.get("PRODUCTNO"),//产品号
							(String)toPayBundle.get("PARTNERORDERID"),
							(String)toPayBundle.get("ORDERID"), 
							(String)toPayBundle.get("TXNAMOUNT"),
							(String)toPayBundle.get("RATING"),
							(String)toPayBundle.get("GOODSNAME"),
							(String)toPayBundle.get("GOODSCOUNT"),
							(String)toPayBundle.get("SIG"), 
							OrderRechargeActivity.this, 
							REQUESTCODE, 
							1).checkVersion();			
				}
				break;
			// The TITLE element's text becomes the fixed heading view.
			case XMLCode.TITLE:
				if(msg.arg2==FLAG_QUERY){
					Map<Integer, Map<String, Object>> msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
					TextView title=(TextView)findViewById(R.id.order_recharge_title);
					title.setText(msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
				}
				break;
			case XMLCode.TEXT:// 写入标签栏
				// Cast before the phase check; only the query phase uses it here.
				Map<Integer, Map<String, Object>> msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
				if(msg.arg2==FLAG_QUERY){
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout titleLayout = (LinearLayout)layoutInflater.inflate(R.layout.my_textview_order, null);
					TextView title=(TextView)titleLayout.findViewById(R.id.textView1);
					View lineView=titleLayout.findViewById(R.id.order_recharge_line_diliver);
					lineView.setVisibility(View.GONE);
					
					title.setTextSize(17);
					String content = msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString().trim();
					LinearLayout.LayoutParams lp = 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					lp.setMargins(10, (int) (10 * dpi), 10, 0);
					titleLayout.setLayoutParams(lp);
					
					title.setText(content);
					// The label with this exact text becomes the total line. It is tagged 130910
					// so that case can find it, and its first value sums the checked checkboxes
					// plus the radio tagged 601 that already exist. Example: content "…欠费：12.34元
					// 滞纳金：0.56元" adds 1234 + 56 = 1290, shown as the formatted amount of 1290.
					if (content.equals("账单欠费金额：")) {
						title.setTag(130910);
						
						lineView.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams lineLP=(LinearLayout.LayoutParams)lineView.getLayoutParams();
						lineLP.setMargins(0, 0, 0, (int)(10 * dpi));
						lineView.setLayoutParams(lineLP);
						
						// Checkbox tags are Integer objects from setCheckId, so findViewWithTag
						// with the boxed loop value matches them by equals.
						for (int i = 501; i < checkId; i++) {
							CheckBox checkBox = (CheckBox) bodyLinearLayout.findViewWithTag(i);
							if (checkBox.isChecked()) {
								String text = checkMapContent.get(i).trim();
								if (text.contains("欠费：")) {
									// The amount lies between the 3-character label "欠费：" and the
									// first "元"; the late-fee amount runs from the 4-character
									// "滞纳金：" to the last "元". The content must keep that layout
									// for both to parse.
									int start = text.indexOf("欠费：");
									int end = text.indexOf("元");
									String owingMoney = text.substring(start + 3, end);
									if (owingMoney == null || owingMoney.equals("")) {
										owingMoney = "0";
									}
									// Rounded to the nearest fen, as 0.29 * 100 is just below 29.
									totalCounts += Math.round(Double.valueOf(owingMoney.trim()) * 100);
								}
								if (text.contains("滞纳金：")) {
									int start = text.indexOf("滞纳金：");
									int end = text.lastIndexOf("元");
									String owingMoney = text.substring(start + 4, end);
									if (owingMoney == null || owingMoney.equals("")) {
										owingMoney = "0";
									}
									totalCounts += Math.round(Double.valueOf(owingMoney.trim()) * 100);
								}
							}
						}
						RadioButton radioBtn=null;
						 // Only the radio tagged 601 counts here, since the first radio is the one
						 // checked by default.
						 if(  (radioBtn=(RadioButton) bodyLinearLayout.findViewWithTag(601))!=null){
									String text = checkMapContent.get(601).trim();
									if (text.contains("欠费：")) {
										int start = text.indexOf("欠费：");
										int end = text.indexOf("元");
										String owingMoney = text.substring(start + 3, end);
										if (owingMoney == null || owingMoney.equals("")) {
											owingMoney = "0";
										}
										totalCounts += Math.round(Double.valueOf(owingMoney.trim()) * 100);
									}
									if (text.contains("滞纳金：")) {
										int start = text.indexOf("滞纳金：");
										int end = text.lastIndexOf("元");
										String owingMoney = text.substring(start + 4, end);
										if (owingMoney == null || owingMoney.equals("")) {
											owingMoney = "0";
										}
										totalCounts += Math.round(Double.valueOf(owingMoney.trim()) * 100);
									}
						 }
						title.setText(Html.fromHtml("总欠费金额："+"<font color=#C75555>"+Util.getTxnAmount(String.valueOf(totalCounts))+"</font>"+"元"));
					}
					// Every query TEXT element becomes a label, whether or not it is the total
					// line.
					bodyLinearLayout.addView(titleLayout);
					
								}
				break;
			case XMLCode.FORM:
				if (msg.arg2 == FLAG_QUERY) {
					msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
					// These fields, not onCreate's locals, address the order post.
					addressUrl = msgMap.get(MyContentHandler.XMLLABELSTART).get("ACTION").toString();
					addressMethod = msgMap.get(MyContentHandler.XMLLABELSTART).get("METHOD").toString();
					Log.d("addressUrl", "addressUrl = " + addressUrl);
					Log.d("addressUrl", "addressMethod = " + addressMethod);
				}
				break;
			case XMLCode.INPUT:// 生成表单控件
				msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
				if (msg.arg2 == FLAG_QUERY) {
					// Hidden values are kept in arrival order; CONTRACTNO and MONEY are also
					// copied out for the payment record.
					if (msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("HIDDEN")) {
						String key = msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString();
						String value = msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString();
						get_order_json_params_hidden.add(new BasicNameValuePair(
								key, value));
						if(key.equals("CONTRACTNO")){
							accountID=value;
							System.out.println("账户号="+value);
						}
						if(key.equals("MONEY")){
							money = Util.getTxnAmount(value);
							System.out.println("money="+value);
						}
					} else if (msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString()
							.equals("TEXT")) {
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Each TEXT field gets the next id from 101 and a tag equal to it, which
						// onClick uses to find and validate it.
						EditText editText = (EditText) layoutInflater
								.inflate(R.layout.my_editor_edit, null);
						setInputId(editText);
						editText.setTextSize(17);
						LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						lp.setMargins(10, (int) (10 * dpi), 10, 0);
						editText.setLayoutParams(lp);
						editText.setTag(editText.getId());
						editText.setSingleLine(true);
						mapValue.put(editText.getId(), msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME")
								.toString());
						
						bodyLinearLayout.addView(editText);
					}  else if(msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().trim().equals("CHECKBOX")){
						String content=msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString();
						String month="";
						String owing="";
						String zhina="";
						
						SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");
						SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
						try {
							// The first 8 characters are read as yyyyMMdd and shown as yyyy-MM-dd;
							// a parse failure leaves month empty.
							month=sdf2.format(sdf1.parse(content.substring(0, 8)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if(content.contains("欠费：")){
							int start = content.indexOf("欠费：");
							int end = content.indexOf("元");
							// end + 1 keeps the "元" for display, so "欠费：12.34元" shows "12.34元",
							// whereas the totals cut before it.
							String owingMoney=content.substring(start+3, end+1);
							if(owingMoney==null||owingMoney.equals("")){
								owingMoney="0元";
							}
							owing=owingMoney;
						}
						
						if(content.contains("滞纳金：")){
							int start = content.indexOf("滞纳金：");
							int end = content.lastIndexOf("元");
							String owingMoney=content.substring(start+4, end+1);
							if(owingMoney==null||owingMoney.equals("")){
								owingMoney="0元";
							}
							zhina=owingMoney;
						}
						
						
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout checkBoxLayout = (LinearLayout)layoutInflater.inflate(R.layout.my_checkbox, null);
						View lineView=checkBoxLayout.findViewById(R.id.order_recharge_checkbox_line_diliver);
						TextView monthTV = (TextView)checkBoxLayout.findViewById(R.id.order_recharge_checkbox_month);
						TextView owingTV = (TextView)checkBoxLayout.findViewById(R.id.order_recharge_checkbox_owing);
						TextView zhinaTV = (TextView)checkBoxLayout.findViewById(R.id.order_recharge_checkbox_zhina);
						CheckBox checkBox = (CheckBox)checkBoxLayout.findViewById(R.id.order_recharge_checkbox);
						
						monthTV.setTextSize(17);
						owingTV.setTextSize(17);
						zhinaTV.setTextSize(17);
						
						
						LinearLayout.LayoutParams lineLP=(LinearLayout.LayoutParams)lineView.getLayoutParams();
						lineLP.setMargins(0, 0, 0, (int)(10 * dpi));
						lineView.setLayoutParams(lineLP);
						
						// With billStype 1 every box is checked and disabled, so the user cannot
						// drop a bill, matching onClick's all-required rule.
						if(billStype==1)
						{
							checkBox.setButtonDrawable(R.drawable.radio2_p);
						    checkBox.setChecked(true);
						    checkBox.setEnabled(false);
						}
						else if(checkIsFirst){
							checkBox.setChecked(true);
						}
						monthTV.setText(month);
						owingTV.setText("欠款："+owing);
						zhinaTV.setText("滞纳金："+zhina);
						
						checkIsFirst=false;

						// Tags run 501, 502…; the view id stays unset, so lookups go by tag.
						checkBox.setTag(setCheckId(checkBox));
						
						LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						lp.setMargins(10, (int) (10 * dpi), 10, 0);
						checkBoxLayout.setLayoutParams(lp);
						
						mapValue.put((Integer)checkBox.getTag(), msgMap.get(MyContentHandler.XMLLABELSTART).get("name")
								.toString());
						checkMapContent.put((Integer)checkBox.getTag(), content);
						checkMapValue.put((Integer)checkBox.getTag(),msgMap.get(MyContentHandler.XMLLABELSTART).get("value").toString());
						
						bodyLinearLayout.addView(checkBoxLayout);
					}else if(msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().trim().equals("RADIO")){
						String content=msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString();
						String month="";
						String owing="";
						String zhina="";
						
						SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");
						SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
						try {
							month=sdf2.format(sdf1.parse(content.substring(0, 8)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if(content.contains("欠费：")){
							int start = content.indexOf("欠费：");
							int end = content.indexOf("元");
							String owingMoney=content.substring(start+3, end+1);
							if(owingMoney==null||owingMoney.equals("")){
								owingMoney="0元";
							}
							owing=owingMoney;
						}
						
						if(content.contains("滞纳金：")){
							int start = content.indexOf("滞纳金：");
							int end = content.lastIndexOf("元");
							String owingMoney=content.substring(start+4, end+1);
							if(owingMoney==null||owingMoney.equals("")){
								owingMoney="0元";
							}
							zhina=owingMoney;
						}
						
						
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout radioBtnLayout = (LinearLayout)layoutInflater.inflate(R.layout.my_radio, null);
						View lineView=radioBtnLayout.findViewById(R.id.order_recharge_radio_line_diliver);
						RadioButton radioBtn = (RadioButton)radioBtnLayout.findViewById(R.id.order_recharge_radio);
						TextView monthTV = (TextView)radioBtnLayout.findViewById(R.id.order_recharge_radio_month);
						TextView owingTV = (TextView)radioBtnLayout.findViewById(R.id.order_recharge_radio_owing);
						TextView zhinaTV = (TextView)radioBtnLayout.findViewById(R.id.order_recharge_radio_zhina);
						
						// Radios are tagged 601, 602… and sit in separate inflated layouts with no
						// RadioGroup, so the 130910 case keeps only one selected by hand.
						radioBtn.setTag(setRadioId(radioBtn));
						
						LinearLayout.LayoutParams lineLP=(LinearLayout.LayoutParams)lineView.getLayoutParams();
						lineLP.setMargins(0, 0, 0, (int)(10 * dpi));
						lineView.setLayoutParams(lineLP);
						
						monthTV.setTextSize(17);
						owingTV.setTextSize(17);
						zhinaTV.setTextSize(17);
				
						monthTV.setText(month);
						owingTV.setText("欠 款："+owing);
						zhinaTV.setText("滞纳金："+zhina);

						// The selected radio is disabled so tapping it again does nothing; other
						// radios re-enable when deselected.
						if(radioIsFirst){
							radioBtn.setChecked(true);
							radioBtn.setEnabled(false);
							radioBtn.setButtonDrawable(R.drawable.point1);
						}
						radioIsFirst=false;
						
						mapValue.put((Integer)radioBtn.getTag(), msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString());
						checkMapContent.put((Integer)radioBtn.getTag(), content);
						checkMapValue.put((Integer)radioBtn.getTag(),msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString());

						
						LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, (int) (10 * dpi), 10, 0);
						radioBtnLayout.setLayoutParams(lp);
						
						bodyLinearLayout.addView(radioBtnLayout);
					}else if (msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString()
							.equals("SUBMIT")) {
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						Button btn = (Button) layoutInflater.inflate(
								R.layout.my_button, null);
						setButtonId(btn);
						// The "SUBMIT" tag is the string onClick checks, so only this button
						// triggers an order.
						btn.setTag(msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString());
						btn.setText(msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString());
						LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						lp.setMargins(10, (int) (20 * dpi), 10, (int) (20 * dpi));
						btn.setLayoutParams(lp);
						btn.setOnClickListener(OrderRechargeActivity.this);
						// The button goes into the second body layout, so rebuilding or
						// re-inserting form views in the first never moves it.
						bodyLinearLayoutSubmit.addView(btn);
					}
				} else if (msg.arg2 == FLAG_ORDER) {
					// In the order reply, HIDDEN and TEXT fields carry the payment parameters read
					// back out in case HTML.
					if (msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("HIDDEN")
							|| msgMap.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString()
									.equals("TEXT")) {
						String key = msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString();
						String value = msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString();
						Log.d(key, value);
						// A later field with the same name replaces an earlier value.
						toPayBundle.putString(key, value);
					}
				}
				break;
			case XMLCode.SELECT:// 生成下拉框
			case XMLCode.OPTION:// 生成下拉框选择
				if (msg.arg2 == FLAG_QUERY) {
					if(msg.what == XMLCode.SELECT){
						// XMLLABELSTART opens a new select and gets fresh lists. Each OPTION appends
						// one option, and a later SELECT builds the spinner from them. Fresh lists keep
						// earlier spinners' options apart.
						if(msg.arg1 == MyContentHandler.XMLLABELSTART){
							spinner_types_array = new ArrayList<String>();
							spinner_codes_array = new ArrayList<String>();
							break ;
						}
						msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
						
						// The MONEY select gets an extra "其它金额" entry with an empty code, placed
						// after all options; that empty code is what makes MyMoneySpinnerListener
						// show the custom-amount edit. Options 10 and 20 give labels [10, 20,
						// 其它金额] and codes ["10", "20", ""].
						if(msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString().equals("MONEY")){
							spinner_types_array.add("其它金额");
							spinner_codes_array.add("");
						}
						Log.d("SELECT", msgMap.toString());

						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						Spinner spinner = (Spinner) layoutInflater.inflate(
								R.layout.my_spinner, null);

						setSpinnerId(spinner);

						spinner.setTag(spinner.getId());
						spinner.setBackgroundResource(R.drawable.data_time_btn);
						LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								
						lp.setMargins(10, (int) (10 * dpi), 10, 0);
						spinner.setLayoutParams(lp);
						
						
						mapValue.put(spinner.getId(), msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME")
								.toString());
						// The lists are stored by reference, which works because the next SELECT
						// start replaces the fields rather than clearing these lists.
						spinner_types.put(spinner.getId(), spinner_types_array);
						spinner_codes.put(spinner.getId(), spinner_codes_array);

						String[] arrayString = new String[spinner_types_array
								.size()];
						String[] arrayString1 = spinner_types
								.get(spinner.getId()).toArray(arrayString);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								OrderRechargeActivity.this,android.R.layout.simple_spinner_item, arrayString1);
						adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);

						// Only the MONEY spinner can switch to a typed amount; others just record
						// the selected code.
						if(msgMap.get(MyContentHandler.XMLLABELSTART).get("NAME").toString().equals("MONEY")){
							
							moneySpinnerId = spinner.getId();
							MyMoneySpinnerListener ms = new MyMoneySpinnerListener(
									spinner);
							spinner.setOnItemSelectedListener(ms);
						}else{

							MySpinnerListener ms = new MySpinnerListener(spinner);
							spinner.setOnItemSelectedListener(ms);
						}

						bodyLinearLayout.addView(spinner);
					}else if(msg.what == XMLCode.OPTION){
						msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
						// The label is the option text and the code is its VALUE attribute,
						// appended together so positions line up.
						spinner_types_array.add(msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
						spinner_codes_array.add(msgMap.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString());
					}

				}

				break;
			case HttpPostThread.MSG_OK:
				// Every reply or error closes the waiting dialog first.
				removeDialog(DIALOG_WAINTING);
				if(msg.arg2==FLAG_QUERY){
					// 解析XML返回表单数据
					String res = (String) msg.obj;
					JSONObject JsonResult;
					try {
						JsonResult = new JSONObject(res);
						// Only "000000" counts as success, and then the RESERVED string is parsed
						// as XML. A query failure uses DIALOG_MSG_NOTE_2, whose button finishes
						// the activity, since no form exists yet.
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							ParseXML(JsonResult.getString("RESERVED"),FLAG_QUERY);
						} else {
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_MSG_NOTE_2);
						}
					} catch (JSONException e) {
							
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_MSG_NOTE_2);
					}
				}else if(msg.arg2==FLAG_ORDER){
					// 解析XML返回表单数据
					String res = (String) msg.obj;
					JSONObject JsonResult;
					try {
						JsonResult = new JSONObject(res);
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							ParseXML(JsonResult.getString("RESERVED"),FLAG_ORDER);
						} else {
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							// An order failure uses DIALOG_MSG_NOTE, which only closes, leaving
							// the form for another submit.
							showDialog(DIALOG_MSG_NOTE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_MSG_NOTE);
					}
				}
				break;
			case HttpPostThread.MSG_ERROR:	
			case HttpPostThread.MSG_TIMEOUT:
				removeDialog(DIALOG_WAINTING);
				// Errors and timeouts share the timeout texts; nothing is shown once onDestroy has
				// cleared FLAG_EXECUTING.
				if(FLAG_EXECUTING){
					if(msg.arg2==FLAG_QUERY){
						noteMsg="查询超时";
						showDialog(DIALOG_MSG_NOTE_2);
					}else{
						noteMsg="订单生成超时";
						showDialog(DIALOG_MSG_NOTE);
					}
				}
				break;
			case HttpPostThread.MSG_NETWORK_ERROR:
				removeDialog(DIALOG_WAINTING);
				if(FLAG_EXECUTING){
					showDialog(DIALOG_NETWORK_ERROR);
				}
				break;
				
			case 130910:
				if(msg.arg2==FLAG_QUERY){
					// Listeners are attached here, after the default checked states were set, so
					// those initial setChecked calls never reach them and the total is not counted
					// twice.
					final TextView totalTV=(TextView)bodyLinearLayout.findViewWithTag(130910);
					for(int i=601;i<radioId;i++){
						final RadioButton radioBtn=(RadioButton)bodyLinearLayout.findViewWithTag(i);
						radioBtn.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								// A radio click rebuilds the total from zero using only this
								// radio's content, so amounts added by checkboxes drop out of the
								// shown total at that point.
								totalCounts=0;
								radioBtn.setChecked(true);
								radioBtn.setEnabled(false);
								// Deselects and re-enables every other radio in the 601 range and
								// gives it the unselected drawable.
								for(int j=601;j<radioId;j++){
									if(j!=(Integer)radioBtn.getTag()){
										RadioButton radio=(RadioButton)bodyLinearLayout.findViewWithTag(j);
										radio.setChecked(false);
										radio.setEnabled(true);
										radio.setButtonDrawable(R.drawable.point2);
									}
								}
								radioBtn.setButtonDrawable(R.drawable.point1);
								String text=checkMapContent.get((Integer)radioBtn.getTag()).trim();
								if(text.contains("欠费：")){
									int	start=text.indexOf("欠费：");
									int end=text.indexOf("元");
									String owingMoney=text.substring(start+3,end);
									if(owingMoney==null||owingMoney.equals("")){
										owingMoney="0";
									}
									totalCounts+=Math.round(Double.valueOf(owingMoney.trim())*100);
								}
								if(text.contains("滞纳金：")){
									int start=text.indexOf("滞纳金：");
									int end=text.lastIndexOf("元");
									String owingMoney=text.substring(start+4, end);
									if(owingMoney==null||owingMoney.equals("")){
										owingMoney="0";
									}
									totalCounts+=Math.round(Double.valueOf(owingMoney.trim())*100);
								}
								
								if(totalTV!=null){
									totalTV.setText(Html.fromHtml("总欠费金额："+"<font color=#C75555>"+Util.getTxnAmount(String.valueOf(totalCounts))+"</font>"+"元"));
								}
							}
							
						});
					}
					
					for(int i=501;i<checkId;i++){
						final CheckBox checkBox = (CheckBox) bodyLinearLayout.findViewWithTag(i);
						// Checking adds the box's amounts and unchecking subtracts the same
						// rounded values, so toggling returns totalCounts exactly to its old
						// value. Disabled boxes under billStype 1 never fire this.
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
								System.out.println("CheckBox");
								
								String text=checkMapContent.get((Integer)checkBox.getTag()).trim();
								if(isChecked){
									if(text.contains("欠费：")){
										int	start=text.indexOf("欠费：");
										int end=text.indexOf("元");
										String owingMoney=text.substring(start+3,end);
										if(owingMoney==null||owingMoney.equals("")){
											owingMoney="0";
										}
										totalCounts+=Math.round(Double.valueOf(owingMoney.trim())*100);
									}
									if(text.contains("滞纳金：")){
										int start=text.indexOf("滞纳金：");
										int end=text.lastIndexOf("元");
										String owingMoney=text.substring(start+4, end);
										if(owingMoney==null||owingMoney.equals("")){
											owingMoney="0";
										}
										totalCounts+=Math.round(Double.valueOf(owingMoney.trim())*100);
									}
									if(totalTV!=null){
										totalTV.setText(Html.fromHtml("总欠费金额："+"<font color=#C75555>"+Util.getTxnAmount(String.valueOf(totalCounts))+"</font>"+"元"));
									}
								}else{
									if(text.contains("欠费：")){
										int	start=text.indexOf("欠费：");
										int end=text.indexOf("元");
										String owingMoney=text.substring(start+3,end);
										if(owingMoney==null||owingMoney.equals("")){
											owingMoney="0";
										}
										totalCounts-=Math.round(Double.valueOf(owingMoney.trim())*100);
									}
									if(text.contains("滞纳金：")){
										int start=text.indexOf("滞纳金：");
										int end=text.lastIndexOf("元");
										String owingMoney=text.substring(start+4, end);
										if(owingMoney==null||owingMoney.equals("")){
											owingMoney="0";
										}
										totalCounts-=Math.round(Double.valueOf(owingMoney.trim())*100);
									}
									if(totalTV!=null){
										totalTV.setText(Html.fromHtml("总欠费金额："+"<font color=#C75555>"+Util.getTxnAmount(String.valueOf(totalCounts))+"</font>"+"元"));
									}
								}			
							}
						});
					}						
				}
				break;
			}
		}
	};



	/**
	 * Parses the XML string with SAX; MyContentHandler posts each element to myHandler tagged with
	 * flag. The entity resolver answers every external entity with empty input, so nothing outside
	 * the string is read. Any parse or setup failure shows DIALOG_MSG_NOTE_2, which finishes the
	 * activity even in the order phase.
	 */
	private void ParseXML(String xmlString, int flag) {
		// 创建一个解析xml的工厂对象
		// 解析xml
		String errMsg = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 得到一个解析器
			SAXParser sp;
			sp = spf.newSAXParser();
			// 得到一个xml的读取器
			XMLReader reader;
			reader = sp.getXMLReader();
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// 设置读取器的事件处理器
			ContentHandler contentHandler = new MyContentHandler(
					myHandler, flag);
			reader.setContentHandler(contentHandler);
			// 读取xml字符串
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlString
					.getBytes());
			InputSource inputSource = new InputSource(bais);
			reader.parse(inputSource);
		} catch (IOException e) {
			errMsg = "XMLERR";
		} catch (SAXException e) {
			Log.d("lmn", "解析文档时错: " + e.getMessage());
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

	/**
	 * Copies PARTNERID into three SUPPLYORGCODE keys, adds a fixed fourth, and starts the named
	 * PaymentActivity for a result under REQUESTCODE. A bundle without PARTNERID makes toString
	 * throw, and without that app installed the start throws ActivityNotFoundException.
	 */
	private void ToPayPaymentActivity(Bundle mBundle) {
		mBundle.putString("SUPPLYORGCODE1", mBundle.get("PARTNERID").toString());
		mBundle.putString("SUPPLYORGCODE2", mBundle.get("PARTNERID").toString());
		mBundle.putString("SUPPLYORGCODE3", mBundle.get("PARTNERID").toString());
		mBundle.putString("SUPPLYORGCODE4", "1101100000000000");

		Intent intent = new Intent("android.intent.action.MAIN");
		ComponentName componentName = new ComponentName(
				"com.chinatelecom.bestpayclient",
				"com.chinatelecom.bestpayclient.PaymentActivity");
		intent.setComponent(componentName);
		intent.putExtras(mBundle);
		Log.d("bundle", mBundle.toString());
		startActivityForResult(intent, REQUESTCODE);
	}

	/**
	 * Gives the view the current counter value and advances it, so ids in each range are
	 * consecutive.
	 */
	private void setSpinnerId(Spinner spinner) {
		spinner.setId(spinnerId);
		spinnerId ++;
	}

	private void setInputId(EditText editText) {
		editText.setId(inputId);
		inputId ++;
	}

	private void setButtonId(Button button) {
		button.setId(buttonId);
		buttonId ++;
	}
	/**
	 * The checkbox itself is untouched; the value before the increment is returned for use as its
	 * tag, so the first call returns 501 and leaves checkId at 502.
	 */
	private int setCheckId(CheckBox checkBox) {
		int i= checkId ++;
		return i;
	}
	private int setRadioId(RadioButton radio) {
		int i=radioId++;
		return i ;
	}
	
	/**
	 * Managed dialogs are cached per id and read noteMsg only when built, so the code calls
	 * removeDialog before the same id is shown with new text; otherwise a stale message would
	 * reappear.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAINTING: // 缴费等待提示
	         CustomProgressBarDialog_1.Builder waintingNote = new CustomProgressBarDialog_1.Builder(this);
	         waintingNote.setTitle(getString(R.string.dialog_title))
	                .setMessage(noteMsg);
	         dialog = waintingNote.create();
			break;
		case DIALOG_MSG_NOTE:
//	        提示对话框
	        CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
	        customBuilder1.setTitle(getString(R.string.dialog_title))
	                .setMessage(noteMsg)
	                .setPositiveButton(R.string.sure,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                            	removeDialog(DIALOG_MSG_NOTE);
	                            }
	                        });
	        dialog = customBuilder1.create();
			break;
		case DIALOG_MSG_NOTE_2:
			//	提示对话框
	        CustomDialog.Builder customBuilder2 = new CustomDialog.Builder(this);
	        customBuilder2.setTitle(getString(R.string.dialog_title))
	                .setMessage(noteMsg)
	                .setPositiveButton(R.string.sure,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                            	removeDialog(DIALOG_MSG_NOTE_2);
	                            	// Closing the query-phase note also ends the activity.
	                            	finish();
	                            }
	                        });
	        dialog = customBuilder2.create();
			
			break;
		case DIALOG_NETWORK_ERROR:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setTitle(R.string.dialog_title).setMessage(
                    R.string.network_error_message).setNegativeButton(
                    R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(
                    R.string.setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    });
        dialog = customBuilder.create();
			break;
		}
		return dialog;
	}

	public void onClick(View v) {
		// Only the submit button carries this string tag; other views with this listener are
		// ignored.
		if ("SUBMIT".equals(v.getTag())) {
			List<NameValuePair> get_order_json_params = Util.getJsonHttpParams(
					this, addressMethod, "", "");
			get_order_json_params.add(new BasicNameValuePair("CHANNELNO", Util
							.getChanel(this)));
			// The check is a substring test over the whole hidden list text. Adding to the hidden
			// list itself means later clicks do not add BILLSTYPE again.
			if(!get_order_json_params_hidden.toString().contains("BILLSTYPE")){
				get_order_json_params_hidden.add(new BasicNameValuePair("BILLSTYPE",String.valueOf(billStype)));
			}
			int i=0;
			for (i = 0; i < get_order_json_params_hidden.size(); i++) {
				get_order_json_params.add(get_order_json_params_hidden.get(i));
			}
			Log.d("lmn", get_order_json_params.toString());


			// Groups checked boxes by field name, each value followed by "|". Boxes named BILL
			// with values a (checked), b (unchecked) and c (checked) give "a|c|". A name enters
			// the map only when one of its boxes is checked, so no stored value is empty.
			Map<String,String> names=new HashMap<String,String>();
			for (i = 501; i < checkId; i++) {
				CheckBox checkBox = (CheckBox) bodyLinearLayout.findViewWithTag(i);

				if(names.containsKey(mapValue.get(i))){
					String checkBoxValue = names.get(mapValue.get(i));
					if(checkBox.isChecked()){
						checkBoxValue += checkMapValue.get(i) + "|";
					}
					names.remove(mapValue.get(i));
					names.put(mapValue.get(i), checkBoxValue);
				}else{
					if(checkBox.isChecked()){
						names.put(mapValue.get(i), checkMapValue.get(i) + "|");
					}
				}

			}
			int billCount=0;

			Set<String> sets=names.keySet();
			for(String set:sets){
				String value=names.get(set);
				// Drops the trailing "|", so "a|c|" is sent as "a|c"; splitting "a|c|" on "|"
				// gives 2, since split discards trailing empty strings, so billCount counts
				// checked boxes.
				String realValue=value.substring(0,value.length()-1);
				get_order_json_params.add(new BasicNameValuePair(
						set, realValue));
				if(realValue.contains("|")){
					billCount += value.split("\\|").length;
				}else{
				billCount += 1;
				}
			}
			System.out.println("多账单类型:"+billStype);
			// Bill-count rules apply only when checkboxes exist: billStype 0 and 3 need at least
			// one, and billStype 1 needs all, checkId - 501 of them.
			if (checkId > 501) {
				if (billCount== 0&&billStype==0) {
					new CustomToast(this, "至少选择一项，请确认", Toast.LENGTH_SHORT, 0).show();
					return;
				}else if(billStype==3){
					if (billCount < 1) {
					new CustomToast(this, "至少选择一项，请确认", Toast.LENGTH_SHORT, 0).show();
					return;
				}}
				else
				if(billStype==1){
					int size=checkId-501;
					if (billCount < size) {
						new CustomToast(this, "需要全部选择，请确认", Toast.LENGTH_SHORT, 0).show();
						return;
					}}
			}
			
			// Each checked radio adds its own name and value; the click handlers keep exactly one
			// checked.
			for(i=601;i<radioId;i++){
				RadioButton radioBtn=(RadioButton)bodyLinearLayout.findViewWithTag(i);
				if(radioBtn.isChecked()){
					get_order_json_params.add(new BasicNameValuePair(
							mapValue.get(i), checkMapValue.get(i)));
				}
			}

			// Each TEXT field is checked in order: non-blank, no leading or trailing dot, not a
			// literal zero, then Util.isFen. The first failure shows a toast and sends nothing;
			// the text goes out as typed.
			for (i = 101; i < inputId; i++) {
				EditText dt = (EditText) bodyLinearLayout.findViewWithTag(i);
				String text = dt.getText().toString();
				if(text.trim().equals("")){
					noteMsg="查询数据不能为空";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				if(!isRightInput(text)){
					noteMsg="请输入正确缴费金额";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				if(text.equals("0")||text.equals("0.0")||text.equals("0.00")){
					noteMsg="请输入正确缴费金额";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				if(!Util.isFen(text)){
					noteMsg="充值金额最小单位为分,请确认。";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				get_order_json_params.add(new BasicNameValuePair(mapValue.get(i), dt.getText().toString()));
			}
			Log.d("lmn", "inputId = " + inputId);
			// 302 means the custom-amount edit is shown; its amount passes the same checks and
			// replaces the money spinner's code with Util.yuan2fen of the text.
			if(inputMId == 302 ){
				EditText money = (EditText)bodyLinearLayout.findViewWithTag(301);
				String count = money.getText().toString().trim();
				if(count.equals("")){
					noteMsg="查询数据不能为空";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				if(!isRightInput(count)){
					noteMsg="请输入正确缴费金额";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				if(count.equals("0")||count.equals("0.0")||count.equals("0.00")){
					noteMsg="请输入正确缴费金额";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}
				
				if(!Util.isFen(count)){
					noteMsg="充值金额最小单位为分,请确认。";
					new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0).show();
					return ;
				}				
				mapSSendCodeMap.put(moneySpinnerId, Util.yuan2fen(money.getText().toString()));
			}

			// Every spinner sends its stored code; a spinner with no stored code sends null. The
			// MONEY spinner's code also becomes the recorded money.
			for (i = 401; i < spinnerId; i++) {
				Spinner spinner = (Spinner) bodyLinearLayout.findViewWithTag(i);
				get_order_json_params.add(new BasicNameValuePair(mapValue.get(i), mapSSendCodeMap.get(i)));
				if(mapValue.get(i).equals("MONEY")){
					this.money = Util.getTxnAmount(mapSSendCodeMap.get(i));
				}
			}
			// Removes only the first ID parameter, then appends a fresh one from
			// Util.getPosSeqno(productno).
			for(int j=0;j<get_order_json_params.size();j++){
				
				if(get_order_json_params.get(j).getName().equals("ID")){
					get_order_json_params.remove(j);
					break;
				}
			}
			
			get_order_json_params.add(new BasicNameValuePair("ID", Util
					.getPosSeqno(productno)));			
			
			// The order goes to the FORM ACTION and its replies carry FLAG_ORDER.
			new Thread(new HttpPostThread(myHandler, addressUrl,
					get_order_json_params,this,FLAG_ORDER)).start();

			FLAG_EXECUTING=true;
			noteMsg="正在生成订单,请稍后……";
			showDialog(DIALOG_WAINTING);
			
			
			
		}
	}

	/**
	 * Only the first dot is examined: ".5" fails (dot at index 0), "5." fails (nothing after it),
	 * and "5.25", "5" and "1.2.3" pass here.
	 */
	private boolean isRightInput(String input) {
		boolean isRight=true;
		if(input.contains(".")){
			int index = input.indexOf(".");
			int len = input.substring(index).length();
			if(index==0||len==1){
				isRight=false;
			}
		}
		return isRight;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies arriving after this are dropped by the FLAG_EXECUTING checks in myHandler.
		FLAG_EXECUTING=false;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUESTCODE){
			// Result code 0 is taken as success and stores a record of busiType, the current time
			// to the minute, money and accountID. Either way noteMsg is set but the activity
			// finishes without showing it.
			if(resultCode == 0){

				SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String currentTime=dateformat1.format(new Date());
				
				SDMPay sdmRecord=new SDMPay(busiType,currentTime,money,accountID);
				SDMPayManager manager=new SDMPayManager(this);
				manager.insertSDMRecord(sdmRecord);
				
				noteMsg = "缴费成功!";
				finish();
			}else{
				noteMsg = "缴费失败!";
				finish();
			}
		}
	}
	
	/**
	 * Handles the MONEY spinner, whose last entry has an empty code meaning a typed amount.
	 */
	public class MyMoneySpinnerListener implements AdapterView.OnItemSelectedListener{
		
		private Spinner spinner;
		
		public MyMoneySpinnerListener(Spinner s) {
			this.spinner = s;
		}

		/**
		 * Android normally delivers one selection for the initial position after layout, so the
		 * spinner has a code before any user action. A real code removes the custom edit (tag 301)
		 * if shown and lowers inputMId back to 301; the empty code adds that edit before the
		 * body's last child and raises inputMId to 302.
		 */
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			EditText dt;
			Log.d("lmnid", spinner.getId() + "");
			LayoutInflater layoutInflater;
			// Cleared first so a switch to the typed-amount entry leaves no code stored until
			// submit fills it.
			if (mapSSendCodeMap.get(spinner.getId()) != null) {
				mapSSendCodeMap.remove(spinner.getId());
			}
			
			String code = spinner_codes
					.get(spinner.getId()).get(arg2);
			if(code.length()!=0){
				if((dt = (EditText)bodyLinearLayout.findViewWithTag(301))!=null ){
					inputMId--;
					// removeViewInLayout does not request a new layout itself; the invalidate call
					// marks the body for redraw.
					bodyLinearLayout.removeViewInLayout(dt);
					bodyLinearLayout.invalidate();
				}
				mapSSendCodeMap.put(spinner.getId(), code);
			}else{
				if (mapSSendCodeMap.get(spinner.getId()) != null) {
					mapSSendCodeMap.remove(spinner.getId());
				}
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				EditText editText = (EditText) layoutInflater.inflate(
						R.layout.my_editor_psw, null);
				editText.setId(inputMId);
				inputMId ++;
				LinearLayout.LayoutParams lp = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				lp.setMargins(10, (int) (10 * dpi), 10, 0);
				editText.setLayoutParams(lp);
				editText.setTag(editText.getId());
				editText.setHint("请输入缴费金额(单位:元)");
				// Numeric keyboard with a decimal point, since the amount is entered in yuan and
				// converted to fen only at submit.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				editText.setSingleLine(true);
				bodyLinearLayout.addView(editText,bodyLinearLayout.getChildCount()-1);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	/**
	 * Records the code at the selected position for an ordinary spinner; onClick sends it under
	 * the spinner's field name.
	 */
	public class MySpinnerListener implements AdapterView.OnItemSelectedListener{
		
		private Spinner spinner;
		
		public MySpinnerListener(Spinner s) {
			this.spinner = s;
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.d("lmnid", spinner.getId() + "");
			if (mapSSendCodeMap.get(spinner.getId()) != null) {
				mapSSendCodeMap.remove(spinner.getId());
			}
			mapSSendCodeMap.put(
					spinner.getId(),spinner_codes
							.get(spinner.getId()).get(arg2));
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
}
