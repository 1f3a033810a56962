/*
 * Runs one POST request off the calling thread and reports how it went to a Handler as a Message.
 * The constructor fixes the address, form parameters, context and a caller-chosen type. run()
 * passes them to HttpRequest.httpRequest and sends exactly one message whose what is one of the
 * four MSG_ codes below and whose arg2 echoes the type, so one handler can tell apart the replies
 * of several request kinds.
 */
package com.galtaria.lmn.pay.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galtaria.lmn.pay.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class HttpPostThread implements Runnable {
	private Handler handler;
	private String address;
	private List<NameValuePair> params;
	private Context context;
	private int type;
	
	/***
	 * Http POST Thread.
	 * @param handler
	 * @param addressUrl
	 * @param params
	 * @param context
	 * @param type
	 */
	public HttpPostThread(Handler handler, String addressUrl,
			List<NameValuePair> params, Context context, int type) {
		Log.d("SendData", params.toString());
		this.handler = handler;
		address = addressUrl.replace(" ", "");
		Log.d("URL", this.address);
		this.params = params;
		this.context = context;
		this.type = type;
	}
	
	@Override
	public void run() {
		String response;
		try {
			response = HttpRequest.httpRequest(this.address, this.params, this.context);
			Log.d("ResData", String.valueOf(response));
		} catch (ClientProtocolException e) {
			// network error.
			Message m = new Message();
			m.what = MSG_NETWORK_ERROR;
			m.arg2 = this.type;
			this.handler.sendMessage(m);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			// time out.
			Message m = new Message();
			m.what = MSG_TIMEOUT;
			m.arg2 = this.type;
			this.handler.sendMessage(m);
			e.printStackTrace();
			return;
		}

		Message m = new Message();
		
		// A null response sends MSG_ERROR with no obj, so the handler only reads obj as the
		// response string for MSG_OK.
		if (response != null) {
			m.what = MSG_OK;
			m.arg2 = this.type;
			m.obj = response;
		} else {
			m.what = MSG_ERROR;
			m.arg2 = this.type;
		}
		
		this.handler.sendMessage(m);
	}
	
	public static final int MSG_OK = 20001;
	public static final int MSG_ERROR = 20002;
	public static final int MSG_TIMEOUT = 20003;
	public static final int MSG_NETWORK_ERROR = 20004;
}
