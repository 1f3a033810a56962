/*
 * Sends one form-encoded POST and returns the reply body as text. Each call builds its own
 * DefaultHttpClient, so calls share no connection or cookie state.
 */
package com.galtaria.lmn.pay.net;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galtaria.lmn.pay.util.BestPayStatic;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	/**
	 * POSTs params form-encoded in UTF-8 and returns the reply body. An address saved in the
	 * default preferences under BestPayStatic.BESTPAY_URL takes the place of url.
	 */
	public static String httpRequest(String url, List<NameValuePair> params, Context ctx)
			throws ClientProtocolException, IOException {
		// url is only the fallback given to getString, so any saved address redirects every
		// request.
		String address = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString(BestPayStatic.BESTPAY_URL, url);
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Connecting may take up to 3 seconds and each wait for data up to 5. Past either limit,
		// execute throws an IOException.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpPost httppost = new HttpPost(address);
		httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = client.execute(httppost);
		// The body is read whatever the status code, so an error page comes back as an ordinary
		// string.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
