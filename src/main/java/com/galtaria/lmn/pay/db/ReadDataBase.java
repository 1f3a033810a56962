/*
 * Reads a bundled SQLite file of province and city rows and turns their names from GB2312 bytes
 * into Java strings for lists, arrays and lookups by code. copy_location1 must run first to place
 * the bundled file in the app's databases directory. After that, every query method opens the file
 * read-only, reads it and closes it again, keeping the handle in the shared db field. City lookups
 * by province match on the first two characters of the code. Province lookups build a code from
 * those two characters plus four zeros. The query methods are synchronized on the instance, so two
 * of them never interleave their open and close of db.
 */
package com.galtaria.lmn.pay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadDataBase {
	/**
	 * Serves both as the class-path resource name that is copied and as the file name written
	 * under the databases directory.
	 */
	public static final String DBName = "location1.db";
	/**
	 * Replaced by every openDatabase call and closed by close, so it is only usable between those
	 * two calls.
	 */
	public SQLiteDatabase db = null;
	public Context ctx;
	
	public ReadDataBase(Context ctx) {
		this.ctx = ctx;
	}

	public void delete_location1() {
		String DATABASE_PATH;
		DATABASE_PATH = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
		// Takes the parent of the files directory and appends /databases; for example x/files
		// becomes x/databases.
		DATABASE_PATH = DATABASE_PATH.substring(0, DATABASE_PATH.lastIndexOf("/")) + "/databases";
		String databaseFilename = DATABASE_PATH + "/" + DBName;
		File dir = new File(databaseFilename);
		// With the file gone, the next copy_location1 call copies the resource again, because that
		// method copies only when the file is missing or empty.
		if (dir.exists()) {
			dir.delete();
		}
	}
	// 数据库文件不存在或为空时，从资源中拷贝
	public void copy_location1()
	{
		String DATABASE_PATH;
		DATABASE_PATH = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
		DATABASE_PATH = DATABASE_PATH.substring(0, DATABASE_PATH.lastIndexOf("/")) + "/databases";
		String databaseFilename = DATABASE_PATH + "/" + DBName;
		// The directory must exist before FileOutputStream can create the database file inside it.
		File dir = new File(DATABASE_PATH);
		if(!dir.exists())
		{
			dir.mkdir();
		}
		
		File dbfile = new File(databaseFilename);
		// Copies only when the file is missing or has zero length, so any existing non-empty file
		// is kept as it is.
		if (!dbfile.exists() || dbfile.length() == 0) {
			// A name with no leading slash is resolved relative to this class's package on the
			// class path.
			InputStream is = ReadDataBase.class.getResourceAsStream(DBName);
			FileOutputStream os;
			try 
			{			
				os = new FileOutputStream(databaseFilename);
	            // Copies in 8192-byte chunks and writes only count bytes each pass, so a short
	            // last chunk is not padded; read returns -1 at the end of the stream, which ends
	            // the loop.
	            byte[] buffer = new byte[8192];
	            int count = 0;
	            while  ((count = is.read(buffer)) > 0)  
	            {
	                os.write(buffer, 0, count);
	            }  
	            os.close();
	            is.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// A partial copy is removed, so the next call copies again.
				dbfile.delete();
			}
		}

	}
	// 以只读方式打开数据库
	public void openDatabase() {
		 // The context's database path, which is the file copy_location1 writes.
		 db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DBName).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
	}
	//关闭数据库
	public void close()
	{
		// releaseMemory is static and asks SQLite to free non-essential memory for the whole
		// process, not only for db.
		SQLiteDatabase.releaseMemory();
		// Requires an earlier openDatabase call; while db is still null this line throws.
		db.close();
	}
	//执行sql语句
	public void executeSQL(String sql)
	{
		// Runs on whatever handle db holds, so it must be called between openDatabase and close.
		db.execSQL(sql);
	}

	//获取省级名称
	public synchronized ArrayList<Province> getProvinces()
	{	
		ArrayList<Province> provinces = new ArrayList<Province>();
		openDatabase();
		// Every reader here relies on column 0 being the code and column 1 being the name stored
		// as bytes.
		String sql = "select * from province";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
		// A fixed first entry with code 999999 and name 全部 comes before the table rows, so the
		// list is one longer than the province table.
		Province province = new Province("999999","全部");
		provinces.add(province);
        if (c.moveToFirst()) {
	        // i only counts one pass per row, from 1 to the row count; the cursor, not i, selects
	        // the row being read.
	        for (int i = 1; i < c.getCount() + 1; i++) {
	        	//如果数据库为GB2312则使用gb2312
	        	Province province1 = null;
	        	try {
	        		// The name bytes are decoded as GB2312 and kept whole, with no trailing
	        		// character dropped.
	        		province1 = new Province(c.getString(0),new String(c.getBlob(1),"gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        	provinces.add(province1);
	            c.moveToNext();
	        }
		}
        c.close();
        // Because the method closes the handle itself, each call opens and closes the file
        // independently and callers need no open or close of their own.
        close();
        return provinces;
	}
	//获取省级名称
	public synchronized String[] getProvincesName()
	{	
		
		openDatabase();
		String sql = "select * from province";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
		// Sized one above the row count so that slot 0 holds 全部 and row n lands in slot n; an
		// empty table gives a one-entry array.
		String[] provinces = new String[c.getCount()+1];
		provinces[0] = "全部";
        if (c.moveToFirst()) {
	        for (int i = 1; i < c.getCount() + 1; i++) {
	        	//如果数据库为GB2312则使用gb2312
	        	try {
	        		// Only the name column is read here, decoded in full.
	        		provinces[i] = new String(c.getBlob(1),"gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            c.moveToNext();
	        }
		}
        c.close();
        close();
        return provinces;
	}
	//获取省级名称
	public synchronized String[] getProvincesNameOnly()
	{	
		
		openDatabase();
		String sql = "select * from province";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
		// There is no 全部 entry here, so the array has exactly one slot per row.
		String[] provinces = new String[c.getCount()];
        if (c.moveToFirst()) {
	        for (int i = 0; i < c.getCount() ; i++) {
	        	//如果数据库为GB2312则使用gb2312
	        	try {
	        		String bString = new String(c.getBlob(1),"gb2312");
	        		// Drops the last decoded character, so a four-character name comes back with
	        		// three.
	        		provinces[i] = bString.substring(0,bString.length()-1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            c.moveToNext();
	        }
		}
        c.close();
        close();
        return provinces;
	}
	//获取省级名称
	public synchronized ArrayList<Province> getProvincesOnly()
	{	
		ArrayList<Province> provinces = new ArrayList<Province>();
		openDatabase();
		String sql = "select * from province";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
	        for (int i = 0; i < c.getCount() ; i++) {
	        	//如果数据库为GB2312则使用gb2312
	        	Province province = null;
	        	try {
	        		String bString = new String(c.getBlob(1),"gb2312");
	        		// Trims the name the same way as getProvincesNameOnly and keeps the column 0
	        		// code alongside it.
	        		province = new Province(c.getString(0),bString.substring(0,bString.length()-1));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        	provinces.add(province);
	            c.moveToNext();
	        }
		}
        c.close();
        close();
        return provinces;
	}
	//获取城市数据
	public synchronized ArrayList<City> getCitiesOnly()
	{	
		ArrayList<City> citys = new ArrayList<City>();
		openDatabase();
		String sql = "select * from city";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
	        for (int i = 0; i < c.getCount() ; i++) {
	        	//如果数据库为GB2312则使用gb2312
	        	City city = null;
	        	try {
	        		String bString = new String(c.getBlob(1),"gb2312");
	        		// substring up to the full length keeps the whole name, unlike the other city
	        		// readers, which drop its last character.
	        		city = new City(c.getString(0),bString.substring(0,bString.length()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        	citys.add(city);
	            c.moveToNext();
	        }
		}
        c.close();
        close();
        return citys;
	}
	
	// 传入省编码，取地市名称
	public synchronized String[] getCitysName(String code)
	{	
		// Only the first two characters of code are used, so code must have at least two; for
		// example 123456 gives the prefix 12.
		Log.d("substring","substring:"+ code.substring(0, 2));
		openDatabase();
		// LIKE with the prefix followed by % selects every city whose code starts with those two
		// characters.
		String sql = "select * from city where code like '" + code.substring(0, 2) +"%'";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
		// The array holds one slot per matching row, filled in cursor order.
		String[] citys = new String[c.getCount()];

        if (c.moveToFirst()) {
	        for (int i = 0; i < c.getCount(); i++) {
	        	//如果数据库为GB2312则使用gb2312,然后去掉末尾的多余的一位
	        	try {
	        		String bString = new String(c.getBlob(1),"gb2312");
	        		citys[i] = new String(bString.substring(0,bString.length()-1));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            c.moveToNext();
	        }
		}
        c.close();
        close();
        return citys;
	}
	
	// 传入地市编码数组，取对应的地市
		public synchronized ArrayList<City> getCity(String[] codes)
		{	
			ArrayList<City> citys = new ArrayList<City>();
			openDatabase();
			String sql = "select * from city";
			Log.d("substring","substring:"+sql);
			// Reads the whole city table and does the filtering in Java instead of in SQL.
			Cursor c = db.rawQuery(sql, null);
			String citycodeString = null;
	        if (c.moveToFirst()) {
		        for (int i = 0; i < c.getCount(); i++) {
		        	// The try covers only this row's work, so a decoding failure skips the rest of
		        	// the row while moveToNext still advances.
		        	try {
		        		String bString = null;
		        		citycodeString = c.getString(0);
		        		// Each row is compared with every requested code, so the results follow
		        		// table order, and a code listed twice adds its city twice.
		        		for(int k = 0; k<codes.length;k++)
		        		{
		        			if(citycodeString.equals(codes[k]))
		        			{
		        				bString = new String(c.getBlob(1),"gb2312");
		        				City city = new City(c.getString(0),bString.substring(0,bString.length()-1));
		        				citys.add(city);
		        			}
		        				
		        		}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		            c.moveToNext();
		        }
			}
	        c.close();
	        close();
	        return citys;
		}
		
		
		// 传入地市编码数组和省编码，取该省下对应的地市
		public synchronized ArrayList<City> getCity_two(String[] paraString,String code)
		{	
			ArrayList<City> citys = new ArrayList<City>();
			openDatabase();
			String sql = "select * from city where code like '" + code.substring(0, 2) +"%'";
			Log.d("substring","substring:"+sql);
			Cursor c = db.rawQuery(sql, null);
			// When no city matches the prefix, the search is skipped and the list comes back
			// empty.
			if (c.getCount() > 0)
			{
				for(int i = 0; i<paraString.length;i++)
	        	{        		
					// The cursor is rewound for each requested code, so results follow the order
					// of paraString and the scan costs rows times codes.
					c.moveToFirst();
					try 
					{
						String bString = null;
						String citycodeString = paraString[i];
						// Advances until column 0 equals the requested code and stops at the first
						// match; a code with no matching city under this prefix adds nothing.
						for(int j=0; j<c.getCount();j++)
						{
							if(citycodeString.equals(c.getString(0)))
							{
								bString = new String(c.getBlob(1),"gb2312");
		        				City city = new City(c.getString(0),bString.substring(0,bString.length()-1));
		        				citys.add(city);
		        				break;
		        			} 
							else 
							{
		        				c.moveToNext();
		        			}		        				
						}
					}
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}		            
				}
			}
	        c.close();
	        close();
	        return citys;
		}
		
	
	// 传入地市编码数组，取省份名称数组
	public synchronized ArrayList<Province> getProsList(String[] code)
	{	
		ArrayList<Province> provinces = new ArrayList<Province>();
		String backString = null;
		openDatabase();
		for (int i = 0; i < code.length; i++) 
		{
			// Builds the province code from the city code's first two characters plus 0000, so
			// city 123456 looks up 120000; with no wildcard, LIKE matches only that code.
			String sql = "select * from province where code like '" + code[i].substring(0, 2) +"0000'";	
			Cursor c = db.rawQuery(sql, null);
			
	        if (c.moveToFirst()) {        	
        	//如果数据库为GB2312则使用gb2312,然后去掉末尾的多余的一位
	        	try {
	        		Province province = null;
	        		String aString = new String(c.getString(0));
	        		String bString = new String(c.getBlob(1),"gb2312");
		            // backString holds the code of the last province added, so consecutive city
		            // codes from the same province add it only once.
		            if(backString == null || !(aString.equals(backString)))
		            {
		            	// These two codes get fixed names instead of the decoded column, so the
		            	// last-character trim does not apply to them.
		            	if(aString.equals("230000"))
		            	{
		            		province = new Province(c.getString(0),"黑龙江");
		            	}
		            	else if(aString.equals("150000"))
		            	{
		            		province = new Province(c.getString(0),"内蒙古");
		            	}
		            	else
		            	{
		            		province = new Province(c.getString(0),bString.substring(0,bString.length()-1));
		            	}
		            	provinces.add(province);
		            	backString = aString;
		            }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            c.moveToNext();
			}
	        c.close();
		}
        close();
        int len = provinces.size();
        // Removes later duplicates by code in place, stepping j and len back after each removal so
        // the element shifted into slot j is also checked; for example codes A, B, A become A, B.
        for(int i = 0; i<len-1;i++)
        {
        	String temp = provinces.get(i).code;
        	for(int j = i+1;j<len;j++)
        	{
        		if(temp.equals(provinces.get(j).code))
        		{
        			provinces.remove(j);
        			j--;
        			len--;
        		}
        	}
        }
        return provinces;
	}
	
	// 传入地市编码数组，和当前省份编码，取该省份下分公司的名称数组
	public synchronized String[] getCityName(String[] codes,String code)
	{	
		ArrayList<String> cityLists = new ArrayList<String>();
		openDatabase();
		String sql = "select * from city where code like '" + code.substring(0, 2) +"%'";
		Log.d("substring","substring:"+sql);
		Cursor c = db.rawQuery(sql, null);
		// With no matching rows the inner loop never runs, so an empty prefix match gives an empty
		// array.
		for(int i = 0; i<codes.length;i++)
    	{        		
			c.moveToFirst();
			try 
			{
				String bString = null;
				String citycodeString = codes[i];
				for(int j=0; j<c.getCount();j++)
				{
					if(citycodeString.equals(c.getString(0)))
					{
						bString = new String(c.getBlob(1),"gb2312");
						cityLists.add(bString.substring(0,bString.length()-1));
        				break;
        			} 
					else 
					{
        				c.moveToNext();
        			}		        				
				}
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}		            
		}
	        c.close();
		
        close();
        // Copies the collected names into an array of the same size, in the order of the codes
        // that matched.
        String[] citys = new String[cityLists.size()];
        for(int i = 0; i<citys.length;i++)
        {
        	citys[i] = cityLists.get(i); 
        }

        return citys;
	}
	// 传入地市编码数组，取省份名称数组
	public synchronized String[] getProsName(String[] code)
	{	
		ArrayList<String> provinces = new ArrayList<String>();
		String backString = null;
		openDatabase();
		for (int i = 0; i < code.length; i++) 
		{
			String sql = "select * from province where code like '" + code[i].substring(0, 2) +"0000'";	
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {        	
        	//如果数据库为GB2312则使用gb2312,然后去掉末尾的多余的一位
	        	try {
	        		String aString = new String(c.getString(0));
	        		String bString = new String(c.getBlob(1),"gb2312");
		            // Skips a code whose province equals the one just added, as getProsList does;
		            // repeats that are not adjacent are left for the loop after close.
		            if(backString == null || !(aString.equals(backString)))
		            {
		            	if(aString.equals("230000"))
		            	{
		            		provinces.add("黑龙江");
		            	}
		            	else if(aString.equals("150000"))
		            	{
		            		provinces.add("内蒙古");
		            	}
		            	else
		            	{
		            		provinces.add(bString.substring(0,bString.length()-1));
		            	}
		            	backString = aString;
		            }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            c.moveToNext();
			}
	        c.close();
		}
        close();
        int len = provinces.size();
        // Compares names rather than codes, so two provinces whose stored names match collapse
        // into one entry.
        for(int i = 0; i<len-1;i++)
        {
        	String temp = provinces.get(i);
        	for(int j = i+1;j<len;j++)
        	{
        		if(temp.equals(provinces.get(j)))
        		{
        			provinces.remove(j);
        			j--;
        			len--;
        		}
        	}
        }
        String[] pros = new String[provinces.size()];
        for(int i = 0; i<pros.length;i++)
        {
        	pros[i] = provinces.get(i); 
        }

        return pros;
	}
}
