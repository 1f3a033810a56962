/*
 * Runs the opening screen of a bill-payment flow. It checks a signature on the launch extras,
 * picks a province and city code, and asks a backend for the payment partners offered there. It
 * then shows up to three payment buttons, named shui, dian and mei. onCreate starts
 * getpartnerlist, which uses the local city tables when the server's LATESTUPDATE matches the
 * stored one and the database file exists. Otherwise it calls Getopencitylist, which rebuilds
 * name_table and calls getpartnerlist again. A successful load parses the RESERVED XML, and
 * myHandler fills the shared list field and turns on the buttons. A phone-attribution lookup or a
 * manual pick from the province and city dialogs can change provinceCode and cityCode, which
 * triggers another getpartnerlist.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtaria.lmn.pay.db.City;
import com.galtaria.lmn.pay.db.DBHelper;
import com.galtaria.lmn.pay.db.Province;
import com.galtaria.lmn.pay.db.ReadDataBase;
import com.galtaria.lmn.pay.net.HttpRequest;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;
import com.galtaria.lmn.pay.view.CustomToast;
import com.galtaria.lmn.pay.xml.MyContentHandler;
import com.galtaria.lmn.pay.xml.XMLCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as its own click listener for the three payment buttons, the location button and the
 * record button. Only the doInBackground bodies of the AsyncTasks stored in task run off the UI
 * thread.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	LinearLayout btn_shui, btn_dian, btn_mei;
	ImageView image_shui, image_dian, image_mei;
	private View list_divider1, list_divider2;
	/**
	 * Request code passed to startActivityForResult by the GPS settings dialog and compared in
	 * onActivityResult.
	 */
	int IntentGPS = 256;
	private SharedPreferences pref;
	/**
	 * When the stored value under this key differs from version_new, onCreate deletes and recopies
	 * the location data. It then stores version_new, so later launches skip the copy.
	 */
	private final String VERSION = "version";
	private final String version_new = "1.5.0";
	/**
	 * Holds the LATESTUPDATE value saved by Getopencitylist; getpartnerlist compares it with the
	 * server's value to decide whether the local city data is current.
	 */
	private final String LATESTUPDATE = "LATESTUPDATE";// 城市列表最后一次更次时间
	private final String PROVICE_CODE = "provicecode"; // 省ID
	private final String CITY_CODE = "citycode"; // 市ID
	/**
	 * Filled by myHandler with the CONTENT text of each ITEM; onClick filters it by the BUSITYPE
	 * substring to build each button's partner list.
	 */
	private List<String> list; // 业务分类ID
	Button location_note;
	TextView msg_note;
	/**
	 * Codes read back from name_table; every readdb province and city query is filtered by them.
	 */
	private String[] cityStrings;// 市编号数组
	private ArrayList<Province> provinces;// 所有的省编号数组
	private ArrayList<City> cities; // 所有的市编号数组
	/**
	 * Pre-selected rows for the province and city choice dialogs; SetLocation updates them only
	 * when it finds a matching code, otherwise they keep their earlier values.
	 */
	private int provicePosition; // 省的index
	private int cityPosition;// 市的index
	private String provinceCode = ""; // 记录当前省编号
	private String cityCode = ""; // 记录当前市编号
	private String provinceName = ""; // 记录当前省名称
	private String cityName = ""; // 记录当前市名称
	/**
	 * timeString is the server's LATESTUPDATE from the last partner-list reply; timeString_recode
	 * is the stored value, or the fresh server value inside Getopencitylist.
	 */
	private String timeString = "", timeString_recode;
	/**
	 * Each network method overwrites this field, so onDestroy can cancel only the most recently
	 * started task.
	 */
	AsyncTask<String, Integer, String> task;
	private String noteMsg;
	/**
	 * Dialog ids for showDialog and onCreateDialog; dialogs that display noteMsg need noteMsg set
	 * before showDialog is called.
	 */
	private final int DIALOG_WAINTING = 1001;
	private final int DIALOG_MSG_NOTE = 1002; // 归属地信息
	private final int DIALOG_INFO_FAIL = 1003;// 后台接口返回错误
	private static final int DIALOG_EXIT = 1004;
	private final int DIALOG_NO_PRODUCTNO = 1005;
	private final int DIALOG_GPS_SETTING = 1006;

	/**
	 * Launch values from the caller; location is the starting area code, and it is also forwarded
	 * unchanged to the partner-list screen.
	 */
	private String productno = "", location = "", source_org = "", sign = "",
			callback_url = "", timestamp = "";
	/**
	 * Area chosen by handleAddress; the change button of DIALOG_MSG_NOTE copies LBSProvinceCode
	 * and LBSCityCode into provinceCode and cityCode.
	 */
	private String LBSProvince = "", LBSCity = "", LBSCityCode = "",
			LBSProvinceCode = "";
	/**
	 * While true, a successful partner-list load also runs getPhoneAttribution; both answers of
	 * the switch dialog clear it, and so does opening the location picker.
	 */
	private boolean isFirstLogin = true;
	/**
	 * Read only by getLocationAddress's onPreExecute, to decide whether to show the waiting
	 * dialog.
	 */
	private boolean isShowDialog = false;

	private AlertDialog proviceDialog = null, cityDialog = null;
	private ReadDataBase readdb;

	/**
	 * This handler receives the results of parsing RESERVED. A WRESERVED start creates a fresh
	 * list, each ITEM adds one item's CONTENT, and the WRESERVED end decides which buttons show. An
	 * ITEM that arrives before the first reset finds list still null.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what gives the kind of element reported; for WRESERVED, msg.arg1 tells a start
			// from an end.
			switch (msg.what) {
			case XMLCode.MODE: // 城市mode
				Log.d("lmn", "*******MODE*******");

				break;

			case XMLCode.ITEM: // 业务的item
				Log.d("lmn", "*******ITEM*******");

				// The cast is unchecked. The inner map stored under XMLLABELEND must hold a
				// CONTENT value, or toString throws NullPointerException.
				Map<Integer, Map<String, Object>> msgMap = (Map<Integer, Map<String, Object>>) msg.obj;

				list.add(msgMap.get(MyContentHandler.XMLLABELEND).get("CONTENT").toString());
				break;
			case XMLCode.WRESERVED: // 业务个数
			{

				if (msg.arg1 == MyContentHandler.XMLLABELSTART) {
					list = new ArrayList<String>(3);
				} else if (msg.arg1 == MyContentHandler.XMLLABELEND) {
					// Each item counts only under the first code it contains, checked in the order
					// 001, 002, 003.
					Boolean shui = false, dian = false, mei = false;// 用于判断哪几种充值的图标要显示
					Boolean first = false, second = false, third = false;// first显示一种，second显示两种，third显示三种
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).contains("BUSITYPE=001")) {
							shui = true;
						} else if (list.get(i).contains("BUSITYPE=002")) {
							dian = true;
						} else if (list.get(i).contains("BUSITYPE=003")) {
							mei = true;
						}

					}
					// Example: items carrying 001 and 003 set shui and mei, so second becomes
					// true. With no known code, all three flags stay false and every button
					// remains hidden.
					if (shui && dian && mei) {
						third = true;
					} else {
						if (shui || dian || mei) {
							if ((shui && !dian && !mei)
									|| (!shui && dian && !mei)
									|| (!shui && !dian && mei)) {
								first = true;
							} else {
								second = true;
							}
						}
					}

					// Everything is hidden first, so buttons and dividers from a previously loaded
					// area do not stay visible after a switch.
					btn_shui.setVisibility(View.GONE);
					btn_dian.setVisibility(View.GONE);
					btn_mei.setVisibility(View.GONE);
					list_divider1.setVisibility(View.GONE);
					list_divider2.setVisibility(View.GONE);
					// Backgrounds follow the number shown: three buttons use 1, 2 and 3 in order,
					// two buttons use 1 and 3, and a lone button uses 0.
					if (third) {
						btn_shui.setVisibility(View.VISIBLE);
						btn_shui.setBackgroundResource(R.drawable.btn_background_1);
						btn_shui.setClickable(true);
						image_shui
								.setImageResource(R.drawable.shui_recharge);

						list_divider1.setVisibility(View.VISIBLE);
						btn_dian.setVisibility(View.VISIBLE);
						btn_dian.setBackgroundResource(R.drawable.btn_background_2);
						btn_dian.setClickable(true);
						image_dian
								.setImageResource(R.drawable.dian_recharge);

						list_divider2.setVisibility(View.VISIBLE);
						btn_mei.setVisibility(View.VISIBLE);
						btn_mei.setBackgroundResource(R.drawable.btn_background_3);
						btn_mei.setClickable(true);
						image_mei
								.setImageResource(R.drawable.meiqi_recharge);

					} else if (second) {
						if (shui && dian) {
							btn_shui.setVisibility(View.VISIBLE);
							btn_shui.setBackgroundResource(R.drawable.btn_background_1);
							btn_shui.setClickable(true);
							image_shui
									.setImageResource(R.drawable.shui_recharge);

							// list_divider1 sits between the shui and dian buttons here;
							// list_divider2 is used for the dian and mei pair.
							list_divider1.setVisibility(View.VISIBLE);
							btn_dian.setVisibility(View.VISIBLE);
							btn_dian.setBackgroundResource(R.drawable.btn_background_3);
							btn_dian.setClickable(true);
							image_dian
									.setImageResource(R.drawable.dian_recharge);
						} else if (dian && mei) {

							btn_dian.setVisibility(View.VISIBLE);
							btn_dian.setBackgroundResource(R.drawable.btn_background_1);
							btn_dian.setClickable(true);
							image_dian
									.setImageResource(R.drawable.dian_recharge);

							list_divider2.setVisibility(View.VISIBLE);
							btn_mei.setVisibility(View.VISIBLE);
							btn_mei.setBackgroundResource(R.drawable.btn_background_3);
							btn_mei.setClickable(true);
							image_mei
									.setImageResource(R.drawable.meiqi_recharge);

						} else {
							// The remaining two-kind case is shui with mei; only list_divider1 is
							// made visible between them.
							btn_shui.setVisibility(View.VISIBLE);
							btn_shui.setBackgroundResource(R.drawable.btn_background_1);
							btn_shui.setClickable(true);
							image_shui
									.setImageResource(R.drawable.shui_recharge);

							list_divider1.setVisibility(View.VISIBLE);
							btn_mei.setVisibility(View.VISIBLE);
							btn_mei.setBackgroundResource(R.drawable.btn_background_3);
							btn_mei.setClickable(true);
							image_mei
									.setImageResource(R.drawable.meiqi_recharge);
						}
					} else if (first) {
						// Exactly one of these three checks succeeds when first is set.
						if (shui) {
							btn_shui.setVisibility(View.VISIBLE);
							btn_shui.setBackgroundResource(R.drawable.btn_background_0);
							btn_shui.setClickable(true);
							image_shui
									.setImageResource(R.drawable.shui_recharge);
						}
						if (dian) {

							btn_dian.setVisibility(View.VISIBLE);
							btn_dian.setBackgroundResource(R.drawable.btn_background_0);
							btn_dian.setClickable(true);
							image_dian
									.setImageResource(R.drawable.dian_recharge);
						}

						if (mei) {
							btn_mei.setVisibility(View.VISIBLE);
							btn_mei.setBackgroundResource(R.drawable.btn_background_0);
							btn_mei.setClickable(true);
							image_mei
									.setImageResource(R.drawable.meiqi_recharge);
						}
					}
				}

				break;
			}
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// With no extras the fields take fixed defaults, including location 110000, and
		// callback_url stays empty.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			productno = b.getString("mobile_num");
			location = b.getString("city_code");
			source_org = b.getString("source_org");
			sign = b.getString("sign_code");
			System.out.println("传过来的数字签名：" + sign);
			timestamp = b.getString("timestamp");
			callback_url = b.getString("callback_url");
		} else {
			productno = "13800000000";
			location = "110000";
			source_org = "水费";
			timestamp = "20130308 16:00:00";
			sign = "YThhOWMzOGNiY2U1M2M2MDhkODk2YWU0MDllZTE4MWE=\n";
		}
		// Bundle.getString returns null for a missing key, and any null among these five goes
		// straight to the signature-error dialog, whose button finishes the activity.
		if (productno != null && location != null && source_org != null
				&& timestamp != null && sign != null) {
			// On a failed check the method returns before any views are bound, so no later code in
			// this screen should assume the buttons exist in that state.
			if (!Util.judgeSign(location, productno, source_org, timestamp,
					sign)) {
				noteMsg = "数字签名错误！";
				showDialog(DIALOG_INFO_FAIL);
				return;
			}
			// Views are bound and the data chain starts only for a non-empty product number; an
			// empty one shows DIALOG_NO_PRODUCTNO instead.
			if (productno != null && !"".equals(productno)) {
				isFirstLogin = true;
				image_shui =  (ImageView) findViewById(R.id.shui_recharge_note_icon);
				image_dian =  (ImageView) findViewById(R.id.dian_recharge_icon);
				image_mei =  (ImageView) findViewById(R.id.meiqi_recharge_icon);
				list_divider1 =  findViewById(R.id.list_divider1);
				list_divider2 =  findViewById(R.id.list_divider2);
				// 水电气按钮
				btn_shui = (LinearLayout) findViewById(R.id.shui_recharge);
				btn_shui.setOnClickListener(this);
				// Each button starts disabled, with the disabled drawable and no clicks, until
				// myHandler enables the kinds the partner list offers.
				btn_shui.setBackgroundResource(R.drawable.btn_disadble);
				btn_shui.setClickable(false);
				image_shui.setImageResource(R.drawable.shui_recharge2);
				btn_dian = (LinearLayout) findViewById(R.id.dian_recharge);
				btn_dian.setOnClickListener(this);
				btn_dian.setBackgroundResource(R.drawable.btn_disadble);
				btn_dian.setClickable(false);
				image_dian.setImageResource(R.drawable.dian_recharge2);
				btn_mei = (LinearLayout) findViewById(R.id.meiqi_recharge);
				btn_mei.setOnClickListener(this);
				btn_mei.setBackgroundResource(R.drawable.btn_disadble);
				btn_mei.setClickable(false);
				image_mei.setImageResource(R.drawable.meiqi_recharge2);

				msg_note = (TextView) findViewById(R.id.main_msg); // 信息提示
				location_note = (Button) findViewById(R.id.main_change_location); // 归属地

				location_note.setOnClickListener(this);
				Button my_btn = (Button) findViewById(R.id.sdm_record_btn);
				my_btn.setOnClickListener(this);

				pref = PreferenceManager.getDefaultSharedPreferences(this);
				readdb = new ReadDataBase(this);

				// A missing key reads as "0", so a first install also triggers the delete-and-copy
				// step.
				if (!pref.getString(VERSION, "0").equals(version_new)) {
					System.out.println("readdb.delete_location1()");
					readdb.delete_location1();

					readdb.copy_location1();
					SharedPreferences.Editor mEditor = pref.edit();
					mEditor.putString(VERSION, version_new);
					mEditor.commit();
				}
				// The province code is the first two digits of location followed by four zeros;
				// for example, 320105 gives province 320000 and city 320105. A location shorter
				// than two characters throws StringIndexOutOfBoundsException.
				provinceCode = location.substring(0, 2) + "0000";
				cityCode = location;
				// When Util rejects the derived province code, both codes fall back to 110000.
				if (!Util.isExistsLocationCode(provinceCode)) {
					provinceCode = "110000";
					cityCode = "110000";
				}
				getpartnerlist();
			} else {
				showDialog(DIALOG_NO_PRODUCTNO);
			}
		} else {
			noteMsg = "数字签名错误！";
			showDialog(DIALOG_INFO_FAIL);
		}

	}

	/**
	 * 加载城市信息
	 */
	private void SetLocation() {
		// Loads the opened codes, then the provinces and the current province's cities, all
		// filtered by those codes.
		cityStrings = queryStringcodes("name_table");
		provinces = new ArrayList<Province>();
		provinces = readdb.getProsList(cityStrings);
		cities = new ArrayList<City>();
		cities = readdb.getCity_two(cityStrings, provinceCode);

		// The first matching index wins; provicePosition and provinceName are looked up in two
		// separate passes over the same list.
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provicePosition = i;
				break;
			}
		}
		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).code.equals(cityCode)) {
				cityPosition = i;
				break;
			}
		}
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).code.equals(provinceCode)) {
				provinceName = provinces.get(i).location;
				break;
			}
		}
		// For province codes that Util.isCityOnly accepts, cityName is blank, and getpartnerlist
		// then shows only the province name.
		if (!Util.isCityOnly(provinceCode)) {
			for (int i = 0; i < cities.size(); i++) {
				if (cities.get(i).code.equals(cityCode)) {
					cityName = cities.get(i).location;
					break;
				}
			}
		} else {
			cityName = "";
		}
	}

	/**
	 * 获取城市列表信息 联网
	 */
	private void Getopencitylist() {

		task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAINTING);
			}

			@Override
			protected String doInBackground(String... params) {
				// 需要的参数，上传到后台服务器的用并格式
				String produceNo = params[5];
				String result = "";

				List<NameValuePair> json_params;
				json_params = Util.getJsonHttpParams(MainActivity.this,
						"Getopencitylist", "", "");
				json_params.add(new BasicNameValuePair("PRODUCTNO", produceNo));
				try {
					// Both network exception types turn into the conntect_time_out string, which
					// onPostExecute detects by string comparison.
					result = HttpRequest.httpRequest("https://client.paygateway.example/MEPF_INF2/httppost",
							json_params, MainActivity.this);
				} catch (ClientProtocolException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAINTING);
				if (!result.equals(getResources().getString(
						R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);

						// "000000" is the success code; any other ERRORCODE shows ERRORMSG
						// followed by the code in brackets.
						if ("000000".equals(JsonResult
								.getString("ERRORCODE"))) {
							// The new timestamp is stored first, so the getpartnerlist call below
							// finds it equal to the server's value and uses the rebuilt tables.
							timeString_recode = JsonResult
									.getString("LATESTUPDATE");
							SharedPreferences.Editor mEditor_time = pref.edit();
							mEditor_time.putString(LATESTUPDATE,
									timeString_recode);
							mEditor_time.commit();

							List<String> list = new ArrayList<String>();
							try {
								String amount = JsonResult
										.getString("RECORDAMOUNT");
								String dates = JsonResult.getString("CITYLIST");

								JSONArray array = new JSONArray(dates);
								// RECORDAMOUNT sets the loop bound. If CITYLIST holds fewer
								// entries, the JSONException is caught and the codes read so far
								// are kept.
								int am = Integer.parseInt(amount);
								for (int i = 0; i < am; i++) {
									list.add((String) array.getJSONObject(i)
											.get("CITYCODE"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The database file is deleted before the fresh codes are inserted,
							// and queryStringcodes then reads the new set back into cityStrings.
							delete_BestpayPay();
							insertList("name_table", list);
							cityStrings = queryStringcodes("name_table");

							boolean b = false;

							// b records whether the current cityCode is still among the opened
							// codes.
							for (int i = 0; i < cityStrings.length; i++) {
								if (cityCode.equals(cityStrings[i])) {
									b = true;
								}

							}
							if (!b) {
								for (int i = 0; i < cityStrings.length; i++) {

									if (cityCode.equals(cityStrings[i])) {

										b = true;
									}

								}
								// When the city is no longer opened, the province comes from the
								// original launch location and the city becomes that province's
								// first opened city. Any exception, such as an empty list, resets
								// both codes to 110000.
								if (!b) {
									provinceCode = Util.GetProviceCode(location);
									try {
										cityCode = readdb.getCity_two(
												cityStrings, provinceCode).get(0).code;
									} catch (Exception e) {
										cityCode = "110000";
										provinceCode = "110000";
									}
								}

							}

							// Runs the partner-list request again with the corrected codes and the
							// fresh timestamp.
							getpartnerlist();

						} else {
							/* 错误信息 */
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_INFO_FAIL);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_INFO_FAIL);
					}
				} else {
					noteMsg = getResources().getString(
							R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}

				super.onPostExecute(result);

			}
		};
		// The parameter order is sequence number, app version, province, city, an empty district,
		// product number and business type "000"; the values are captured here, so later field
		// changes do not alter a request already started.
		String mobileSeq = Util.getPosSeqno(productno);
		String verson = Util.getAppVersion(this);
		String timestamp_hour = "";
		task.execute(new String[] { mobileSeq, verson, provinceCode, cityCode,
				timestamp_hour, productno, "000" });

	}

	private void getpartnerlist() {
		task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				noteMsg = "正在加载缴费业务，请稍候……";
				showDialog(DIALOG_WAINTING);
			}

			@Override
			protected String doInBackground(String... params) {

				// 需要的参数，上传到后台服务器的用并格式
				String id = params[0];
				String currentVerson = params[1];
				String province = params[2];
				String city = params[3];
				String district = params[4];
				String produceNo = params[5];
				String busiType = params[6];

				String result = "";

				List<NameValuePair> json_params;
				json_params = Util.getJsonHttpParams(MainActivity.this,
						"getpartnerlist", "", "");
				json_params.add(new BasicNameValuePair("ID", id));
				json_params.add(new BasicNameValuePair("CURRENTVERSION",
						currentVerson));
				json_params.add(new BasicNameValuePair("PROVINCE", province));
				json_params.add(new BasicNameValuePair("CITY", city));
				json_params.add(new BasicNameValuePair("DISTRICT", district));
				json_params.add(new BasicNameValuePair("PRODUCTNO", produceNo));
				json_params.add(new BasicNameValuePair("BUSITYPE", busiType));
				try {
					result = HttpRequest.httpRequest("https://client.paygateway.example/MEPF_INF2/httppost",
							json_params, MainActivity.this);
				} catch (ClientProtocolException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAINTING);
				if (!result.equals(getResources().getString(
						R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);
						if ("000000".equals(JsonResult
								.getString("ERRORCODE"))) {
							// 取出当前客户端存储表中LATESTUPDATE的值//
							timeString_recode = pref.getString(LATESTUPDATE,
									"0");
							// 取出业务表中的LATESTUPDATE值//
							timeString = JsonResult.getString("LATESTUPDATE");
							// The database file is looked for in the same directory that
							// DBHelper's database uses.
							String DATABASE_PATH = getDatabasePath(DBHelper.DATABASE_NAME).getParent();
							String DATABASE_FILENAME = "BestpayPay.db";
							String databaseFilename = DATABASE_PATH + "/"
									+ DATABASE_FILENAME;
							File dir = new File(databaseFilename);
							// Local tables are used only when both timestamps match and the file
							// exists; otherwise Getopencitylist refreshes them and calls this
							// method again.
							if (timeString.equals(timeString_recode)
									&& dir.exists()) {
								SetLocation();
								// Detects a city code that does not fit the province: a city-only
								// province with a non-city-only city code, or a normal province
								// whose city was not found, so cityName is "". The code is
								// corrected, the request is repeated, and the method returns
								// before the screen is updated.
								if (((Util.isCityOnly(provinceCode) && !Util
										.isCityOnly(cityCode)) || (!Util
										.isCityOnly(provinceCode) && cityName
										.equals("")))) {
									if (Util.isCityOnly(provinceCode)) {
										cityCode = provinceCode;
									} else {
										cityStrings = queryStringcodes("name_table");

										cities = new ArrayList<City>();
										cities = readdb.getCity_two(
												cityStrings, provinceCode);
										// Assumes the province has at least one opened city; an
										// empty list throws IndexOutOfBoundsException.
										cityCode = cities.get(0).code;
									}

									getpartnerlist();
									return;
								} else {
									// The attribution lookup starts its own task while this method
									// goes on to update the screen, and it replaces task in the
									// process.
									if (isFirstLogin) {
										getPhoneAttribution();
									}

								}
								if (Util.isCityOnly(provinceCode)) {
									location_note.setText(provinceName);
								} else {
									location_note.setText(provinceName + " "
											+ cityName);
								}
								// Saves the area that was just loaded under the province and city
								// keys.
								SharedPreferences.Editor mEditor = pref.edit();
								mEditor.putString(PROVICE_CODE, provinceCode);
								mEditor.putString(CITY_CODE, cityCode);
								mEditor.commit();
								msg_note.setText(JsonResult.getString("MSG"));
								// RESERVED carries the XML whose elements MyContentHandler reports
								// to myHandler, which rebuilds list and the buttons.
								ParseXML(JsonResult.getString("RESERVED"));
							} else {
								System.out.println("Getopencitylist()");
								Getopencitylist();
							}

						} else {
							/* 错误信息 */
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_INFO_FAIL);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_INFO_FAIL);
					}

				} else {
					noteMsg = getResources().getString(
							R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}

				super.onPostExecute(result);

			}
		};
		String mobileSeq = Util.getPosSeqno(productno);
		String verson = Util.getAppVersion(this);
		String timestamp_hour = "";
		task.execute(new String[] { mobileSeq, verson, provinceCode, cityCode,
				timestamp_hour, productno, "000" });
	}

	/**
	 * 查询手机号归属省份 联网获取
	 */
	private void getPhoneAttribution() {
		// Asks the backend for the province and city codes of the product number, then lets
		// handleAddress decide whether to offer a switch.
		task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				noteMsg = "正在加载归属地信息，请稍候……";
				showDialog(DIALOG_WAINTING);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String productNo = params[0];
				List<NameValuePair> json_params;
				json_params = Util.getJsonHttpParams(MainActivity.this,
						"getPhoneAttribution", "", "");
				json_params.add(new BasicNameValuePair("PRODUCTNO", productNo));
				try {
					result = HttpRequest.httpRequest("https://client.paygateway.example/MEPF_INF2/httppost",
							json_params, MainActivity.this);
				} catch (ClientProtocolException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				} catch (IOException e) {
					e.getMessage();
					result = getResources().getString(R.string.conntect_time_out);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog(DIALOG_WAINTING);
				System.out.println("result:" + result);
				if (!result.equals(getResources().getString(
						R.string.conntect_time_out))) {
					try {
						JSONObject JsonResult = new JSONObject(result);
						if ("000000".equals(JsonResult
								.getString("ERRORCODE"))) {
							// These locals shadow the fields of the same name; the fields change
							// only if the user accepts the switch dialog.
							String provinceCode = JsonResult
									.getString("PROVINCECODE");
							String cityCode = JsonResult.getString("CITYCODE");
							handleAddress(provinceCode, cityCode);
						} else {
							/* 错误信息 */
							noteMsg = JsonResult.getString("ERRORMSG") + "("
									+ JsonResult.getString("ERRORCODE") + ")";
							showDialog(DIALOG_INFO_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						noteMsg = getString(R.string.msg_note_dialog_1);
						showDialog(DIALOG_INFO_FAIL);
					}
				} else {
					noteMsg = getResources().getString(
							R.string.conntect_time_out);
					showDialog(DIALOG_INFO_FAIL);
				}
				super.onPostExecute(result);
			}
		};
		task.execute(productno);
	}

	/**
	 * 根据经纬度查询所在地信息 联网获取
	 */
	private void getLocationAddress() {
		// Expects latitude and longitude as params[0] and params[1]. A network exception leaves
		// the result null, which onPostExecute reports as a location failure.
		task = new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isShowDialog) {
					showDialog(DIALOG_WAINTING);
				}

			}

			@Override
			protected String doInBackground(String... params) {

				String lat = params[0];
				String lng = params[1];
				// Longitude goes into cenx and latitude into ceny.
				String url = "http://203.0.113.155:6060/dataquery/query?sid=702&cenx="
						+ lng
						+ "&ceny="
						+ lat
						+ "&range=5000&poinum=1&key=YOUR_API_KEY&restype=xml";

				String result = null;
				StringBuilder sb = new StringBuilder();
				try {
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParams = client.getParams();
					// Connection timeout is 3 seconds and read timeout 5 seconds.
					HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);
					HttpPost httppost = new HttpPost(url);
					HttpResponse response = client.execute(httppost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();
					}
					// A reply without an entity gives an empty string rather than null.
					result = sb.toString();
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				removeDialog(DIALOG_WAINTING);
				System.out.println("result:" + result);
				if (result != null) {
					// Only a parse that finishes without an exception goes on to matching the
					// names it found.
					if (pullParseService(result)) {
						handleAddress();
					}
				} else {
					CustomToast toast = new CustomToast(MainActivity.this,
							"定位失败", Toast.LENGTH_SHORT, 0);
					toast.show();
				}
			}

		};
	}

	/**
	 * 解析XML
	 * 
	 * @param result
	 * @return
	 */
	private boolean pullParseService(String result) {

		// Walks the pull events. A non-blank value in attribute index 3 of a result tag clears
		// both names, and province and city tags supply them. Any exception shows a toast and
		// returns false.
		boolean isSuccess = true;
		XmlPullParser parse = Xml.newPullParser();
		try {
			parse.setInput(new StringReader(result));
			int event = parse.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("result".equalsIgnoreCase(parse.getName())) {
						String error = parse.getAttributeValue(3);
						if (error != null && !error.trim().equals("")) {
							LBSCity = "";
							LBSProvince = "";
						}

					}
					if ("province".equalsIgnoreCase(parse.getName())) {
						// nextText leaves the parser on the end tag, so the following next call
						// moves past it.
						LBSProvince = parse.nextText();
					} else if ("city".equalsIgnoreCase(parse.getName())) {
						LBSCity = parse.nextText();
					}
					break;
				}
				event = parse.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			CustomToast toast = new CustomToast(MainActivity.this, "定位失败",
					Toast.LENGTH_SHORT, 0);

			toast.show();
		}
		return isSuccess;

	}

	/**
	 * 根据号码归属地的市编号匹配缴费地区，并提示是否切换
	 */
	private void handleAddress(String provinceCode, String cityCode) {
		// If no entry matches cityCode, curCity keeps this initial name and matching continues
		// with it.
		String curCity = "北京市";
		// The four codes appended here let those areas, which the city-only list may not contain,
		// resolve to a name.
		ArrayList<City> cities = readdb.getCitiesOnly();
		cities.add(new City("110000", "北京市"));
		cities.add(new City("310000", "上海市"));
		cities.add(new City("120000", "天津市"));
		cities.add(new City("500000", "重庆市"));
		for (City city : cities) {
			String curCode = city.code;
			String cityName = city.location;
			if (cityCode.equals(curCode)) {
				curCity = cityName;
				break;
			}
		}
		// The four names listed here are matched against the province table, and the chosen names
		// get the suffix 市 appended.
		if ((curCity.contains("北京") || curCity.contains("天津")
				|| curCity.contains("上海") || curCity.contains("重庆"))) {
			ArrayList<Province> provinces = readdb.getProsList(cityStrings);
			for (Province province : provinces) {
				String cityName = province.location;
				System.out.println("city:" + cityName);
				// Matching uses containment, so a table name that lacks a suffix still matches a
				// curCity that has it.
				if (curCity.contains(cityName) || curCity.equals(cityName)) {

					LBSCity = cityName + "市";
					LBSCityCode = province.code;
					LBSProvince = province.location + "市";
					LBSProvinceCode = province.code;
					break;
				}
			}
		} else {
			// Other names are matched against opened cities, and the province comes from
			// getProsList with that single city code; pros.get(0) assumes at least one province is
			// returned.
			ArrayList<City> allCities = readdb.getCity(cityStrings);
			for (City city : allCities) {
				String cityName = city.location;
				if (curCity.contains(cityName) || curCity.equals(cityName)) {
					LBSCity = cityName;
					LBSCityCode = city.code;
					ArrayList<Province> pros = readdb
							.getProsList(new String[] { city.code });
					LBSProvince = pros.get(0).location;
					LBSProvinceCode = pros.get(0).code;
					break;
				}
			}
		}
		// Empty LBS codes mean no opened area matched, so only a notice toast is shown.
		if (LBSCityCode.equals("") || LBSProvinceCode.equals("")) {
			String msg = curCity + "相关业务即将开通，敬请期待！";
			CustomToast toast = new CustomToast(MainActivity.this, msg,
					Toast.LENGTH_SHORT, 0);
			toast.show();
		} else {
			// The fields are compared through this because the parameters shadow them; the dialog
			// appears only when the matched area differs from the loaded one.
			if (!LBSProvinceCode.equals(this.provinceCode)
					|| !LBSCityCode.equals(this.cityCode)) {
				noteMsg = "您的号码归属地为：" + LBSCity + "，是否切换为" + LBSCity + "？";
				showDialog(DIALOG_MSG_NOTE);
			}
		}
	}

	/**
	 * 根据定位得到的省市名称匹配缴费地区，并提示是否切换
	 */
	private void handleAddress() {
		// The city name takes priority over the province name; both come from pullParseService.
		String curCity = "";
		if (!LBSCity.equals("")) {
			curCity = LBSCity;
		} else if (!LBSProvince.equals("")) {
			curCity = LBSProvince;
		}
		if (curCity.equals("")) {
			CustomToast toast = new CustomToast(MainActivity.this, "定位失败",
					Toast.LENGTH_SHORT, 0);
			toast.show();

		} else {
			if ((curCity.contains("北京") || curCity.contains("天津")
					|| curCity.contains("上海") || curCity.contains("重庆"))) {
				ArrayList<Province> provinces = readdb.getProsList(cityStrings);
				for (Province province : provinces) {
					String cityName = province.location;
					System.out.println("city:" + cityName);
					if (curCity.contains(cityName) || curCity.equals(cityName)) {

						LBSCity = cityName + "市";
						LBSCityCode = province.code;
						LBSProvince = province.location + "市";
						LBSProvinceCode = province.code;
						break;
					}
				}
			} else {
				ArrayList<City> allCities = readdb.getCity(cityStrings);
				for (City city : allCities) {
					String cityName = city.location;
					if (curCity.contains(cityName) || curCity.equals(cityName)) {
						LBSCity = cityName;
						LBSCityCode = city.code;
						ArrayList<Province> pros = readdb
								.getProsList(new String[] { city.code });
						LBSProvince = pros.get(0).location;
						LBSProvinceCode = pros.get(0).code;
						break;
					}
				}
			}
			if (LBSCityCode.equals("") || LBSProvinceCode.equals("")) {
				String msg = curCity + "相关业务即将开通，敬请期待！";
				CustomToast toast = new CustomToast(MainActivity.this, msg,
						Toast.LENGTH_SHORT, 0);
				toast.show();
			} else {
				// Unlike the two-argument overload, nothing is shadowed here, so these are the
				// loaded fields.
				if (!LBSProvinceCode.equals(provinceCode)
						|| !LBSCityCode.equals(cityCode)) {
					noteMsg = "您当前所在城市为：" + LBSCity + "，是否切换为" + LBSCity
							+ "？";
					showDialog(DIALOG_MSG_NOTE);
				}
			}
		}
	}

	/**
	 * 选择省份
	 */
	void ShowDialogProvice() {
		// Stops a second province list from opening while one is already showing.
		if (proviceDialog == null || !proviceDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setTitle("请选择缴费地区:")
					.setSingleChoiceItems(readdb.getProsName(cityStrings),
							provicePosition,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									provicePosition = which;
									// Relies on getProsName and the provinces list from the last
									// SetLocation giving provinces in the same order for the same
									// cityStrings.
									provinceCode = provinces.get(which).code;
									provinceName = provinces.get(which).location;
									Log.i("---province", provinceCode);
									dialog.dismiss();
									// A city-only province uses its own code as the city code and
									// reloads at once; any other province opens the city chooser.
									if (Util.isCityOnly(provinceCode)) {
										cityCode = provinceCode;
										getpartnerlist();
									} else {
										ShowDialogCity(provinceCode);
									}
								}
							});
			proviceDialog = builder.create();
			proviceDialog.show();
		}
	}

	/**
	 * 选择城市
	 */
	void ShowDialogCity(String proc) {

		// The cities field is replaced, so which in the click handler indexes the list of the
		// province just chosen.
		cities = readdb.getCity_two(cityStrings, proc);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("请选择缴费地区:")
				.setSingleChoiceItems(readdb.getCityName(cityStrings, proc),
						cityPosition, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cityPosition = which;
								cityCode = cities.get(which).code;
								cityName = cities.get(which).location;
								Log.i("---city", cityCode);
								dialog.dismiss();
								// Reloads the partner list for the new city; a successful load
								// saves the new codes.
								getpartnerlist();
							}
						});
		cityDialog = builder.create();
		cityDialog.show();
	}

	/**
	 * XMLReader 解析XML
	 */
	private void ParseXML(String str) {
		String errMsg = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();

			// MyContentHandler reports parsed elements to myHandler.
			ContentHandler contentHandler = new MyContentHandler(myHandler, 0);
			reader.setContentHandler(contentHandler);

			// getBytes uses the platform default charset to encode the XML text.
			ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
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
		Log.d("lmn", "errMsg == " + errMsg);
		// Any parse failure shows the error dialog, whose button finishes the activity.
		if (errMsg != null) {
			noteMsg = getString(R.string.msg_note_dialog_1);
			showDialog(DIALOG_INFO_FAIL);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.main_change_location:

			// A manual choice clears isFirstLogin, so later reloads skip the phone-attribution
			// prompt.
			isFirstLogin = false;
			ShowDialogProvice();

			break;
		case R.id.shui_recharge: {
			// Passes on only this kind's items; for example, with two 001 items and one 002 item,
			// tapping the shui button passes the two 001 items.
			ArrayList<String> listTo = new ArrayList<String>(2);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).contains("BUSITYPE=001")) {
					listTo.add(list.get(i));
				}
			}
			intent = new Intent(MainActivity.this, PartnerListActivity.class);
			bundle = new Bundle();
			bundle.putString("PRODUCTNO", productno);
			// LOCATION is the location received at launch, not the area currently selected.
			bundle.putString("LOCATION", location);
			bundle.putString("BUSITYPE", "001");
			bundle.putStringArrayList("LIST", listTo);
			Log.d("list", listTo.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
		case R.id.dian_recharge: {
			ArrayList<String> listTo = new ArrayList<String>(2);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).contains("BUSITYPE=002")) {
					listTo.add(list.get(i));
				}
			}
			intent = new Intent(MainActivity.this, PartnerListActivity.class);
			bundle = new Bundle();
			bundle.putString("PRODUCTNO", productno);
			bundle.putString("LOCATION", location);
			bundle.putString("BUSITYPE", "002");
			bundle.putStringArrayList("LIST", listTo);
			Log.d("list", listTo.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
		case R.id.meiqi_recharge: {
			ArrayList<String> listTo = new ArrayList<String>(2);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).contains("BUSITYPE=003")) {
					listTo.add(list.get(i));
				}
			}
			intent = new Intent(MainActivity.this, PartnerListActivity.class);
			bundle = new Bundle();
			bundle.putString("PRODUCTNO", productno);
			bundle.putString("LOCATION", location);
			bundle.putString("BUSITYPE", "003");
			bundle.putStringArrayList("LIST", listTo);
			Log.d("list", listTo.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}
		case R.id.sdm_record_btn:
			intent = new Intent(MainActivity.this,
					QuerySDMPayRecordActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built once and reused until removeDialog, and the dialogs showing noteMsg
		// read it only while being built. That is why the code calls removeDialog after use: the
		// next showDialog then shows the current message.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAINTING:

			CustomProgressBarDialog_1.Builder versonNote = new CustomProgressBarDialog_1.Builder(
					this);
			versonNote.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg);
			dialog = versonNote.create();

			break;

		case DIALOG_MSG_NOTE:

			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.change,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_MSG_NOTE);
									// Adopts the area found by handleAddress and reloads the
									// partner list for it.
									provinceCode = LBSProvinceCode;
									cityCode = LBSCityCode;
									isFirstLogin = false;
									getpartnerlist();
								}
							})
					.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isFirstLogin = false;
									removeDialog(DIALOG_MSG_NOTE);
								}
							});
			dialog = customBuilder.create();

			break;
		case DIALOG_INFO_FAIL:

			CustomDialog.Builder customBuilderres = new CustomDialog.Builder(
					this);
			customBuilderres.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_INFO_FAIL);
									// Every error path ends here, so confirming any failure closes
									// the screen.
									finish();
								}
							});

			dialog = customBuilderres.create();

			break;

		case DIALOG_EXIT:
			CustomDialog.Builder customBuilderexit = new CustomDialog.Builder(
					this);
			customBuilderexit
					.setTitle("")
					.setMessage("当前网络处于非连接状态,请设置网络")
					.setPositiveButton("设置",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转到网络设置界面
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
									// Both buttons finish the activity; the settings button opens
									// the wireless settings first.
									finish();

								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();

								}
							});
			dialog = customBuilderexit.create();
			break;
		case DIALOG_NO_PRODUCTNO:

			CustomDialog.Builder customBuildeproductno = new CustomDialog.Builder(
					this);
			customBuildeproductno
					.setTitle(getString(R.string.dialog_title))
					.setMessage("手机号码不存在，请退出程序！")
					.setPositiveButton(R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							});

			dialog = customBuildeproductno.create();

			break;
		case DIALOG_GPS_SETTING:
			CustomDialog.Builder settingBuilder = new CustomDialog.Builder(this);
			settingBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.gps_setting_note))
					.setPositiveButton(R.string.zxing_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_GPS_SETTING);
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Opens location settings with request code IntentGPS, so the
									// result comes back to onActivityResult.
									startActivityForResult(intent, IntentGPS);
								}
							})
					.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_GPS_SETTING);
								}
							});
			dialog = settingBuilder.create();
			break;
		}
		// An unknown id returns null.
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest task is checked; cancel(true) also interrupts its background thread if
		// it is running.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	// 插入城市编号数据
	private synchronized void insertList(String DATABASE_TABLE, List<String> list) {
		// Rows are inserted only when the table is name_table; one ContentValues is reused, with
		// its name value replaced for each code.
		DBHelper helpter = new DBHelper(this);
		ContentValues cv = new ContentValues();
		if (DATABASE_TABLE.equals("name_table")) {
			for (int i = 0; i < list.size(); i++) {
				cv.put("name", list.get(i));
				helpter.insert(cv, DATABASE_TABLE);
			}
		}
		helpter.close();
	}

	/* 从数据库中读取数据 */
	private synchronized String[] queryStringcodes(String DATABASE_TABLE) {
		DBHelper helpter = new DBHelper(this);
		Cursor cur = helpter.query(DATABASE_TABLE);
		ArrayList<String> listto = new ArrayList<String>();
		// An empty table skips the loop and gives a zero-length array; each row contributes the
		// string in column index 1.
		cur.moveToFirst();
		if (cur.moveToFirst()) {
			do {
				String name = cur.getString(1);
				listto.add(name);
			} while (cur.moveToNext());
		}
		cur.close();
		helpter.close();
		String[] codeStrings = new String[listto.size()];
		for (int i = 0; i < codeStrings.length; i++) {
			codeStrings[i] = listto.get(i);
		}

		return codeStrings;
	}

	// 删除数据库
	public void delete_BestpayPay() {
		// The databases directory is derived by replacing the last path segment of the files
		// directory; for example, /data/data/app/files becomes /data/data/app/databases.
		String DATABASE_PATH = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		DATABASE_PATH = (DATABASE_PATH.substring(0,
				DATABASE_PATH.lastIndexOf("/")))
				+ "/databases";
		String DATABASE_FILENAME = "BestpayPay.db";

		String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		File dir = new File(databaseFilename);
		if (dir.exists()) {
			dir.delete();
		}

	}

	/**
	 * 检测GPS设置
	 * 
	 * @return
	 */
	private boolean openGPSSettions() {
		// Returns true when the GPS provider is enabled; otherwise it shows the GPS settings
		// dialog and returns false.
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

			return true;
		}
		showDialog(DIALOG_GPS_SETTING);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IntentGPS) {
		}
	}
}
