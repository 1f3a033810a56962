/*
 * Runs a bill-payment query screen that concrete subclasses share. On creation it rebuilds the
 * local location data whenever the saved app version differs, restores the saved province and
 * city, lets subclasses wire their widgets, and then requests the supplier list for that region. A
 * supplier response whose update stamp differs from the saved one, or a missing database file,
 * triggers a city-list refresh; that refresh rewrites the local table and then asks for suppliers
 * again. The XML in a matching response goes through a SAX parser to myHandler, which builds the
 * supplier lists and enables or disables the buttons. Codes, list positions, noteMsg and the lists
 * are shared fields that the dialogs and network callbacks read and overwrite.
 */
package com.galtaria.lmn.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.galtaria.lmn.pay.db.City;
import com.galtaria.lmn.pay.db.DBHelper;
import com.galtaria.lmn.pay.db.Partner;
import com.galtaria.lmn.pay.db.Province;
import com.galtaria.lmn.pay.db.ReadDataBase;
import com.galtaria.lmn.pay.net.HttpRequest;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.view.CustomerDatePickerDialog;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("HandlerLeak")
public abstract class ParentActivity extends Activity implements android.view.View.OnClickListener {
	/**
	 * Used by setContentView in onCreate, so a subclass must call setLayoutId before calling
	 * super.onCreate; otherwise the value is still 0.
	 */
	private int layoutResID;
	private SharedPreferences pref;
	private final String VERSION = "version";
	/**
	 * Compared with the version saved in preferences: any other value, including the default "0"
	 * on first run, makes onCreate rebuild the location data once and then store this value.
	 */
	private final String version_new = "1.5.0";
	private final String LATESTUPDATE = "LATESTUPDATE";
	private final String PROVICE_CODE = "provicecode";
	private final String CITY_CODE = "citycode";
	private ReadDataBase readdb;

	private ArrayList<Province> provinces;
	private ArrayList<City> cities;
	private ArrayList<String> partnerNames;
	/**
	 * Indexes into provinces and cities that preselect an entry in the choice dialogs; SetLocation
	 * updates them only when it finds a matching code, so otherwise they keep their old values.
	 */
	private int provicePosition;
	private int cityPosition;
	int partnerPosition;

	/**
	 * Message text read by onCreateDialog when a dialog is built, so it must be set before each
	 * showDialog call.
	 */
	private String noteMsg;
	private final static int DIALOG_WAINTING = 1001;
	private final static int DIALOG_MSG_NOTE = 1002;
	private final static int DIALOG_INFO_FAIL = 1003;
	private static final int DIALOG_EXIT = 1004;
	public String productno = "";
	public String location = "";
	private String[] cityStrings = null;
	private String provinceCode = "";
	private String cityCode = "";
	private String provinceName = "";
	private String cityName = "";
	private String timeString = "";
	/**
	 * Holds the update stamp saved in preferences under LATESTUPDATE, the value that each supplier
	 * response is compared against.
	 */
	private String timeString_recode;

	private DatePickerDialog mDialog;
	EditText account;
	Button location_note;
	Button partner_list;
	Button order_list;
	Button queryDate;
	Map<Integer, String> mapValue;
	private List<String> list;
	/**
	 * Suppliers whose raw entry contains type, in the same order as partnerNames; rebuilt from
	 * scratch each time a WRESERVED block ends.
	 */
	public ArrayList<Partner> listTo;
	/**
	 * Only the most recently started network task is kept here, so onDestroy can cancel that task
	 * and no earlier one.
	 */
	AsyncTask<String, Integer, String> task;

	String addressUrl = "https://client.payservice.example/MEPF_INF2/httppost";
	String addressMethod = "queryrecharge";

