/*
 * Asks a server for a query form that fits the region and business type passed in the intent,
 * builds that form's widgets at run time from XML in the reply, and hands the user's entries on to
 * OrderRechargeActivity. onCreate starts selectpartner, whose AsyncTask posts the request; on
 * success it passes the RESERVED XML to ParseXML, and MyContentHandler turns the elements into
 * messages for myHandler, which adds labels, fields, spinners and a submit button to
 * bodyLinearLayout. Widgets get sequential ids from three counters, and onClick walks the input
 * and spinner ranges to join NAME=VALUE pairs separated by '^'. Text fields are prefilled from
 * shared preferences, saved back on submit, and can be filled by a barcode scan.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtaria.lmn.pay.net.HttpRequest;
import com.galtaria.lmn.pay.util.Log;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.view.CustomToast;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;
import com.caltania.zbar.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QueryMsgActivity extends Activity implements View.OnClickListener {

	/**
	 * Ids for showDialog and onCreateDialog. Confirming DIALOG_MSG_NOTE_2 also closes the
	 * activity, so it is used when the form can't be shown.
	 */
	private static final int DIALOG_WAINTING = 1;
	private static final int DIALOG_MSG_NOTE = 2;
	private static final int DIALOG_MSG_NOTE_2 = 3;
	LinearLayout bodyLinearLayout;
	/**
	 * Screen density, used to turn dp margins into pixels, e.g. 10 dp at density 2.0 gives 20 px.
	 */
	private float dpi;
	private String productno;
	private String busiType;
	String city;
	/**
	 * Filled for text, password and spinner widgets. onClick reads it by id for the name half of
	 * each pair.
	 */
	Map<Integer, String> mapValue; // 控件id对应的参数名
	AsyncTask<String, Integer, String> task;
	/**
	 * Next id to hand out for each widget kind. The starting values 101 and 201 must match the
	 * loop bounds in onClick.
	 */
	int inputId = 101;
	int spinnerId = 201;
	int buttonId = 301;
	/**
	 * Shared message text. onCreateDialog reads it when a dialog is built, so it must be set
	 * before each showDialog call.
	 */
	private String noteMsg;
	private String location;
	/**
	 * spinner_types maps a spinner id to its option labels and spinner_codes to its option values.
	 * The two *_array lists are the ones being filled between a SELECT start and its end.
	 */
	Map<Integer, ArrayList<String>> spinner_types;
	ArrayList<String> spinner_types_array = null;
	Map<Integer, ArrayList<String>> spinner_codes;
	ArrayList<String> spinner_codes_array = null;
	/**
	 * For each spinner id, the value code of the option currently selected.
	 */
	Map<Integer, String> mapSSendCodeMap = null;
	/**
	 * Hidden inputs joined as NAME=VALUE^. They are appended after the visible fields at submit.
	 */
	String send_params0;
	/**
	 * Text of the last label. The next TEXT input uses it to decide whether to show the scan link.
	 */
	private String curTitle = "";
	/**
	 * Action and method from the FORM element, forwarded unchanged in the submit bundle.
	 */
	String addressUrl;
	String addressMethod;
	/**
	 * Taken from a hidden BILLSTYPE input, and 0 when that value is empty.
	 */
	int billStype = 0;
	private SharedPreferences pref;
	/**
	 * Ids of TEXT inputs only, not password fields. They mark which fields are saved to
	 * preferences and which can receive a scan result.
	 */
	private ArrayList<Integer> editArr;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_partner_activity);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		bodyLinearLayout = (LinearLayout) findViewById(R.id.select_partner_body1);
		dpi = getResources().getDisplayMetrics().density;

		// The maps must exist before selectpartner runs, because myHandler fills them as the form
		// is built.
		mapValue = new HashMap<Integer, String>();
		editArr=new ArrayList<Integer>();

		spinner_types = new HashMap<Integer, ArrayList<String>>();
		spinner_codes = new HashMap<Integer, ArrayList<String>>();
		mapSSendCodeMap = new HashMap<Integer, String>();

		Bundle b = getIntent().getExtras();
		// Without extras no request is made and the form stays empty. With extras, all eight keys
		// must be present, since toString on a missing one throws NullPointerException.
		if (b != null) {
			productno = b.get("PRODUCTNO").toString();
			location = b.get("LOCATION").toString();
			busiType = b.get("BUSITYPE").toString();
			city = b.get("CITY").toString();
			selectpartner(b.get("PROVINCE").toString(), b.get("CITY")
					.toString(), b.get("DISTRICT").toString(), b.get("PROC")
					.toString(), b.get("CITYC").toString(), b.get("COMPC")
					.toString(), b.get("BUSITYPE").toString());
		}
	}

	/**
	 * 选择运营商请求
	 */
	private void selectpartner(String province, String city, String disTrict,
			String proC, String cityC, String compC, String busiType) {
		// Kept in a field so that onDestroy can cancel a request still in flight.
		task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				// Positions must match the argument order of the execute call below.
				String mobileSeq = params[0];
				String currentVerson = params[1];
				String province = params[2];
				String city = params[3];
				String district = params[4];
				String produceNo = params[5];
				String proC = params[6];
				String cityC = params[7];
				String compC = params[8];
				String busiType = params[9];

				// Util supplies the common parameters for the "selectpartner" request, and the
				// form-specific fields are appended after them.
				List<NameValuePair> json_params = Util.getJsonHttpParams(
						QueryMsgActivity.this, "selectpartner", "", "");

				json_params.add(new BasicNameValuePair("ID", mobileSeq));
				json_params.add(new BasicNameValuePair("CURRENTVERSION",
						currentVerson));
				json_params.add(new BasicNameValuePair("PROVINCE", province));
				json_params.add(new BasicNameValuePair("CITY", city));
				json_params.add(new BasicNameValuePair("DISTRICT", district));
				json_params.add(new BasicNameValuePair("PRODUCTNO", produceNo));
				json_params.add(new BasicNameValuePair("PROC", proC));
				json_params.add(new BasicNameValuePair("CITYC", cityC));
				json_params.add(new BasicNameValuePair("COMPC", compC));
				json_params.add(new BasicNameValuePair("BUSITYPE", busiType));

				String result = "";
				// Protocol and I/O failures become the timeout string. onPostExecute compares the
				// result against that string to tell a failure from a real reply.
				try {
					result = HttpRequest.httpRequest(
							"https://client.payservice.example/MEPF_INF2/httppost",
							json_params, QueryMsgActivity.this);

				} catch (ClientProtocolException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}
				return result;
			}

			protected void onPreExecute() {
				// noteMsg is set first because the waiting dialog reads it when it is built.
				noteMsg = getString(R.string.recharge_wainting_dialog_2);
				showDialog(DIALOG_WAINTING);
			}

			protected void onPostExecute(String result) {
				// removeDialog, rather than dismiss, so that the next showDialog builds a fresh
				// dialog with the current noteMsg.
				removeDialog(DIALOG_WAINTING);
				if (!result.equals(getResources().getString(R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);
						// "000000" marks success. RESERVED then carries the form XML that ParseXML
						// turns into widgets.
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							ParseXML(JsonResult.getString("RESERVED"));
							System.out.println(JsonResult
									.getString("RESERVED"));

						} else {
							// For example, ERRORMSG "busy" with ERRORCODE "123" shows "busy(123)".
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_MSG_NOTE_2);
						}
					} catch (JSONException e) {
						// A reply that is not JSON, or lacks ERRORCODE, RESERVED or ERRORMSG, is
						// reported like a form that can't be parsed.
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_MSG_NOTE_2);
					}
				} else {
					noteMsg = getResources().getString(R.string.conntect_time_out);
					showDialog(DIALOG_MSG_NOTE_2);
				}

				super.onPostExecute(result);
			}
		};

		// The ID parameter is a sequence number derived from productno. The rest follow the
		// parameter order of selectpartner.
		task.execute(Util.getPosSeqno(productno), Util
				.getAppVersion(QueryMsgActivity.this), province, city,
				disTrict, productno, proC, cityC, compC, busiType);
	}

	/**
	 * Builds the form from the messages posted while the XML is parsed: TITLE page title, TEXT
	 * label, FORM action and method, INPUT field, SELECT select, OPTION option.
	 */
	Handler myHandler = new Handler() {
		// Each message's what selects the element kind, and obj carries its attribute and content
		// maps. Widgets are appended to bodyLinearLayout in the order the messages are handled.
		public void handleMessage(Message msg) {
			Log.d("msghandle", "msg.what = " + msg.what);
			switch (msg.what) {
			case XMLCode.TITLE:
				// Each message map keeps the element's attributes under XMLLABELSTART and its text
				// content under XMLLABELEND as CONTENT.
				Map<Integer, Map<String, Object>> msgMap = (Map) msg.obj;
				TextView title = (TextView) findViewById(R.id.select_partner_title);
				title.setText(msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
				break;
			// 新增页面上的文本提示
			case XMLCode.TEXT:
				Map<Integer, Map<String, Object>> mapTitle = (Map) msg.obj;
				LayoutInflater factory = (LayoutInflater) QueryMsgActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				TextView tv = (TextView) factory.inflate(R.layout.my_textview,
						null);

				// Stored so that the TEXT input that follows can check which prompt it sits under.
				curTitle = mapTitle.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString().trim();
				// Labels containing the opening-hours phrase are drawn smaller and in a lighter
				// grey than other labels.
				if (mapTitle.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString().contains("业务开放时间")) {
					tv.setTextSize(16f);
					tv.setTextColor(Color.parseColor("#626262"));
				} else {
					tv.setTextSize(17f);
					tv.setTextColor(Color.parseColor("#2e2e2e"));
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// Account-number prompts get a 25 dp top margin and other labels 10 dp, e.g. 50 px
				// against 20 px at density 2.
				if (mapTitle.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString().contains("请输入户号：")
						|| mapTitle.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString()
								.contains("请输入用户号：")) {

					lp.setMargins(0, (int) (25 * dpi), 0, 0);
				} else {
					lp.setMargins(0, (int) (10 * dpi), 0, 0);
				}
				tv.setLayoutParams(lp);
				tv.setText(mapTitle.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
				bodyLinearLayout.addView(tv);
				break;
			case XMLCode.FORM:
				Map<Integer, Map<String, Object>> mapAdd = (Map) msg.obj;
				// The FORM element must carry both ACTION and METHOD, or toString on the missing
				// one throws.
				addressUrl = mapAdd.get(MyContentHandler.XMLLABELSTART).get("ACTION").toString();
				addressMethod = mapAdd.get(MyContentHandler.XMLLABELSTART).get("METHOD").toString();
				Log.d("addressUrl-------000000000000", "addressUrl = "
						+ addressUrl);
				Log.d("addressUrl-------000000000000000", "addressMethod = "
						+ addressMethod);
				break;
			// 新增页面上控件
			case XMLCode.INPUT:
				Map<Integer, Map<String, Object>> map = (Map) msg.obj;

				// Branches on TYPE: HIDDEN, TEXT, PASSWORD and SUBMIT are handled, and any other
				// type adds nothing.
				if (map.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("HIDDEN")) {
					String key = map.get(MyContentHandler.XMLLABELSTART).get("NAME").toString();
					String value = map.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString();
					// For example, hidden inputs A=1 and B=2 give "A=1^B=2^".
					if (send_params0 == null) {
						send_params0 = map.get(MyContentHandler.XMLLABELSTART).get("NAME").toString() + "="
								+ map.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString() + "^";
					} else {
						send_params0 += map.get(MyContentHandler.XMLLABELSTART).get("NAME").toString()
								+ "=" + map.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString()
								+ "^";
					}
					if (key.equalsIgnoreCase("BILLSTYPE")) {
						if (value != null && !value.equals("")) {
							// A value that isn't a whole number makes Integer.valueOf throw
							// NumberFormatException.
							billStype = Integer.valueOf(value);
						} else {

							billStype = 0;
						}
					}
				} else if (map.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("TEXT")){
					LayoutInflater inflater = (LayoutInflater) QueryMsgActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout editLayout = (LinearLayout) inflater.inflate(
							R.layout.my_editor, null);

					final EditText editText = (EditText) editLayout
							.findViewById(R.id.edittext1);
					
					final TextView scanningTV =(TextView) editLayout
							.findViewById(R.id.textview_scannig);
					editText.setTextSize(15f);
					
					// The scan link is hidden only under the amount prompt.
					if (curTitle.contains("请输入金额")) {
						scanningTV.setVisibility(View.GONE);
					} else {
						scanningTV.setVisibility(View.VISIBLE);
					}
					
					final ImageView delBtn = (ImageView) editLayout
							.findViewById(R.id.del_btn);

					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// The clear icon shows only while the trimmed text is non-empty.
							if (s.toString().trim().length() > 0) {
								delBtn.setVisibility(View.VISIBLE);
							} else {
								delBtn.setVisibility(View.GONE);
							}
						}

					});

					delBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							editText.setText("");
						}
					});
					
					scanningTV.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent scanningIntent = new Intent(QueryMsgActivity.this,CaptureActivity.class);
						
							// The request code is this field's id, so onActivityResult can find
							// the field the scan result belongs to.
							startActivityForResult(scanningIntent, editText.getId());
						}
					});
					
					// The id must be set before the tag, editArr and mapValue, because all three
					// are keyed by it.
					setInputId(editText);
					
					lp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					
					lp.setMargins(0, (int) (10 * dpi), 0, 0);
					editLayout.setLayoutParams(lp);

					// The tag is the Integer id, so onClick's findViewWithTag(i) finds the field
					// by equality.
					editText.setTag(editText.getId());
					editArr.add(editText.getId());
					editText.setSingleLine(true);
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)
					});
					
					// The key is city + busiType + field name, e.g. "A" + "B" + "ACCT" gives
					// "ABACCT". onClick saves under the same key.
					String accountno =pref.getString(city+busiType+map.get(MyContentHandler.XMLLABELSTART).get("NAME").toString(), "");
					
					// The watcher is already attached, so prefilled text also shows the clear
					// icon.
					editText.setText(accountno);
					
					mapValue.put(editText.getId(), map.get(MyContentHandler.XMLLABELSTART).get("NAME")
							.toString());
					bodyLinearLayout.addView(editLayout);

				} else if (map.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString()
						.equals("PASSWORD")) {
					LayoutInflater pswInflater = (LayoutInflater) QueryMsgActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Password fields take an id from the input range, so they are checked and
					// sent on submit. They are not in editArr, so they are never prefilled, saved
					// or scanned into.
					EditText et = (EditText) pswInflater.inflate(
							R.layout.my_editor_psw, null);
					setInputId(et);
					et.setTag(et.getId());
					mapValue.put(et.getId(), map.get(MyContentHandler.XMLLABELSTART).get("NAME").toString());
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					bodyLinearLayout.addView(et);
				} else if (map.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString().equals("SUBMIT")) {
					LayoutInflater btnInflater = (LayoutInflater) QueryMsgActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					Button btn = (Button) btnInflater.inflate(R.layout.my_button,
							null);
					setButtonId(btn);
					// The tag "SUBMIT" is what onClick checks to run the submit path.
					btn.setTag(map.get(MyContentHandler.XMLLABELSTART).get("TYPE").toString());
					// 按钮显示内容
					btn.setText(map.get(MyContentHandler.XMLLABELSTART).get("VALUE").toString());
					btn.setOnClickListener(QueryMsgActivity.this);
					lp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, (int) (20 * dpi), 0, 0);
					btn.setLayoutParams(lp);
					bodyLinearLayout.addView(btn);
				}
				break;
			case XMLCode.SELECT:
				// A SELECT start opens a new option list. The OPTION messages that follow fill
				// it, and a SELECT with any other arg1 builds the spinner from whatever
				// the list holds at that moment.
				if (msg.what == XMLCode.SELECT && msg.arg1 == MyContentHandler.XMLLABELSTART) {
					// A fresh pair of lists per SELECT keeps each spinner's options separate.
					spinner_types_array = new ArrayList<String>();
					spinner_codes_array = new ArrayList<String>();
				} else if (msg.what == XMLCode.SELECT) {
					Map<Integer, Map<String, Object>> mapSelect = (Map) msg.obj;
					Log.d("SELECT", mapSelect.toString());
					LayoutInflater spinnerInflater = (LayoutInflater) QueryMsgActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					Spinner spinner = (Spinner) spinnerInflater.inflate(
							R.layout.my_spinner, null);
					setSpinnerId(spinner);
					spinner.setTag(spinner.getId());

					LinearLayout.LayoutParams spinnerLP = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					spinnerLP.setMargins(0, (int) (10 * dpi), 0, 0);
					spinner.setLayoutParams(spinnerLP);
					spinner.setBackgroundResource(R.drawable.data_time_btn);

					mapValue.put(spinner.getId(), mapSelect.get(MyContentHandler.XMLLABELSTART).get("NAME")
							.toString());
					Log.d("spinner", mapSelect.get(MyContentHandler.XMLLABELSTART).get("NAME").toString());

					// The spinner keeps references to the lists filled by the preceding OPTION
					// messages.
					spinner_types.put(spinner.getId(), spinner_types_array);
					spinner_codes.put(spinner.getId(), spinner_codes_array);

					// The labels are shown in the spinner. The codes at the same positions are
					// what gets sent.
					String[] arrayString = new String[spinner_types_array.size()];
					String[] strs = spinner_types.get(spinner.getId()).toArray(
							arrayString);

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							QueryMsgActivity.this,
							android.R.layout.simple_spinner_item, strs);
					adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					// The listener records the selected option's code in mapSSendCodeMap.
					MySpinnerListener ms = new MySpinnerListener(spinner);
					spinner.setOnItemSelectedListener(ms);

					bodyLinearLayout.addView(spinner);
				}
				break;
			case XMLCode.OPTION:
				if (msg.what == XMLCode.OPTION) {
					Map<Integer, Map<String, Object>> mapOption = (Map) msg.obj;
					Log.d("OPTION", mapOption.toString());
					// An OPTION needs an earlier SELECT start, or the lists are still null. Its
					// label comes from the element text and its code from the VALUE attribute, at
					// the same index.
					spinner_types_array.add(mapOption.get(MyContentHandler.XMLLABELEND).get("CONTENT")
							.toString());
					spinner_codes_array.add(mapOption.get(MyContentHandler.XMLLABELSTART).get("VALUE")
							.toString());
				}
				break;
			}
		}
	};

	/**
	 * 解析xml 用SAX方式解析xml
	 * 
	 * @param xml
	 *            需要解析的xml文档
	 */
	private void ParseXML(String xml) {
		// Set on any parse failure. It triggers the closing error dialog below.
		String errMsg = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			// 不加载外部实体
			try {
				// Turns off loading of external entities. A parser that rejects these features
				// still parses the XML.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// 解析器不支持这些特性
			}
			ContentHandler contentHandler = new MyContentHandler(myHandler,0);
			reader.setContentHandler(contentHandler);
			// Bytes come from the platform default charset.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
			InputSource inputSource = new InputSource(bais);
			reader.parse(inputSource);
		} catch (IOException e) {
			errMsg = "XMLERR";
			System.out.println("111111111111");
		} catch (SAXException e) {
			System.out.println("2222222222222222");
			Log.d("lmn", "解析文档时错: " + e.getMessage());
			errMsg = "XMLERR";
		} catch (ParserConfigurationException e) {
			System.out.println("333333333333");
			e.printStackTrace();
			errMsg = "XMLERR";
		}
		if (errMsg != null) {// 解析有错误
			// Widgets added before the failure stay on screen, but confirming this dialog finishes
			// the activity.
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(DIALOG_MSG_NOTE_2);
		}
	}

	/**
	 * Ids are handed out with no gaps from 101, which lets onClick loop from 101 to inputId - 1.
	 */
	private void setInputId(EditText editText) {
		editText.setId(inputId);
		inputId++;
	}

	private void setButtonId(Button button) {
		button.setId(buttonId);
		buttonId++;
	}

	private void setSpinnerId(Spinner spinner) {
		spinner.setId(spinnerId);
		spinnerId++;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		CustomDialog.Builder customBuilder = null;

		switch (id) {
		case DIALOG_WAINTING: {
			// Has no button. onPostExecute removes it when the request ends.
			CustomProgressBarDialog_1.Builder versonNote = new CustomProgressBarDialog_1.Builder(this);
			versonNote.setTitle(getString(R.string.dialog_title)).setMessage(
					noteMsg);
			dialog = versonNote.create();
			break;
		}

		case DIALOG_MSG_NOTE: {
			customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only closes the note and leaves the form open.
									removeDialog(DIALOG_MSG_NOTE);
								}
							});
			dialog = customBuilder.create();
			break;
		}
		case DIALOG_MSG_NOTE_2: {
			customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the note and finishes the activity, since no usable
									// form is loaded.
									removeDialog(DIALOG_MSG_NOTE_2);
									finish();
								}
							});
			dialog = customBuilder.create();
			break;
		}
		}
		return dialog;
	}

	public class MySpinnerListener implements AdapterView.OnItemSelectedListener {
		private Spinner spinner;

		public MySpinnerListener(Spinner s) {
			spinner = s;
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.d("lmnid", spinner.getId() + "");
			if (mapSSendCodeMap.get(spinner.getId()) != null) {
				mapSSendCodeMap.remove(spinner.getId());
			}
			// The position indexes the code list, which is in the same order as the labels, so
			// position 1 gives the second OPTION's VALUE.
			mapSSendCodeMap.put(spinner.getId(), spinner_codes.get(
					spinner.getId()).get(arg2));
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	@Override
	public void onClick(View v) {
		// Only the submit button carries this tag. TEXT and PASSWORD fields are tagged with
		// Integer ids.
		if ("SUBMIT".equals(v.getTag())) {

			String sendData = "";
			// Visits every text and password field in creation order. The first empty field stops
			// the submit with a toast.
			for (int i = 101; i < inputId; i++) {
				EditText dt = (EditText) bodyLinearLayout.findViewWithTag(i);
				String text = dt.getText().toString();
				if (text == null || "".equals(text)) {
					noteMsg = "请输入查询数据";
					CustomToast toast = new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0);
					toast.show();
					return;
				}
				
				// 禁止出现分隔符'^'
				if(text.trim().contains("^"))
				{
					noteMsg = "查询数据不能输入'^'符号";
					CustomToast toast = new CustomToast(this, noteMsg, Toast.LENGTH_SHORT, 0);
					toast.show();
					return;
				}
				
				// For example, name ACCT with text 123 adds "ACCT=123^".
				sendData += mapValue.get(i) + "=" + dt.getText().toString()
						+ "^";
				
				// TEXT inputs are saved under city + business type + field name, the same key the
				// TEXT branch reads to prefill; password fields are not saved. Fields before a
				// failing one are already saved when the loop returns.
				if (editArr.contains(i)) {
					SharedPreferences.Editor mEditor = pref.edit();
					mEditor.putString(city+busiType+mapValue.get(i), dt.getText().toString());
					mEditor.commit();
				}
				
			}

			for (int i = 201; i < spinnerId; i++) {
				Spinner spinner = (Spinner) bodyLinearLayout.findViewWithTag(i);
				// Each spinner contributes its name and the code of its recorded selection.
				sendData += mapValue.get(i) + "=" + mapSSendCodeMap.get(i)
						+ "^";
			}
			if (send_params0 != null) {
				// Hidden pairs come last, e.g. "ACCT=123^AREA=01^A=1^".
				sendData += send_params0;
			}

			// OrderRechargeActivity receives the joined data along with the FORM action and method
			// and the BILLSTYPE value.
			Intent intent = new Intent(QueryMsgActivity.this,
					OrderRechargeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent", "");
			bundle.putString("productno", productno);
			bundle.putString("location", location);
			bundle.putString("BUSITYPE", busiType);
			bundle.putInt("BILLSTYPE", billStype);
			bundle.putString("sendData", sendData);
			bundle.putString("addressUrl", addressUrl);
			bundle.putString("addressMethod", addressMethod);
			Log.d("sendData", sendData);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		}

		if ("CHECKBOX".equals(v.getTag())) {

			return;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running task means onPostExecute is not called, so no dialog is shown for a
		// destroyed activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the request code with each TEXT input's id to find the field that started the
		// scan.
		for(int i=0;i<editArr.size();i++){
			if(requestCode==editArr.get(i)){
				// Only RESULT_BARCODE carries a barcode; other codes leave the field untouched.
				if(resultCode==CaptureActivity.RESULT_BARCODE){
					String barcodeResult=data.getStringExtra("BarcodeResult");
					EditText dt = (EditText) bodyLinearLayout.findViewWithTag(editArr.get(i));
					dt.requestFocus();
					dt.setText(barcodeResult);
					// Places the cursor at the trimmed length of the scanned text.
					dt.setSelection(dt.getText().toString().trim().length());
				}
			}
		}
	}
	
}
