/*
 * Payment screen for type BUSITYPE=003. It follows the same pattern as ElectricityChargeActivity
 * with its own layout and widget ids. The shared ParentActivity fields are bound to this layout's
 * views, and each registered tap goes to onClick. The order button turns the account text, the
 * selected partner and a two-digit-year, two-digit-month date into one request string. That
 * request is handed to OrderRechargeActivity. Two links switch to WaterChargeActivity or
 * ElectricityChargeActivity and finish this screen.
 */
package com.galtaria.lmn.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.Partner;
import com.galtaria.lmn.pay.util.Util;

import java.util.Calendar;

public class GapsChargeActivity extends ParentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//根据不同缴费类型传递不同的布局ID
		setLayoutId(R.layout.gaps_charge_activity);
		// The lookups after super.onCreate search the gaps layout set just above.
		super.onCreate(savedInstanceState);
		TextView shui = (TextView)findViewById(R.id.recharge_shui_in_gap);
		shui.setOnClickListener(this);
		TextView dian = (TextView)findViewById(R.id.recharge_dian_in_gap);
		dian.setOnClickListener(this);
	}
	
	//设置不同缴费的请求参数
	@Override
	public void setType(){
		type = "BUSITYPE=003";
	}
	@Override
	public void setPartnerButton() {
		partner_list = (Button)findViewById(R.id.gaps_partner_list);
		partner_list.setOnClickListener(this);
	}

	@Override
	public void setOrderButton() {
		order_list = (Button)findViewById(R.id.gaps_order_record_btn);
		order_list.setOnClickListener(this);
	}

	@Override
	public void setQueryDateButton() {
		queryDate = (Button)findViewById(R.id.queryDate);
		queryDate.setOnClickListener(this);
	}

	@Override
	public void setLocationButton() {
		location_note = (Button)findViewById(R.id.gaps_change_location);
		location_note.setOnClickListener(this);
	}

	@Override
	public void setAccountEditText() {
		account = (EditText) findViewById(R.id.accountNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Before the date dialog opens, hideIM is called with the tapped view.
		case R.id.queryDate: {
			hideIM(v);
			showDateDialog();
			break;
		}
		case R.id.gaps_change_location: {
			ShowDialogProvice();
			break;
		}
		case R.id.gaps_partner_list: {
			ShowDialogPartner();
			break;
		}
		case R.id.gaps_order_record_btn: {
			// This button is the only path here into btnQueryOnclick.
			btnQueryOnclick();
			break;
		}
		case R.id.recharge_shui_in_gap:{
			Intent intent = new Intent();
			intent.setClass(GapsChargeActivity.this, WaterChargeActivity.class);
			startActivity(intent);
			// Calling finish keeps the screen from piling up on the back stack when switching
			// charge types.
			finish();
			break;
		}
		case R.id.recharge_dian_in_gap:{
			Intent intent = new Intent();
			intent.setClass(GapsChargeActivity.this, ElectricityChargeActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void btnQueryOnclick() {
		String mobileSeq = Util.getPosSeqno(productno);
		String accountStr = account.getText().toString();
		// The chosen partner's busitype, compc, proc and cityc all feed the request. A null entry
		// skips the whole request.
		Partner partner = listTo.get(partnerPosition);
		if(partner!=null){
			String busiType = partner.getBusitype();
			
			String date = queryDate.getText().toString();
		    // When no date text is present, the previous month is used.
		    if("".equals(date)){
		    	Calendar c = Calendar.getInstance();
		    	int mYear = c.get(Calendar.YEAR);
		    	int mMonth = c.get(Calendar.MONTH);
		    	// The month is zero-based, so subtracting one goes back a month. In January the -1
		    	// rolls into December of the previous year. The first of the month is set, as a
		    	// day missing from the earlier month would roll forward.
		    	c.set(mYear, mMonth -1, 1);
		    	// The year is reread because moving back from January lands in December of the
		    	// prior year.
		    	mYear = c.get(Calendar.YEAR);
		    	mMonth = c.get(Calendar.MONTH) + 1;
		    	// Only the last two year digits are kept, for a four-digit year.
		    	String yearStr = String.valueOf(mYear).substring(2);
		    	// A single-digit month is zero-padded, so month 9 becomes "09" and month 11 stays
		    	// "11".
		    	String monStr = String.valueOf(mMonth).length()>1?String.valueOf(mMonth):"0"+String.valueOf(mMonth);
		    	System.out.println(yearStr+monStr);
		    	date=yearStr+""+monStr;
		    	}
			// Date, account and sequence number are joined with the partner codes by
			// Util.getSendData.
			String sendData = Util.getSendData(accountStr,partner.getCompc(),partner.getBusitype(),productno,partner.getProc(),partner.getCityc(),date,mobileSeq);
		    
			Intent intent = new Intent(this,OrderRechargeActivity.class);
		    Bundle bundle=new Bundle();
		    // OrderRechargeActivity gets the product number, location, business type, request
		    // string and address settings under these keys.
		    bundle.putString("intent","");
		    bundle.putString("productno",productno);
		    bundle.putString("location", location);
		    bundle.putString("BUSITYPE", busiType);
		    bundle.putString("sendData", sendData);
		    bundle.putString("addressUrl", addressUrl);
		    bundle.putString("addressMethod", addressMethod);
		    Log.d("sendData", sendData);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}
	}
}
