/*
 * Static helpers for a payment flow. They build request parameters and sequence strings, convert
 * amounts and codes, parse strings delimited by '!', '^' and '=', check phone and ID numbers,
 * encode with MD5, hex and Base64, read and write bitmaps and files, and map two-digit location
 * codes to six-digit region codes. The only shared mutable state is KEEP and the SEQUENCEID
 * preference. getTimeStamp increments and stores the counter and publishes it in KEEP, which
 * getPosSeqno reads, so getTimeStamp (directly or through getJsonHttpParams) must run first for
 * that suffix to be current. Most parsers throw on malformed input, while the I/O helpers catch
 * their exceptions and return null or nothing.
 */
package com.galtaria.lmn.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 常用函数及属性定义
 */
public class Util {

	private static String PROVINCE_CODE = "";
	private static String OS = "ANDORID21";
	private static String IP = "127.0.0.1";
	/**
	 * Sent as the "v" parameter by both getJsonHttpParams variants.
	 */
	private static String VERSION = "000001";
	/**
	 * Last sequence value produced by getTimeStamp in this process; it stays 0 until that method
	 * runs, and getPosSeqno uses its last three digits.
	 */
	private static long KEEP;
	/**
	 * Three-character prefixes checked by isTelecomMobile. The list is filled by an instance
	 * initializer of an anonymous subclass and is public and mutable, so additions made elsewhere
	 * change isTelecomMobile's result.
	 */
	public static final ArrayList<String> TelecomMobilePrefix = new ArrayList<String>() {
		private static final long serialVersionUID = 2L;

		{
			this.add("133");
			this.add("153");
			this.add("189");
			this.add("180");
		}
	};
	/**
	 * Uppercase digit table for toHexString; getMD51 keeps its own lowercase table, so the two
	 * digest helpers give different letter case for the same bytes.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;		
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getTime2(){
		// The hh field is the 12-hour clock (01-12) with no AM/PM marker, unlike the HH used by
		// getTime1 and getTime; the output is 12 digits.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddhhmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;		
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getTime1(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;		
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getTime(){
		// 17 digits: getTime1's 14-digit layout plus three millisecond digits. Like the other time
		// helpers it uses the default time zone and builds a new formatter per call, since
		// SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;		
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect; the result is the complete
		// encoded image held in memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		return baos.toByteArray(); 
	}
	
	public static String getAPPFrom(){		
		// Concatenates PROVINCE_CODE, OS and IP in that order with no separator.
		return PROVINCE_CODE + OS + IP;  
	}

	public static String getTimeStamp(Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Reads the stored counter (0 when absent) and adds one. commit writes synchronously, so
		// the next call, even in a new process, continues from this value. Example: stored 41
		// gives 42, returned as "000042"; %06d only pads, so values above 999999 come back with
		// seven or more digits.
		long keep = pref.getLong("SEQUENCEID", 0) + 1;
		// Also published in KEEP for getPosSeqno, which takes no Context and cannot read the
		// preference itself.
		KEEP = keep;
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("SEQUENCEID", keep);
		editor.commit();
		return String.format("%06d", keep);
	}

	public static List<NameValuePair> getJsonHttpParams(Context ctx,
			String method, String encrypt, String sessionkey) {
		// Builds the ordered parameter list. Each call consumes one sequence number via
		// getTimeStamp, and "sig" is always empty in the returned list.
		List<NameValuePair> json_params = new ArrayList<NameValuePair>();
		json_params.add(new BasicNameValuePair("method", method));
		json_params.add(new BasicNameValuePair("encrypt", encrypt));
		json_params.add(new BasicNameValuePair("timestamp", getTimeStamp(ctx)));
		json_params.add(new BasicNameValuePair("sessionkey", sessionkey));
		json_params.add(new BasicNameValuePair("v", VERSION));
		json_params.add(new BasicNameValuePair("sig", ""));
		return json_params;
	}
	
	/**
	 * 
	 * @param ctx
	 * @param encrypt
	 * @param sessionkey
	 * @return
	 */
	public static List<NameValuePair> getJsonHttpParams2(Context ctx,
			String encrypt, String sessionkey) {
		// Same list as getJsonHttpParams without the "method" entry; it likewise advances the
		// stored sequence counter.
		List<NameValuePair> json_params = new ArrayList<NameValuePair>();
		json_params.add(new BasicNameValuePair("encrypt", encrypt));
		json_params.add(new BasicNameValuePair("timestamp", getTimeStamp(ctx)));
		json_params.add(new BasicNameValuePair("sessionkey", sessionkey));
		json_params.add(new BasicNameValuePair("v", VERSION));
		json_params.add(new BasicNameValuePair("sig", ""));
		return json_params;
	}

	public static String getPosSeqno(String product_no) {
		String left = "0293";
		// An 11-character number contributes its last four characters; any other length falls back
		// to the fixed "0293".
		if (product_no.length() == 11) {
			left = product_no.substring(product_no.length() - 4,
					product_no.length());
		}
		String ts = getCustomerTime("yyMMddHHmmss");
		// The result is 4 + 12 + 3 = 19 characters. Example: a product_no ending in 5678 with KEEP
		// 1234 gives "5678", then the 12-digit yyMMddHHmmss time, then "234"; with KEEP still 0
		// the suffix is "000".
		return left + ts + String.format("%03d", KEEP % 1000);
	}

