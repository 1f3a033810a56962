package com.galtaria.lmn.pay.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.galtaria.lmn.pay.util.Log;

/**
 * Get the network state.
 */
public class NetworkState {
	/**
	 * Both "no network" codes are negative, so a caller can test for any usable network with a
	 * result greater than zero, as isConnectForNet does. NONETWORK_ (-2) means no
	 * ConnectivityManager, or in getState_Bestpay an unrecognised type. NONETWORK (-1) means there
	 * is no active network.
	 */
	public final static int NONETWORK_ = -2;
	public final static int NONETWORK = -1;
	public final static int MOBILE = 1;
	public final static int WIFI = 2;
	
	public final static int UNIWAP = 6;
	public final static int UNINET = 7;
	public final static int NET_3G = 8;
	public final static int WAP_3G = 9;
	public final static int CMWAP = 10;
	public final static int CMNET = 11;
	public final static int CTWAP = 12;
	public final static int CTNET = 13;
	
	public final static int CONNETED = 99;
	public final static int NOTCONNECT = -99;
	
	public final static int UNKNOW_NET = 3;
	private static final String TAG = "NetWork";
	
	/**
	 * Scans every network the manager reports, not only the active one, and returns true on the
	 * first one in CONNECTED state. It is false when the manager or its list is missing.
	 */
	public static boolean isConnec(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (conManager != null) {
			NetworkInfo[] netInfos = conManager.getAllNetworkInfo();
			if (netInfos != null) {
				for (int i = 0; i < netInfos.length; i++) {
					if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						bisConnFlag = true;
						return bisConnFlag;
					}
				}
				Log.d("", "XYZ_DisConnect");
			}
		}
		return bisConnFlag;
	}

	/**
	 * Starts from MOBILE, so a mobile network with null extra info, or with extra info that is not
	 * in the list, reports MOBILE. The matches are exact and case-sensitive. For example, extra
	 * info "cmnet" gives CMNET (11), and "CMNET" falls through to MOBILE (1).
	 */
	public static int getState(Context context) {
		int net_type = MOBILE;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NONETWORK_;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return NONETWORK;
		} else {
			Log.d("State", info.getState()+"XYZ");
			// Wi-Fi is recognised only by the exact type name "WIFI". Its extra info is never
			// read.
			if(info.getTypeName().equals("WIFI")){
				return WIFI;
			}else{	Log.d("State", "XYZ_NetInfo:"+info.getExtraInfo());
				String netInfo = info.getExtraInfo();
				if(netInfo != null){
					if (netInfo.equals("uninet")) {
						net_type = UNINET;
					} else if (netInfo.equals("uniwap")) {
						net_type = UNIWAP;
					} else if (netInfo.equals("3gwap")) {
						net_type = WAP_3G;
					} else if (netInfo.equals("3gnet")) {
						net_type = NET_3G;
					} else if (netInfo.equals("cmwap")) {
						net_type = CMWAP;
					} else if (netInfo.equals("cmnet")) {
						net_type = CMNET;
					} else if (netInfo.equals("ctwap")) {
						net_type = CTWAP;
					} else if (netInfo.equals("ctnet")) {
						net_type = CTNET;
					} else {
						net_type = MOBILE; // others
					}
				}
			}
		}
		return net_type;
	}

	/**
	 * True for any positive state except CMWAP. Wi-Fi (2) gives true, a cmwap mobile network (10)
	 * gives false, and no active network (-1) gives false. getState is queried twice, so the two
	 * reads could in principle see different networks.
	 */
	public static boolean isConnectForNet(Context context) {
		if(getState(context)>0&&getState(context)!=CMWAP){
			return true;
		}
		else 
			return false;
	}
	/****
	 * 判断漫游状态。
	 * @param context
	 * @return
	 */
	public static boolean isNetworkRoaming(Context context) {
	   
		ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     
		NetworkInfo mTelephony = null;
		if (CM == null) {
			 Log.w(TAG, "couldn't get connectivity manager");
		}else{
			mTelephony = CM.getActiveNetworkInfo();
			if (mTelephony != null) {
				
				// Only an active mobile network is checked for roaming. Wi-Fi, no active network
				// or a missing manager all end in false.
				if (mTelephony.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		            boolean isRoaming = tm.isNetworkRoaming();
		            if (isRoaming) {
		            	Log.v(TAG, "network is roaming"); 
		            	return true;
		            } else {
		            	Log.v(TAG, "network is not roaming"); 
		            }
				} else {
					Log.v(TAG, "not using mobile network"); 
				}
			} else {
				Log.v(TAG, "not using mobile network"); 
			}
		}
		return false; 
	}

	/**
	 * Unlike getState, this ignores extra info and compares type names without regard to case,
	 * giving only WIFI, MOBILE or a negative code. A type such as "mobile_supl" is caught by the
	 * contains checks. Any other type returns NONETWORK_, the same code as a missing
	 * ConnectivityManager.
	 */
	public static int getState_Bestpay(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NONETWORK_;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return NONETWORK;
		} else {
			Log.d("State", "XYZ_NetInfo_netWork:"+info.getExtraInfo()+"|"+info.getTypeName());
			if("WIFI".equalsIgnoreCase(info.getTypeName())){
				return WIFI;
			}else if("MOBILE".equalsIgnoreCase(info.getTypeName())||info.getTypeName().contains("MOBILE")||info.getTypeName().contains("mobile")){
				return MOBILE;
			}else{
				return NONETWORK_;
			}
		}
	}
	
	public static void switchWifi(boolean flag) {
		
	}
	
	/**
	 * Reads the "user" column of the first preferred-APN row and reports which APNNET prefix it
	 * starts with. CTNET is tested before CTWAP. If there is no row, the user is null, or neither
	 * prefix matches, the result is "nomatch".
	 */
	public static String getCtType(Context context) {
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		String apn_type = "nomatch";
		
		Log.d("apn", "apn_type:"+apn_type);
		
		Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);  
		if (c != null && c.getCount() > 0)   
		{  
            c.moveToFirst(); 
            String net = c.getString(c.getColumnIndex("user")); 
            
            Log.d("", "net:"+net);
            if (net != null) {
            	if(net.startsWith(APNNET.CTNET)) {
            		apn_type = APNNET.CTNET;
            	}else if(net.startsWith(APNNET.CTWAP)){
            		apn_type = APNNET.CTWAP;
            	}
            }
		} 
		
		if (c != null)
			c.close();
		
		return apn_type;
	}
	
	public static void getCtType1(final Context context) {
		
		new Thread(){
			public void run() {
				for(int i=0;i<100;i++){
					Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
					Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null); 
							
			        c.moveToFirst();
			        String net = c.getString(c.getColumnIndex("user")); 
			        Log.d("", "net:"+net);
			        if (net != null) {
		            	if(net.startsWith(APNNET.CTNET)) {
		            		
		            	}else if(net.startsWith(APNNET.CTWAP)){
		            		
		            	}
		            }
			        
			        c.close();
			        Log.d("apn", "apntest:"+i);
				}
				super.run();
			};
		};
	}

	/**
	 * Inserts a fixed APN row into the carriers table and reads the new row back to get its _id.
	 * It returns -1 when the insert gives no row URI or throws SQLException. The cursor is closed
	 * after the try so that both outcomes reach the close.
	 */
	public static int InsertCtawpAPN(final Context ctx) {
		Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
		
		int id = -1;
		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", "ctwap_bestpay_china");
		values.put("numeric","46003");
		values.put("mcc", "460");
		values.put("mnc", "03");
		values.put("apn", "ctwap_bestpay_china");
		values.put("user", "ctwap@mycdma.cn");
		values.put("server", "");
		values.put("password", "vnet.mobi");
		values.put("proxy", "10.0.0.200");
		values.put("port", "80");
		values.put("mmsproxy", "10.0.0.200");
		values.put("mmsport", "80");
		values.put("mmsprotocol", "80");
		values.put("mmsc", "http://mmsc.vnet.mobi");
		values.put("authtype", "-1");
		values.put("type", "default,mms");
		values.put("current", "1");
		
		
		Cursor c = null;
		try {
			Uri newRow = resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				int idindex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getInt(idindex);
			}
		} catch (SQLException e) {
			Log.d("", e.getMessage());
		}
		
		if (c != null)
			c.close();
		return id;
	}
	
	/**
	 * Compares the given name exactly against each row's "name" column. The cursor is closed
	 * before the early true return and again on the false path, so it is released either way.
	 */
	public static boolean checkAPNExit(final Context ctx,String apnmap){
		Uri uri=Uri.parse("content://telephony/carriers");
		Cursor cr = ctx.getContentResolver().query(uri, null, null, null, null); 
		String apnname;
		
		while(cr != null && cr.moveToNext()){
			apnname = cr.getString(cr.getColumnIndex("name"));
			if(apnmap.equals(apnname)){
				if(cr != null){
					cr.close();
				}
				return true;
			}
		}
		if(cr != null){
			cr.close();
		}
		return false;
	}

	/**
	 * There is no break, so with duplicate names the _id of the last matching row wins. It is -1
	 * when no row matches or the query returns null.
	 */
	public static int getApnId(final Context ctx, final String apnmap) {
		int apnid = -1;
		Uri uri=Uri.parse("content://telephony/carriers");
		Cursor cr=ctx.getContentResolver().query(uri, null, null, null, null); 
		String apnname;
		
		while(cr != null && cr.moveToNext()){
			apnname = cr.getString(cr.getColumnIndex("name"));
			if(apnmap.equals(apnname)){
				apnid = cr.getInt(cr.getColumnIndex("_id"));
			}
		}
		if(cr != null){
			cr.close();
		}
		return apnid;
	}
	
	 /**
	  * Matches on the "user" prefix, not on the name, and stops at the first hit. This differs
	  * from getApnId, where the last match wins.
	  */
	 public static int getApnId_ctwap(final Context ctx){
		  int apnid = -1;
		  Uri uri=Uri.parse("content://telephony/carriers");
	      Cursor cr=ctx.getContentResolver().query(uri, null, null, null, null); 
	      String apnuser;
	      
	      while(cr != null && cr.getCount()>0 && cr.moveToNext()){
	           apnuser = cr.getString(cr.getColumnIndex("user"));
	           if(apnuser !=null && apnuser.startsWith(APNNET.CTWAP)){
	                apnid = cr.getInt(cr.getColumnIndex("_id"));
	                break;
	           }
	      }
	      if(cr != null){
	           cr.close();
	      }
	      return apnid;
	 }
	
	/**
	 * Returns false both when no row was updated and when the update throws SQLException, so the
	 * caller cannot tell the two apart.
	 */
	public static boolean SetDefaultAPN(final Context ctx, final int id) {
		final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		boolean res = false;
		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		// apn_id takes a carriers-table _id, such as the value returned by InsertCtawpAPN or
		// getApnId.
		values.put("apn_id", id);
		try {
			// Succeeds when a row was updated.
			int cc = resolver.update(PREFERRED_APN_URI, values, null, null);
			Log.d("", "change:"+cc);
			res = cc > 0;
		} catch (SQLException e) {
			Log.d("", "change"+e.getMessage());
		}
		return res;
	}
	
	
	/**
	 * Reads back the _id of the current preferred APN. This lets a caller record it before
	 * SetDefaultAPN changes it and pass it back later.
	 */
	public static int getPreferApnId(final Context ctx) {
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		Cursor cr = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null); 
		// -1 when no preferred APN is set.
		int id = -1;
		if (cr != null && cr.moveToFirst())
			id = cr.getInt(cr.getColumnIndex("_id"));
		if (cr != null)
			cr.close();
		return id;
	}
	
	/**
	 * Prefixes tested against an APN's "user" column by getCtType, getCtType1 and getApnId_ctwap.
	 * getCtType also returns them as its result.
	 */
	public class APNNET {
		public static final String CTNET = "ctnet";
		public static final String CTWAP = "ctwap";
	}
	
}