	String send_params0;
	/**
	 * Substring that each supplier entry must contain to be listed; myHandler calls
	 * contains(type), so a subclass must set it in setType before any response arrives.
	 */
	public String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);

		// Without extras the screen falls back to a built-in product number and location code.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			productno = b.getString("PRODUCTNO");
			location = b.getString("LOCATION");
		} else {
			productno = "13000000000";
			location = "01";
		}
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		readdb = new ReadDataBase(this);

		// Runs at most once per version: after the location tables are deleted and copied again,
		// the new version string is committed, so later launches skip this block.
		if (!pref.getString(VERSION, "0").equals(version_new)) {
			System.out.println("readdb.delete_location1()");
			readdb.delete_location1();
			readdb.copy_location1();
			SharedPreferences.Editor mEditor = pref.edit();

			mEditor.putString(VERSION, version_new);
			mEditor.commit();
		}
		// A saved code takes priority; only when nothing is saved is the code derived from the
		// location extra.
		provinceCode = pref.getString(PROVICE_CODE, Util.GetProviceCode(location));
		cityCode = pref.getString(CITY_CODE, Util.GetCityCode(location));

		// The hooks run in this order before getpartnerlist because its callbacks later call
		// methods on location_note, partner_list and order_list and read type, so these must be
		// assigned by then.
		setAccountEditText();

		setQueryDateButton();

		setLocationButton();

		setPartnerButton();

		setOrderButton();

		setType();

		getpartnerlist();

	}

	public void setLayoutId(int resId) {
		this.layoutResID = resId;
	}

	public abstract void btnQueryOnclick();

	public abstract void setAccountEditText();

	public abstract void setQueryDateButton();

	public abstract void setLocationButton();

	public abstract void setPartnerButton();

	public abstract void setOrderButton();

	public abstract void setType();

	// 记载地区列表
	private void SetLocation() {
		// Only codes stored in name_table count as open, so the province and city lists are
		// restricted to them.
		cityStrings = queryStringcodes("name_table");
		provinces = new ArrayList<Province>();
		provinces = readdb.getProsList(cityStrings);
		cities = new ArrayList<City>();
		cities = readdb.getCity_two(cityStrings, provinceCode);
		int i;
		// If provinceCode is not in the list, provicePosition and provinceName keep their earlier
		// values instead of being reset.
		for (i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provicePosition = i;
				break;
			}
		}
		for (i = 0; i < cities.size(); i++) {
			if (cities.get(i).code.equals(cityCode)) {
				cityPosition = i;
				break;
			}
		}
		for (i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provinceName = provinces.get(i).location;
				break;
			}
		}
		// City-only provinces have no separate city, so cityName is cleared and the label later
		// shows just the province name.
		if (!Util.isCityOnly(provinceCode))
			for (i = 0; i < cities.size(); i++) {
				if (cities.get(i).code.equals(cityCode)) {
					cityName = cities.get(i).location;
					break;
				}
			}
		else {
			cityName = "";
		}
	}

	// 缴费地区列表查询
	private void Getopencitylist() {
		task = new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAINTING);
			}

			@Override
			protected String doInBackground(String... params) {
				// Only params[5], the product number, is sent; the other arguments passed to
				// execute are ignored by this request.
				String produceNo = params[5];
				String result = null;

				List<NameValuePair> json_params = Util.getJsonHttpParams(ParentActivity.this, "Getopencitylist", "", "");
				json_params.add(new BasicNameValuePair("PRODUCTNO", produceNo));
				try {
					result = HttpRequest.httpRequest("https://client.payservice.example/MEPF_INF2/httppost", json_params,
							ParentActivity.this);
				} catch (ClientProtocolException e1) {
					// Every network failure becomes the connection-timeout string, which
					// onPostExecute detects by comparing the text, so a server reply with exactly
					// that text would be handled as a timeout too.
					result = e1.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e1) {
					result = e1.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAINTING);
				if (!result.equals(getResources().getString(R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							// The stamp is committed first, so the next supplier response with the
							// same stamp skips this refresh and its data is used.
							timeString_recode = JsonResult.getString(LATESTUPDATE);
							SharedPreferences.Editor mEditor = pref.edit();
							mEditor.putString(LATESTUPDATE, timeString_recode);
							mEditor.commit();

							String amount;
							List<String> list = new ArrayList<String>();
							try {
								amount = JsonResult.getString("RECORDAMOUNT");
								String dates = JsonResult.getString("CITYLIST");
								JSONArray array = new JSONArray(dates);
								// RECORDAMOUNT decides how many CITYLIST entries are read; with
								// "3", entries 0 to 2 are added. If parsing fails partway, the
								// codes read so far are still written.
								int am = Integer.parseInt(amount);
								for (int i = 0; i < am; i++) {
									list.add((String) array.getJSONObject(i).get("CITYCODE"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Removes the database file before the new codes are inserted into
							// name_table.
							delete_BestpayPay();
							insertList("name_table", list);
							cityStrings = queryStringcodes("name_table");
							int a = 0;
							// Sets a to 1 when the current cityCode is among the refreshed open
							// codes; a stays 0 otherwise.
							for (int i = 0; i < cityStrings.length; i++) {
								if (cityCode.equals(cityStrings[i])) {
									a = 1;
								}
							}
							if (a == 0) {
								provinceCode = Util.GetProviceCode(location);
								try {
									// When the saved city is no longer open, the province comes
									// from the location extra and the city is its first open city;
									// any failure, such as an empty city list, falls back to code
									// "500000" for both.
									cityCode = readdb.getCity_two(cityStrings, provinceCode).get(0).code;
								} catch (Exception e) {
									cityCode = "500000";
									provinceCode = "500000";
								}
							}
							// Requests suppliers again with the updated codes; this time the stamp
							// matches the saved one, so the response goes to SetLocation and the
							// XML parser instead of another refresh, provided the database file
							// exists.
							getpartnerlist();
						} else {
							noteMsg = JsonResult.getString("ERRORMSG") + "(" + JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_INFO_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_INFO_FAIL);
					}
				} else {
					noteMsg = ParentActivity.this.getResources().getString(R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}
				super.onPostExecute(result);
			}

		};
		String mobileSeq = Util.getPosSeqno(productno);
		String verson = Util.getAppVersion(ParentActivity.this);
		task.execute(mobileSeq, verson, provinceCode, cityCode, "", productno, "000");
	}

	// 供应商列表查询
	public void getpartnerlist() {
		task = new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAINTING);
			}

			@Override
			protected String doInBackground(String... params) {
				// Argument order is fixed by the execute call: sequence number, app version,
				// province, city, district (always empty here), product number and business type
				// "000".
				String id = params[0];
				String currentVerson = params[1];
				String province = params[2];
				String city = params[3];
				String district = params[4];
				String produceNo = params[5];
				String busiType = params[6];
				String result = null;

				List<NameValuePair> json_params = Util.getJsonHttpParams(ParentActivity.this, "getpartnerlist", "", "");
				json_params.add(new BasicNameValuePair("ID", id));
				json_params.add(new BasicNameValuePair("CURRENTVERSION", currentVerson));
				json_params.add(new BasicNameValuePair("PROVINCE", province));
				json_params.add(new BasicNameValuePair("CITY", city));
				json_params.add(new BasicNameValuePair("DISTRICT", district));
				json_params.add(new BasicNameValuePair("PRODUCTNO", produceNo));
				json_params.add(new BasicNameValuePair("BUSITYPE", busiType));
				try {
					result = HttpRequest.httpRequest("https://client.payservice.example/MEPF_INF2/httppost", json_params,
							ParentActivity.this);
				} catch (ClientProtocolException e1) {
					result = e1.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e1) {
					result = e1.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAINTING);
				if (!result.equals(ParentActivity.this.getResources().getString(R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);
						if ("000000".equals(JsonResult.getString("ERRORCODE"))) {
							// "0" is the default stamp when nothing is saved, so on first run any
							// other server stamp forces a city-list refresh.
							timeString_recode = pref.getString(LATESTUPDATE, "0");
							timeString = JsonResult.getString(LATESTUPDATE);
							String databaseFilename = getDatabasePath(DBHelper.DATABASE_NAME).getPath();
							File dir = new File(databaseFilename);
							// Either a changed stamp or a missing database file sends control to
							// Getopencitylist, which calls this method again when it finishes.
							if (!timeString.equals(timeString_recode) || !dir.exists()) {
								System.out.println("Getopencitylist()");
								Getopencitylist();
							} else {
								SetLocation();
								if (Util.isCityOnly(provinceCode)) {
									location_note.setText(provinceName);
								} else {
									location_note.setText(provinceName + " " + cityName);
								}
								// The codes are saved only after a matching response, so a region
								// is remembered only once its suppliers have loaded.
								SharedPreferences.Editor mEditor = pref.edit();
								mEditor.putString(PROVICE_CODE, provinceCode);
								mEditor.putString(CITY_CODE, cityCode);
								mEditor.commit();
								// RESERVED carries the supplier XML; parsing it sends messages to
								// myHandler, which fills partnerNames and listTo.
								ParseXML(JsonResult.getString("RESERVED"));
							}
						} else {
							noteMsg = JsonResult.getString("ERRORMSG") + "(" + JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_INFO_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_INFO_FAIL);
					}
				} else {
					noteMsg = ParentActivity.this.getResources().getString(R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}
				super.onPostExecute(result);
			}

		};

		String mobileSeq = Util.getPosSeqno(productno);
		String verson = Util.getAppVersion(ParentActivity.this);
		task.execute(mobileSeq, verson, provinceCode, cityCode, "", productno, "000");
	}

	// 选择省市
	void ShowDialogProvice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		builder.setTitle("请选择缴费地区:") // 设置标题
				.setSingleChoiceItems(readdb.getProsName(cityStrings), provicePosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						provicePosition = which;
						provinceCode = provinces.get(provicePosition).code;
						provinceName = provinces.get(provicePosition).location;
						Log.i("---province", provinceCode);
						dialog.dismiss();
						// For a city-only province the province code also serves as the city code
						// and suppliers load right away; otherwise the user picks a city next.
						if (Util.isCityOnly(provinceCode)) {
							cityCode = provinceCode;
							getpartnerlist();
						} else
							ShowDialogCity(provinceCode);
					}
				});
		builder.create().show();
	}

	void ShowDialogCity(String proc) {
		// Reloaded for the chosen province so that which, taken from the name list built from the
		// same filter, indexes the matching City.
		cities = readdb.getCity_two(cityStrings, proc);// location, code
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		builder.setTitle("请选择缴费地区:") // 设置标题
				.setSingleChoiceItems(readdb.getCityName(cityStrings, proc), cityPosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cityPosition = which;
						cityCode = cities.get(cityPosition).code;
						cityName = cities.get(cityPosition).location;
						Log.i("---city", cityCode);
						dialog.dismiss();
						getpartnerlist();
					}
				});
		builder.create().show();
	}

	//查询供应商select
	void ShowDialogPartner() {
		// partnerNames and listTo are built by myHandler at the WRESERVED end. Both lists
		// share one order, so partnerPosition indexes either.
		String[] partnerNameArray = new String[partnerNames.size()];
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		builder.setTitle("请选择供应商:") // 设置标题
				.setSingleChoiceItems(partnerNames.toArray(partnerNameArray), partnerPosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						partnerPosition = which;
						// The button shows the chosen supplier's name; the index is kept in
						// partnerPosition for subclasses to read.
						partner_list.setText(listTo.get(partnerPosition).getCompn());
						Log.i("---city", cityCode);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/* 解析返回的供应商列表XML */
	private void ParseXML(String xml) {
		String errMsg = null;
		try {
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser(); // 解析xml
			XMLReader reader = sp.getXMLReader(); // 得到读取器
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The handler receives the parse events as messages; the 0 is passed through to
			// MyContentHandler unchanged.
			ContentHandler contentHandler = new MyContentHandler(myHandler, 0); // 创建内容处理器
			reader.setContentHandler(contentHandler);
			// getBytes uses the platform default charset, and the parser reads those bytes back as
			// the XML input.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes()); // 实例化输入流对象
			InputSource inputSource = new InputSource(bais); // 实例化输入源对象
			reader.parse(inputSource); // 进行解析
		} catch (IOException e) {
			errMsg = "XMLERR";
		} catch (SAXException e) {
			Log.d("lmn", "解析文档时错: " + e.getMessage());
			errMsg = "XMLERR";
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			errMsg = "XMLERR";
		}

		Log.d("lmn", "errMsg == " + errMsg);
		// Any parse or setup error shows the failure dialog, and confirming that dialog closes the
		// screen.
		if (errMsg != null) {
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(DIALOG_INFO_FAIL);
		}
	}

	/* 本类需要用到的弹出框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The waiting dialog is removed in each task's onPostExecute, so the next showDialog
		// builds a new one with the current noteMsg.
		case DIALOG_WAINTING: { // 等待服务器交易
			CustomProgressBarDialog_1.Builder versonNote = new CustomProgressBarDialog_1.Builder(
					ParentActivity.this);
			versonNote.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg);
			dialog = versonNote.create();
			break;
		}
		case DIALOG_MSG_NOTE: { // 提示界面
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(ParentActivity.this);
			customBuilder.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_MSG_NOTE);
						}
					});
			dialog = customBuilder.create();
			break;
		}
		// Used for every network, server and parse error in this class; confirming it removes the
		// dialog and finishes the activity.
		case DIALOG_INFO_FAIL: { // 交易失败后弹出提示框
			CustomDialog.Builder customBuilderres = new CustomDialog.Builder(ParentActivity.this);
			customBuilderres.setTitle(getString(R.string.dialog_title)).setMessage(noteMsg)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_INFO_FAIL);
							finish();
						}
					});
			dialog = customBuilderres.create();
			break;
		}
		// Both buttons finish the activity; the positive button first opens the system wireless
		// settings.
		case DIALOG_EXIT: {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(ParentActivity.this);
			customBuilder.setTitle("").setMessage("当前网络处于非连接状态,请设置网络").setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 创建Intent对象
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							// 将Intent对象传递给Activity以启动它
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			dialog = customBuilder.create();
			break;
		}
		}
		return dialog;
	}

	@Override
	public abstract void onClick(View v);
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expected sequence: the WRESERVED start creates a fresh list, each ITEM appends one
			// item's CONTENT text, and the WRESERVED end turns the list into partners.
			switch (msg.what) {
			// MODE events are only logged.
			case XMLCode.MODE:
				Log.d("lmn", "*******MODE*******");
				break;
			case XMLCode.ITEM:
				Log.d("lmn", "*******ITEM*******");
				@SuppressWarnings("unchecked")
				Map<Integer, Map<String, Object>> msgMap = (Map<Integer, Map<String, Object>>) msg.obj;
				// Needs list to exist already, which only the WRESERVED start provides.
				list.add(msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
				System.out.println(list);
				break;
			case XMLCode.WRESERVED:
				//list集合
				if (msg.arg1 == MyContentHandler.XMLLABELSTART) {
					// A new list for each WRESERVED block, so items from an earlier response are
					// not mixed in.
					list = new ArrayList<String>(3);
				} else if (msg.arg1 == MyContentHandler.XMLLABELEND) {
					listTo = new ArrayList<Partner>();
					partnerNames = new ArrayList<String>();
					if (list != null && list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							// Only entries whose raw text contains type are kept; each is split by
							// Util.splitStr2 into keyed fields, and PROC, BUSITYPE, CITYC, COMPC
							// and COMPN must all be present or toString throws.
							if (list.get(i).contains(type)) {
								System.out.println(list.get(i));
								Partner partner = new Partner();
								Map<String, Object> map = Util.splitStr2(list.get(i));
								partner.setProc(map.get("PROC").toString());
								partner.setBusitype(map.get("BUSITYPE").toString());
								partner.setCityc(map.get("CITYC").toString());
								partner.setCompc(map.get("COMPC").toString());
								partner.setCompn(map.get("COMPN").toString());
								listTo.add(partner);
								partnerNames.add(partner.getCompn());
							}
						}
					}
					// With no matching supplier both buttons are disabled, so ShowDialogPartner
					// cannot be opened on an empty list; otherwise the first supplier is shown as
					// the default.
					if (listTo.size() == 0) {
						partner_list.setText("您选择地区暂无可用的供应商");
						partner_list.setEnabled(false);
						order_list.setEnabled(false);
					} else {
						partner_list.setEnabled(true);
						order_list.setEnabled(true);
						partner_list.setText(listTo.get(0).getCompn());
					}
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	// 页面销毁前断网阻止异步操作
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the running request; callbacks of tasks that finished earlier
		// are unaffected.
		if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}
	}

	/*
	 * 将表插入数据
	 */
	private synchronized void insertList(String DATABASE_TABLE, List<String> list) {
		DBHelper helpter = new DBHelper(this);
		ContentValues cv = new ContentValues();
		// Only name_table is handled; for any other table name nothing is inserted. One
		// ContentValues is reused, with "name" overwritten before each insert, so each code
		// becomes its own row.
		if (DATABASE_TABLE.equals("name_table")) {
			for (int i = 0; i < list.size(); i++) {
				cv.put("name", list.get(i));
				helpter.insert(cv, DATABASE_TABLE);
			}
		}
		helpter.close();
	}

	/******** 查询数据库表返回数组 ********/
	private synchronized String[] queryStringcodes(String DATABASE_TABLE) {
		DBHelper helpter = new DBHelper(this);
		Cursor cur = helpter.query(DATABASE_TABLE);
		ArrayList<String> listto = new ArrayList<String>();
		// The result of this first moveToFirst is ignored; the if below repeats the call and
		// decides whether rows exist.
		cur.moveToFirst();
		if (cur.moveToFirst()) {
			do {
				// Column 1 holds the code; column 0 is read for no row here.
				String code = cur.getString(1);
				listto.add(code);
			} while (cur.moveToNext());
		}
		cur.close();
		helpter.close();
		// An empty table yields an empty array, which leaves the province and city lists empty.
		String[] codeStrings = new String[listto.size()];
		for (int i = 0; i < codeStrings.length; i++) {
			codeStrings[i] = listto.get(i);
		}
		return codeStrings;
	}

	// 删除数据库
	public void delete_BestpayPay() {
		String DATABASE_PATH = getApplicationContext().getFilesDir().getAbsolutePath();
		// The databases directory is taken as a sibling of the files directory, so a files path
		// ending in "/app/files" gives "/app/databases/BestpayPay.db".
		DATABASE_PATH = DATABASE_PATH.substring(0, DATABASE_PATH.lastIndexOf("/")) + "/databases";
		String databaseFilename = DATABASE_PATH + "/" + "BestpayPay.db";
		File dir = new File(databaseFilename);
		if (dir.exists()) {
			dir.delete();
		}
	}

	// 显示日期对话框,设置日期响应事件
	protected void showDateDialog() {
		final Calendar c = Calendar.getInstance();
		mDialog = new CustomerDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The date becomes year-month text: a four-digit year loses its first two
				// characters, and the zero-based month gets 1 added and is padded to two digits,
				// so index 0 gives "01" and index 10 gives "11".
				String yearStr = String.valueOf(year).substring(2);
				String s = String.valueOf(monthOfYear + 1).length() > 1 ? String.valueOf(monthOfYear + 1) : "0"
						+ String.valueOf(monthOfYear + 1);
				queryDate.setText(yearStr + s);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
	}

	// 递归查找日期对话框实现
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found, or null when the group is
		// null or holds none.
		if (group != null) {
			int j = group.getChildCount();
			for (int i = 0; i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private void showDate(DatePickerDialog dialog) {

		// Shown first so the dialog's decor view, and the picker inside it, exist before the
		// search.
		dialog.show();
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
		if (dialog != null) {
			int width = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
			int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
			((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}
	}

	// 得到上个月日期
	public static Date deleteMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add clamps the day, so the 31st of a month becomes the last day of a shorter
		// previous month.
		c.add(Calendar.MONTH, -1);
		return c.getTime();
	}

	// 将字符串转为时间格式
	public static Date strToDate(String strDate) { // yyyy-MM-dd
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// ParsePosition makes parse return null instead of throwing when the text does not match
		// yyyy-MM-dd; trailing text after a match is ignored.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	// 将得到的时间转为自己想要的格式但仍然为字符串
	public static String dateToDateStr(Date dateDate) {
		// Renders a Date as eight digits with no separators, year first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = formatter.format(dateDate);
		return dateString;
	}

	protected void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			// A view that is not attached has no window token, so there is nothing to hide; any
			// exception is swallowed and the keyboard stays as it is.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

}