	public static boolean isTelecomMobile(String length11) {
		// Compares the first three characters with the prefix list; input shorter than three
		// characters throws StringIndexOutOfBoundsException, and the overall length is not
		// checked.
		return TelecomMobilePrefix.contains(length11.subSequence(0, 3));
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getCustomerTime(String format_string) {
		// A bad pattern surfaces as IllegalArgumentException from the SimpleDateFormat
		// constructor; the current time is formatted in the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat(format_string);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 根据地址加载图片
	 *
	 * @param url
	 * @return
	 */
	public static Drawable getImageByUrl(String url) {
		URL m;
		InputStream i = null;
		try {
			// The stream from getContent is used directly. This is blocking network I/O, which
			// Android rejects on the main thread. On any exception i stays null and the exception
			// is only printed.
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The stream is closed only after createFromStream has read it, since the drawable is
		// decoded from the open stream.
		Drawable d = Drawable.createFromStream(i, "src");
		if (i != null) {
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	// 净化电话号码
	public static String structurPhoneNum(String phone) {
		// Every hyphen is removed before the prefix checks; spaces and other separators are kept.
		String str = phone.replace("-", "");
		// The plain "86" test runs first. A "+86" input does not match it and is trimmed by the
		// second test, so "+8613912345678" becomes "13912345678". Any number that simply begins
		// with 86 also loses those two digits.
		if (str.startsWith("86"))
			str = str.substring(2, str.length());
		if (str.startsWith("+86"))
			str = str.substring(3, str.length());
		return str;
	}

	public static String getIP() {
		return "127.0.0.1";
	}

	public static String getAcceptorgcode() {
		return "201000000110";
	}

	public static String getAcceptseqno() {
		return "201000000110";
	}

	public static String getAccountType(int type) {
		// Only 1 selects "0201"; every other value, including 0 and negatives, yields "0701".
		if (type == 1) {
			return "0201"; // 储蓄卡
		} else {
			return "0701"; // 信用卡
		}
	}

	/**
	 * md5加密3
	 * 
	 * @param source
	 *            加密前数据
	 * @return 加密后md5字符串
	*/
	public static String getMD51(byte[] source) {
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			// MD5 digests are always 16 bytes, so the loop fills exactly 32 characters. The byte
			// is sign-extended to int before >>>, and & 0xf keeps just the high nibble: byte -1
			// becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF and masks to 15, giving 'f'.
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String getFormatDate(String str){
		// Expects at least 8 characters laid out as yyyyMMdd; shorter input throws
		// StringIndexOutOfBoundsException, and characters after index 8 are ignored. The parts are
		// joined with the Chinese year, month and day markers.
		String str1=str.substring(0,4);
		String str2=str.substring(4,6);
		String str3=str.substring(6,8);
		return str1+"年"+str2+"月"+str3+"日";
	}

	public static String getFormatTime(String str){
		// Same slicing for an HHmmss-style string: characters 0-1, 2-3 and 4-5, each followed by
		// the hour, minute or second marker; at least 6 characters are required.
		String str1=str.substring(0,2);
		String str2=str.substring(2,4);
		String str3=str.substring(4,6);
		return str1+"点"+str2+"分"+str3+"秒";
	}
	
	public static String getTxnFlag(String str){
		String flag;
		// Only the exact string "1" maps to the failure text; any other value maps to success, and
		// null throws NullPointerException.
		if(str.equals("1")){
			flag="交易失败";
		}
		else{
			flag="交易成功";
		}
		return flag;
	}
	public static String getTxnAmount(String str){
		// Treats str as an amount in hundredths, so dividing by 100 moves the decimal point two
		// places. Example: "12345" gives 123.45 and "5" gives 0.05. "12.3" first becomes 12.30,
		// and 0.123 then rounds up to 0.13. Non-numeric input throws NumberFormatException.
		BigDecimal   bd=new  BigDecimal(str).setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.divide(new BigDecimal("100"), 2, BigDecimal.ROUND_UP) .toString();
	}
	/**
	 * 
	 * 功能：利用正则表达式判断字符串是否是数字

	 * 参数：str：字符串
	 * return： true 是数字格式；false 不是数字格式
	 */
	public static boolean isNumeric(String str){
		   // matches() requires the whole string to be ASCII digits, so "12a" is false; the *
		   // quantifier also lets a zero-length string match.
		   Pattern pattern = Pattern.compile("[0-9]*");
		   Matcher isNum = pattern.matcher(str);
		   return isNum.matches();
	}
	
	public static boolean isNumLengthSix(String str){
		
		   // Adds an exact length of 6 to the digit check, which also rules out the zero-length
		   // match that isNumeric accepts.
		   return isNumeric(str) && str.length() == 6;
	}
	
	public static String[] splitStr(String str){
	      // The pipe is escaped because split takes a regex, and String.split drops trailing empty
	      // fields, so "a|b||" yields two elements.
	      return str.split("\\|");
	}
	public static Map<String, Object> splitStr2(String str){
		Map<String, Object> map=new HashMap<String, Object>();
		// Expects '!'-separated key=value segments. Example: "A=1!B=" gives A->"1" and B->null,
		// because a segment whose '=' is its last character keeps a null value. A segment without
		// '=' makes substring(0, -1) throw, and a repeated key keeps the later value.
		String[] splitstr=str.split("\\!");
		for(int i=0;i<splitstr.length;i++){
			String key = splitstr[i].substring(0, splitstr[i].indexOf("="));
			String value =null; 
					if(splitstr[i].indexOf("=")!=splitstr[i].length()-1){
					value = splitstr[i].substring(splitstr[i].indexOf("=") + 1, splitstr[i].length());
					}
			map.put(key, value);
		}
		return map;
	}
	public static Map<String, Object> splitStr3(String str){
		Map<String, Object> map=new HashMap<String, Object>();
		String[] splitstr=str.split("\\!");
		for(int i=0;i<splitstr.length;i++){
			// Each '!' segment is split again on '^' and only the first piece is read, so
			// "A=1^X=9!B=2" gives A->"1" and B->"2". The null-value and missing-'=' rules of
			// splitStr2 apply to that first piece.
			String[] splitstr2=splitstr[i].split("\\^");
			String key = splitstr2[0].substring(0, splitstr2[0].indexOf("="));
			String value =null; 
				if(splitstr2[0].indexOf("=")!=splitstr2[0].length()-1){
			   value = splitstr2[0].substring(splitstr2[0].indexOf("=") + 1, splitstr2[0].length());
				}
			map.put(key, value);
		}
		return map;
	}
	public static Map<String, Object> splitStr4(String str){
		Map<String, Object> map=new HashMap<String, Object>();
		String[] splitstr=str.split("\\!");
		for(int i=0;i<splitstr.length;i++){
			// Takes the key from the first '^' piece and the value from the second, so "A=x^B=7"
			// gives A->"7". A segment with no '^' has no second piece, and reading it throws
			// ArrayIndexOutOfBoundsException.
			String[] splitstr2=splitstr[i].split("\\^");
			String key = splitstr2[0].substring(0, splitstr2[0].indexOf("="));
			String value =null; 
				if(splitstr2[1].indexOf("=")!=splitstr2[1].length()-1){
			   value = splitstr2[1].substring(splitstr2[1].indexOf("=") + 1, splitstr2[1].length());
				}
			map.put(key, value);
		}
		return map;
	}
	/*生成
	 * 0-999 区间的随机字符 */
	public  static String getRandom(){
		 Random random = new Random();  
		 // Takes the absolute value of a random int and its remainder by 1000, returned without
		 // zero padding, so 7 comes back as "7" rather than "007".
		 int ran = Math.abs(random.nextInt()) % 1000;
		String ran_str=Integer.toString(ran);
		return ran_str;
	}
	
	public static float  getPayCount(String str){
		float f=0; 
		// Scans right to left and re-parses from every non-'0' position. The last assignment wins,
		// which is the leftmost non-zero character, so leading zeros are skipped. Example:
		// "0000012300" parses "12300" and returns 123.0. An all-zero string returns 0, and a
		// non-numeric tail makes parseFloat throw.
		for(int i=str.length()-1;i>=0;i--){
			if(str.charAt(i)=='0'){
			}
			else{
				f = Float.parseFloat(str.substring(i)) / 100.0f;				
			}
		} 
		
		return f;
	}
		public static int  getErrorCode(String str){
			int f=0; 
			// Same leftmost non-zero scan as getPayCount, but parsed as int without scaling:
			// "000105" returns 105 and all zeros return 0. A value beyond int range throws
			// NumberFormatException.
			for(int i=str.length()-1;i>=0;i--){
				if(str.charAt(i)=='0'){
				}
				else{
				 f= Integer.parseInt(str.substring(i));				
				}
			} 
			
			return f;
		}
		
	/** 将Drawable转化为Bitmap */  
	public static  Bitmap drawableToBitmap(Drawable drawable) {  
	        // The bitmap takes the drawable's intrinsic size, which must be positive or
	        // createBitmap throws; plain colour drawables, for example, report -1. Non-opaque
	        // drawables get ARGB_8888 to keep alpha, and opaque ones use the smaller RGB_565.
	        Bitmap bitmap = Bitmap  
	                        .createBitmap(  
	                                        drawable.getIntrinsicWidth(),  
	                                        drawable.getIntrinsicHeight(),  
	                                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
	                                                        : Bitmap.Config.RGB_565);  
	        Canvas canvas = new Canvas(bitmap);  
	       // setBounds must come before draw, since the drawable paints only within its current
	       // bounds.
	       drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable  
	                        .getIntrinsicHeight());  
	        drawable.draw(canvas);  
	        return bitmap;  
	}  
	
	public static String numberFormat(Double number){
	    // DecimalFormat rounds HALF_EVEN by default and uses the default locale's decimal
	    // separator; 3.456 gives "3.46". A null argument throws.
	    DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
		return decimalFormat.format(number);//format 返回的是字符串
	}
	public static String intFormatSix(int n){
		String str_m = String.valueOf(n);
		String str = "000000";
		// Left-pads with zeros to six characters: 42 gives "000042". A value longer than six
		// characters, such as 1234567, makes the substring end negative and throws. A negative n
		// keeps its minus sign after the zeros, so -5 gives "0000-5".
		return str.substring(0,6-str_m.length())+str_m;
	}
	
	public static String GetTxnamount(String str){
		String str0="000000000000";
		// Pads to ten characters, although the zero source holds twelve: "12345" gives
		// "0000012345". Input longer than ten characters throws.
		return str0.substring(0,10-str.length()) + str;
	}
	
	// 元转换成分
	public static String yuan2fen(String value){
		int result;
		double number = 0;
		try{
			// Unparsable input returns the string form of the default double 0.0, "0.0", not an
			// integer-style "0".
			number = Double.parseDouble(value);
		}catch(Exception e){
			return number + "";
		}
		// Multiplies by 100 and rounds to the nearest integer before the cast, so "12.3" gives
		// "1230".
		result = (int) Math.round(number * 100);
		String valueStr = String.valueOf(result);
		if(valueStr.contains("."))
			valueStr = (String) valueStr.subSequence(0, valueStr.indexOf(".") - 1);
		return valueStr;
	}
	
	/**
	 * 判断一个应用程序是否已经安装
	 * 
	 * @param context
	 * @param pkgName
	 *            已安装应用程序的包名
	 * @return 是否已安装
	 */
	public static  boolean isPackageAlreadyInstalled(Activity context,
			String pkgName) {
		List<PackageInfo> installedList = null;
        PackageManager pm = context.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so those
        // count as installed here. Names are compared case-insensitively and the scan stops at the
        // first match.
        installedList = pm.getInstalledPackages( PackageManager.GET_UNINSTALLED_PACKAGES);
        int installedListSize = installedList.size();
        for(int i = 0; i < installedListSize; i++) {
            PackageInfo tmp;
            tmp = installedList.get(i);
            if(pkgName.equalsIgnoreCase(tmp.packageName))
                return true;
        }
        return false;
	}
	
	
	/**
	 * 取得文件的md5值
	 * @param filename
	 * @return
	 */
	public static String md5file(String filename){  
	     try  
	    {  
	        java.io.InputStream fis;  
	        // Reads the file in 1024-byte chunks. Any failure, including a missing file, prints
	        // "error" and returns null; on success the result is 32 uppercase hex characters from
	        // toHexString.
	        fis = new FileInputStream(filename);  
	        byte[] buffer = new byte[1024] ;   
	       int numRead = 0 ;   
	       MessageDigest md5;  
	   
	       md5 = MessageDigest.getInstance("MD5");  
	   
	       while((numRead=fis.read(buffer)) > 0) {   
	               md5.update(buffer,0,numRead );   
	       }  
	      fis.close();  
	      return toHexString(md5.digest()) ;  
	    }  
	     catch (Exception e)  
	    {  
	        System.out.println("error");  
	    }  
	    return null;  
	}  
	
	
	public static String toHexString( byte b[]) {   
	    StringBuilder sb = new StringBuilder(b.length * 2);  
	       for (int i = 0; i < b.length; i++) {   
	           // Masking with 0xf0 before the shift keeps only the byte's own high nibble despite
	           // sign extension, so 0xAB becomes "AB"; the output is always twice the input
	           // length.
	           sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4 ]);    
	           sb.append(HEX_DIGITS[b[i] & 0xf]);   
	      }  
	      return sb.toString();   
	}  
	
	public static String KbToMb(int size){
        // Below 1024 the value is shown as KB; from 1024 on it is divided by 1024 and shown as MB.
        // "###.##" drops trailing zeros and keeps at most two decimals: 500 gives "500KB" and 1536
        // gives "1.5MB".
        DecimalFormat df = new DecimalFormat( "###.##");
        float f =0;
        if(size<1024){
             f = (float) (size );
             return String.valueOf(df.format(new Float(f).doubleValue())) + "KB";
        } else {
           f = ((float) size / 1024);
            return String.valueOf(df.format(new Float(f).doubleValue())) + "MB";
         }
    }
	
	public static boolean isFen(String str) {
		// True when there is no '.' or at most two characters follow it: "1.23" passes, while
		// "1.234" has the tail ".234" of length 4 and fails. Digits are not checked.
		return !(str.contains(".") 
				&& str.substring(str.indexOf(".")).length() > 3);
	}
	
	public static void saveMyBitmap(String bitName,Bitmap mBitmap){  
	     File   f   =   new   File(bitName); 
	        try {  
	            // A failure to create the file is ignored here. The FileOutputStream below creates
	            // or truncates the file itself, and its failure is what ends the save early.
	            f.createNewFile();  
	        } catch   ( IOException   e)   {  
	        }  
	        FileOutputStream   fOut   =   null;  
	        try   {  
	            fOut   =   new   FileOutputStream(f);  
	        }   catch   (FileNotFoundException e)   {  
	            e.printStackTrace();  
	            return;
	        }  
	        // The stream is flushed and closed in separate try blocks, so a flush error still lets
	        // close run.
	        mBitmap.compress(Bitmap.CompressFormat.PNG, 100,   fOut);  
	        try   {  
	            fOut.flush();  
	        }   catch   (IOException   e) {  
	            e.printStackTrace();  
	        }  
	         try   {  
	            fOut.close();  
	        }   catch   (IOException   e)   {  
	            e.printStackTrace();  
	        }  
	    }  
	/**  
	 * 把图片写入到磁盘  
	 *   
	 * @param filename  
	 *            图片名称  
	 * @param btm  
	 *            图片  
	 */  
	public static void save(Context ctx,String filename, Bitmap btm) {  
	    try {  
	        // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
	        // Both exception types are swallowed without logging, so the caller cannot see a
	        // failed save.
	        FileOutputStream outStream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);  
	        outStream.write(Bitmap2Bytes(btm));  
	        outStream.close();  
	    } catch (FileNotFoundException e) {  
	    } catch (IOException e) {  
	    }  
	}  
	
	/**  
	 * 加载存储在磁盘中的图片数据  
	 *   
	 * @param filename  
	 *            图片名称  
	 * @return 返回加载过来的图片  
	 */  
	public static Bitmap load(Context ctx,String filename) {  
	    try {  
	        // Copies the whole file into memory in 1024-byte reads before decoding. A missing file
	        // is printed and other IO errors are ignored, and both return null.
	        FileInputStream inStream = ctx.openFileInput(filename);  
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();  
	        byte[] buffer = new byte[1024];  
	        int length = -1;  
	        while ((length = inStream.read(buffer)) != -1) {  
	            stream.write(buffer, 0, length);  
	        }  
	        stream.close();  
	        inStream.close();  
	        return Bytes2Bimap(stream.toByteArray());  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	    } 
	    
	    return null;  
	}  
	
	/*** 
	 * 将字节数组转换为bitmap对象 
	 *  
	 * @param b 
	 *            原字节数组 
	 * @return 转换得到的Bitmap对象 
	 */  
	public static Bitmap Bytes2Bimap(byte[] b) {  
	    // An empty array returns null directly, and non-empty bytes that BitmapFactory cannot
	    // decode also yield null, so callers must handle null either way.
	    if (b.length != 0) {  
	        return BitmapFactory.decodeByteArray(b, 0, b.length);  
	    } else {  
	        return null;  
	    }  
	}  
	
	/**
	 * 
	 * @param olddbname
	 * @param newdbname
	 * @param ctx
	 */
	public static void copyDB(String olddbname,String newdbname,Context ctx){
		// Reads the database bytes through readInternalStoragePrivate and, only when that read
		// succeeded, writes them to the app-private file "new.db". The read and the write each
		// report their own failures by printing.
		byte[] content = readInternalStoragePrivate("", ctx);
		if (content != null) {
			writeInternalStoragePrivate("new.db" ,content, ctx);
		}
	}
	
	public static byte[] readInternalStoragePrivate(String filename, Context ctx)
	{
	    /* open file for reading in binary mode */
	    int len = 1024;
	    byte buffer[] = new byte[len];
	    String packageName = ctx.getPackageName();
	    // The source is a fixed database path built from the package name.
	    String outDBfilename = "/data/data/"+packageName+"/databasese/com.chinatelecom.bestpayclient.db";

	    try
	    {
	        FileInputStream fis = new FileInputStream(outDBfilename);

	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int nrb = fis.read(buffer, 0, len); // read
	        while (nrb != -1)
	        {
	            baos.write(buffer, 0, nrb);
	            nrb = fis.read(buffer, 0, len);
	        }
	        // buffer is replaced by the collected contents, so the returned array is exactly the
	        // file's length; on an IO failure the method returns null instead.
	        buffer = baos.toByteArray();

	        fis.close();
	    }
	    catch(FileNotFoundException e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    return buffer;
	}

	/**
	 * 
	 * @param filename
	 * @param content
	 * @param ctx
	 */
	public static void writeInternalStoragePrivate(String filename,
			byte[] content, Context ctx) {
		/* open file for writting in binary mode */
		try {
			// MODE_PRIVATE overwrites a file of the same name. Exceptions are printed and not
			// rethrown, so callers cannot tell whether the write happened.
			FileOutputStream fos = ctx.openFileOutput(filename,
					Context.MODE_PRIVATE);

			fos.write(content);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Copies a fixed database file into a backup file in a dbbackup directory, creating that
	 * directory when needed; copydbTodata copies the same backup path back. IO failures propagate
	 * to the caller.
	 */
	public static void backdbtosd(Context ctx) throws IOException {

		      //Open your local db as the input stream
		        InputStream myInput= new FileInputStream("/data/data/com.chinatelecom.bestpayclient/databases/com.chinatelecom.bestpayclient.db");
		        File directory=new File("/data/data/com.chinatelecom.bestpayclient/dbbackup");
		        if(!directory.exists())directory.mkdirs();
		        //Open the empty db as the output stream
		        OutputStream myOutput = new FileOutputStream(directory.getPath()+"/bestpay_database.backup");
		        //transfer bytes from the inputfile to the outputfile
		        byte[] buffer = new byte[1024];
		        int length;
		        // read returns -1 at end of file, which ends the loop through the > 0 test.
		        while ((length = myInput.read(buffer))>0){
		        myOutput.write(buffer, 0, length);
		        }
		        //Close the streams
		        myOutput.flush();
		        myOutput.close();
		        myInput.close(); 
	}
	
	public static void copydbTodata(){
		try {
			File dbf=new File("/data/data/com.chinatelecom.bestpayclient/dbbackup/bestpay_database.backup");
			// Without a backup file the method returns at once and leaves the database untouched.
			// Otherwise it creates the database directory if needed and overwrites the database
			// file with the backup's bytes; IO errors are printed, not thrown.
			if(!dbf.exists())return;
			InputStream myInput= new FileInputStream("/data/data/com.chinatelecom.bestpayclient/dbbackup/bestpay_database.backup");
			File directory=new File("/data/data/com.chinatelecom.bestpayclient/databases");
			if(!directory.exists())directory.mkdirs();
	        //Open the empty db as the output stream
	        OutputStream myOutput = new FileOutputStream(directory.getPath()+"/com.chinatelecom.bestpayclient.db");
	        //transfer bytes from the inputfile to the outputfile
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = myInput.read(buffer))>0){
	        myOutput.write(buffer, 0, length);
	        }
	        //Close the streams
	        myOutput.flush();
	        myOutput.close();
	        myInput.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	   public static boolean isIDCard(String IDStr) {
	       // Accepts exactly 18 characters whose first 17 are digits and whose last is a digit or
	       // 'x'/'X'; no checksum or embedded date is validated.
	       if(IDStr.length()==18&&isNumeric(IDStr.substring(0,17))&&(isNumeric(IDStr.substring(17))
	    		   
	    		   ||IDStr.substring(17).equalsIgnoreCase("x"))){
	            return true;
	       }else {
	            return false;
	        }
	    }
	   
	   /*
	    * 查询软件版本号
	    */
	   
	   public static String getAppVersion(Context context){
			String versionName="";
			try{
				PackageManager pm =context.getPackageManager();
				PackageInfo pi=pm.getPackageInfo(context.getPackageName(),0);
				versionName=pi.versionName;
				// A null or empty versionName becomes "", and any lookup failure is logged and
				// also returns "", so callers never receive null.
				if(versionName==null||versionName.length()<=0){
					versionName="";
				}
			}catch(Exception e){
				Log.e("VersionInfo", "Exception", e);
			}
			return versionName;
		}
	   public static String GetSDMTextByCode(String code) {
		   // GetSDMCodeByText is the exact inverse for the four known entries, so a known code
		   // maps to a text that maps back to the same code. Unknown codes give the "unknown" text
		   // and unknown texts give "-1".
		   return code.equals("000") ? "全部"
			        : code.equals("001") ? "缴水费"
			        : code.equals("002") ? "缴电费"
			        : code.equals("003") ? "缴煤气费" : "未知";
	   }
	   public static String GetSDMCodeByText(String text) {
		   return text.equals("全部") ? "000"
			        : text.equals("缴水费") ? "001"
			        : text.equals("缴电费") ? "002"
			        : text.equals("缴煤气费") ? "003" : "-1";
	   }
	   /**
	    * 判断是否是手机号码
	    * @param str
	    * @return
	    */
	    public static boolean isPhone(String str){
	           // matches() needs the whole string to be '1' followed by ten digits, exactly 11
	           // digits. A "+86" prefix fails, and structurPhoneNum can strip it first.
	           Pattern pattern = Pattern.compile("1[0-9]{10}");
	            Matcher isNum = pattern.matcher(str); 
	           return isNum.matches();
	    }
	    /**
	     * 只有一级城市的地区编码
	     */
	    public static final ArrayList<String> Cities = new ArrayList<String>() {
	 		private static final long serialVersionUID = 2L;
	 		{
	 			this.add("110000");
	 			this.add("120000");
	 			this.add("310000");
	 			this.add("500000");
	 			this.add("710000");
	 			this.add("810000");
	 			this.add("910000");
	 			
	 		}
	 	};
	 	public static boolean isCityOnly(String num){
	 		// Exact string match against Cities, so "110100" is not found even though "110000" is.
	 		return Cities.contains(num);
	 	}
	 	/*
	     * 地区编号转换为省级编码，未知编号返回910000
	     * */
	    public static String GetProviceCode(String locationCode) {
		   // Maps "01" to "33" to six-digit codes ending in 0000. Anything else, including a
		   // one-digit "1", falls through to "910000". Every value returned here is accepted by
		   // isExistsLocationCode.
		   return locationCode.equals("01") ? "110000"
			        : locationCode.equals("02") ? "310000"
			        : locationCode.equals("03") ? "120000"
			        : locationCode.equals("04") ? "500000"
			        : locationCode.equals("05") ? "130000"
			        : locationCode.equals("06") ? "140000"
			        : locationCode.equals("07") ? "150000"
			        : locationCode.equals("08") ? "210000"
			        : locationCode.equals("09") ? "220000"
			        : locationCode.equals("10") ? "230000"
			        : locationCode.equals("11") ? "320000"
			        : locationCode.equals("12") ? "330000"
			        : locationCode.equals("13") ? "340000"
			        : locationCode.equals("14") ? "350000"
			        : locationCode.equals("15") ? "360000"
			        : locationCode.equals("16") ? "370000"
			        : locationCode.equals("17") ? "410000"
			        : locationCode.equals("18") ? "420000"
			        : locationCode.equals("19") ? "430000"
			        : locationCode.equals("20") ? "440000"
			        : locationCode.equals("21") ? "450000"
			        : locationCode.equals("22") ? "460000"
			        : locationCode.equals("23") ? "510000"
			        : locationCode.equals("24") ? "520000"
			        : locationCode.equals("25") ? "530000"
			        : locationCode.equals("26") ? "540000"
			        : locationCode.equals("27") ? "610000"
			        : locationCode.equals("28") ? "620000"
			        : locationCode.equals("29") ? "630000"
			        : locationCode.equals("30") ? "640000"
			        : locationCode.equals("31") ? "650000"
			        : locationCode.equals("32") ? "710000" : locationCode.equals("33") ? "810000" : "910000";	   
	    }
	    /*
	     * 地区编号转换为城市编码，未知编号返回910000
	     * */
	    public static String GetCityCode(String locationCode) {
		    // Uses the same keys as GetProviceCode. "01"-"04", "32" and "33" return the same
		    // values there, while "05"-"31" return codes ending in 0100 rather than 0000: "05"
		    // gives "130100" against "130000". Those 0100 values are rejected by
		    // isExistsLocationCode.
		    return locationCode.equals("01") ? "110000"
			        : locationCode.equals("02") ? "310000"
			        : locationCode.equals("03") ? "120000"
			        : locationCode.equals("04") ? "500000"
			        : locationCode.equals("05") ? "130100"
			        : locationCode.equals("06") ? "140100"
			        : locationCode.equals("07") ? "150100"
			        : locationCode.equals("08") ? "210100"
			        : locationCode.equals("09") ? "220100"
			        : locationCode.equals("10") ? "230100"
			        : locationCode.equals("11") ? "320100"
			        : locationCode.equals("12") ? "330100"
			        : locationCode.equals("13") ? "340100"
			        : locationCode.equals("14") ? "350100"
			        : locationCode.equals("15") ? "360100"
			        : locationCode.equals("16") ? "370100"
			        : locationCode.equals("17") ? "410100"
			        : locationCode.equals("18") ? "420100"
			        : locationCode.equals("19") ? "430100"
			        : locationCode.equals("20") ? "440100"
			        : locationCode.equals("21") ? "450100"
			        : locationCode.equals("22") ? "460100"
			        : locationCode.equals("23") ? "510100"
			        : locationCode.equals("24") ? "520100"
			        : locationCode.equals("25") ? "530100"
			        : locationCode.equals("26") ? "540100"
			        : locationCode.equals("27") ? "610100"
			        : locationCode.equals("28") ? "620100"
			        : locationCode.equals("29") ? "630100"
			        : locationCode.equals("30") ? "640100"
			        : locationCode.equals("31") ? "650100"
			        : locationCode.equals("32") ? "710000" : locationCode.equals("33") ? "810000" : "910000";	   
	    }
	    
	    public static String getSendData(String accountStr,String compC,String busitype,String productno,String proc,String cityc,String date,String mobileSeq){
	    	// Starts from fixed paging and query fields and appends each non-null, non-empty
	    	// argument as KEY=value^, so the result always ends with '^'. date is sent under TEXT2
	    	// and mobileSeq under ID. Example: with only productno "123" set, the fixed prefix is
	    	// followed by "PRODUCTNO=123^".
	    	StringBuffer buffer=new StringBuffer("FROMPAGE=1^PAGESIZE=5^QUERYTYPE=1^QUERYACCOUNTTYPE=0^");
	    	if(accountStr!=null && !"".equals(accountStr)){
	    		buffer.append("ACCOUNTNO="+accountStr+"^");	    		
	    	}
	    	if(compC!=null&&!"".equals(compC)){
	    		buffer.append("COMPC="+compC+"^");	    		
	    	}
	    	if(busitype!=null && !"".equals(busitype)){
	    		buffer.append("BUSITYPE="+busitype+"^");
	    	}
	    	if(productno!=null && !"".equals(productno)){
	    		buffer.append("PRODUCTNO="+productno+"^");
	    	}
	    		
	    	if(proc!=null && !"".equals(proc)){
	    		buffer.append("PROC="+proc+"^");
	    	}
	    	if(cityc!=null && !"".equals(cityc)){
	    		buffer.append("CITYC="+cityc+"^");
	    	}
	    	if(date!=null && !"".equals(date)){
	    		buffer.append("TEXT2="+date+"^");
	    	}
	    	if(mobileSeq!=null && !"".equals(mobileSeq)){
	    		buffer.append("ID="+mobileSeq+"^");
	    	}
	    	return buffer.toString();
	    }
	    
	    public static String getChanel(Context ctx){
	    	String CHANNELID = "00000000";
	    	try {
	    		 // Reads the CHANNEL meta-data entry; a missing metaData bundle throws inside the
	    		 // try, and the default "00000000" is kept. A value is left-padded to eight
	    		 // characters by lpad, which never truncates: 123 gives "00000123", and a
	    		 // ten-character value is returned unchanged.
	    		 ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		    	 Object value = ai.metaData.get("CHANNEL");
		    	 Log.i("life", "value:" + value);
		    	 if(value != null)
		    		 CHANNELID = lpad(value.toString(), 8, "0");
	    	} catch (Exception e) {
	    	}     		
	    	return CHANNELID;
	    }
	    /**
	     * BASE64 加密
	     * @param origin
	     * @return
	     */
	    public static String BASE64Encode(String origin){
	    	String str = "";
	    	if(origin != null)
				try {
					// Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a
					// newline; judgeSign compares against this exact form. A null origin returns
					// "".
					str = Base64.encodeToString(origin.getBytes("utf-8"),0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	    	return str;
	    }
	    
	    /**
	     * 字符串不足len个字符长时，前面补齐prifex
	     * @param input
	     * @param len
	     * @param prifex
	     * @return
	     */
	    public static String lpad(String input, int len, String prifex){
	    	if(input.length() < len){
	    		StringBuffer sb = new StringBuffer(input);
	    		// prifex is inserted len - input.length times, so a multi-character prifex
	    		// overshoots len: lpad("7", 3, "ab") gives "abab7". Input already at or beyond len
	    		// is returned unchanged.
	    		for(int i = 0,l = len - input.length(); i < l;i++)
	    			sb.insert(0, prifex);
	    		input = sb.toString();
	    	}
			return input;
	    	
	    }
	    /**
	     * 验证接入机构的签名
	     * @return
	     */
	    public static boolean judgeSign(String city_code, String mobile_num, String source_org, String timestamp, String sign){
	    	// Concatenates source_org, city_code, mobile_num and timestamp in that order, and
	    	// String.valueOf and StringBuilder.append render a null argument as "null". The
	    	// MD5.getMD5Str result is Base64-encoded with the default flags and compared exactly
	    	// with sign. sign must therefore match that form including the trailing newline, and a
	    	// null sign throws NullPointerException.
	    	String orginSign = new StringBuilder(String.valueOf(source_org)).append(city_code).append(mobile_num).append(timestamp).toString();
	    	System.out.println("加密串：" + orginSign);
	    	System.out.println("加密过的数字签名：" + Util.BASE64Encode(MD5.getMD5Str(orginSign)));
	    	return sign.equals(Util.BASE64Encode(MD5.getMD5Str(orginSign)));
	    }

	    
	    public static boolean isExistsLocationCode(String proviceCode) {
	    	boolean isExists = false;
	    	// Returns true for exactly the 34 values GetProviceCode can return, including its
	    	// "910000" fallback. City codes ending in 0100 and any other input return false.
	    	if(proviceCode.equals("110000"))
	    		isExists = true;
	    	else if(proviceCode.equals("310000"))
	    		isExists = true;
	    	else if(proviceCode.equals("120000"))
	    		isExists = true;
	    	else if(proviceCode.equals("500000"))
	    		isExists = true;
	    	else if(proviceCode.equals("130000"))
	    		isExists = true;
	    	else if(proviceCode.equals("140000"))
	    		isExists = true;
	    	else if(proviceCode.equals("150000"))
	    		isExists = true;
	    	else if(proviceCode.equals("210000"))
	    		isExists = true;
	    	else if(proviceCode.equals("220000"))
	    		isExists = true;
	    	else if(proviceCode.equals("230000"))
	    		isExists = true;
	    	else if(proviceCode.equals("320000"))
	    		isExists = true;
	    	else if(proviceCode.equals("330000"))
	    		isExists = true;
	    	else if(proviceCode.equals("340000"))
	    		isExists = true;
	    	else if(proviceCode.equals("350000"))
	    		isExists = true;
	    	else if(proviceCode.equals("360000"))
	    		isExists = true;
	    	else if(proviceCode.equals("370000"))
	    		isExists = true;
	    	else if(proviceCode.equals("410000"))
	    		isExists = true;
	    	else if(proviceCode.equals("420000"))
	    		isExists = true;
	    	else if(proviceCode.equals("430000"))
	    		isExists = true;
	    	else if(proviceCode.equals("440000"))
	    		isExists = true;
	    	else if(proviceCode.equals("450000"))
	    		isExists = true;
	    	else if(proviceCode.equals("460000"))
	    		isExists = true;
	    	else if(proviceCode.equals("510000"))
	    		isExists = true;
	    	else if(proviceCode.equals("520000"))
	    		isExists = true;
	    	else if(proviceCode.equals("530000"))
	    		isExists = true;
	    	else if(proviceCode.equals("540000"))
	    		isExists = true;
	    	else if(proviceCode.equals("610000"))
	    		isExists = true;
	    	else if(proviceCode.equals("620000"))
	    		isExists = true;
	    	else if(proviceCode.equals("630000"))
	    		isExists = true;
	    	else if(proviceCode.equals("640000"))
	    		isExists = true;
	    	else if(proviceCode.equals("650000"))
	    		isExists = true;
	    	else if(proviceCode.equals("710000"))
	    		isExists = true;
	    	else if(proviceCode.equals("810000"))
	    		isExists = true;
	    	else if(proviceCode.equals("910000"))
	    		isExists = true; 
			return isExists;
		}
}
