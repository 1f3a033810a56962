/*
 * Payment screen for type BUSITYPE=002. It binds its own layout's widgets into fields held by
 * ParentActivity and sends each registered tap to onClick. The order button builds a request from
 * the account text, the chosen partner and a date made of two year digits and two month digits,
 * then opens OrderRechargeActivity with it. When the date button is empty, the date falls back to
 * the month before the current one. Two links switch to WaterChargeActivity or GapsChargeActivity
 * and close this screen.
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

public class ElectricityChargeActivity extends ParentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//根据不同缴费类型传递不同的布局ID
		setLayoutId(R.layout.electricity_charge_activity);
		// The view lookups below come after super.onCreate, so they run against the layout chosen
		// above.
		super.onCreate(savedInstanceState);
		TextView shui = (TextView)findViewById(R.id.recharge_shui_in_electricity);
		shui.setOnClickListener(this);
		TextView mei = (TextView)findViewById(R.id.recharge_mei_in_electricity);
		mei.setOnClickListener(this);
	}
	
	//设置不同缴费的请求参数
	@Override
	public void setType(){
		type = "BUSITYPE=002";
	}

	@Override
	public void btnQueryOnclick() {
		String mobileSeq = Util.getPosSeqno(productno);
		String accountStr = account.getText().toString();
		// The partner is read from listTo at the last chosen index. If that entry is null, nothing
		// is sent and no screen opens.
		Partner partner = listTo.get(partnerPosition);
		if(partner!=null){
			String busiType = partner.getBusitype();
			
			String date = queryDate.getText().toString();
			// An empty date button means no month was picked, so a default month is worked out
			// here.
			if("".equals(date)){
				Calendar c = Calendar.getInstance();
			    int mYear = c.get(Calendar.YEAR);
			    int mMonth = c.get(Calendar.MONTH);
			    // Calendar months are zero-based, so mMonth - 1 means last month. In January it is
			    // -1, which the lenient calendar rolls back to December of the year before. The
			    // first of the month is set, as a day the earlier month lacks would roll forward.
			    c.set(mYear, mMonth -1, 1);
			    // Year and month are read back after set so any rollover is picked up, and the
			    // month is shifted back to 1-based.
			    mYear = c.get(Calendar.YEAR);
			    mMonth = c.get(Calendar.MONTH) + 1;
				// substring(2) keeps the last two digits of a four-digit year.
				String yearStr = String.valueOf(mYear).substring(2);
				// A one-digit month gets a leading zero. A run in March gives month 2, padded to
				// "02", so the date is the two year digits followed by "02".
				String monStr = String.valueOf(mMonth).length()>1?String.valueOf(mMonth):"0"+String.valueOf(mMonth);
				System.out.println(yearStr+monStr);
				date=yearStr+""+monStr;
			}
			// Util.getSendData packs every query field into one string, including the sequence
			// number from Util.getPosSeqno.
			String sendData = Util.getSendData(accountStr,partner.getCompc(),partner.getBusitype(),productno,partner.getProc(),partner.getCityc(),date,mobileSeq);
			
		    Intent intent = new Intent(this,OrderRechargeActivity.class);
	        Bundle bundle=new Bundle();
            // These keys are what OrderRechargeActivity receives, with "intent" sent as an empty
            // string.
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

	@Override
	public void setQueryDateButton() {
		queryDate = (Button)findViewById(R.id.queryDate);
		queryDate.setOnClickListener(this);
	}

	@Override
	public void setLocationButton() {
		location_note = (Button)findViewById(R.id.electricity_change_location);
		location_note.setOnClickListener(this);
	}

	@Override
	public void setAccountEditText() {
		account = (EditText) findViewById(R.id.accountNo);
	}

	@Override
	public void setPartnerButton() {
		partner_list = (Button)findViewById(R.id.electricity_partner_list);
		partner_list.setOnClickListener(this);
	}

	@Override
	public void setOrderButton() {
		order_list = (Button)findViewById(R.id.electricity_order_record_btn);
		order_list.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches the id of a view that has this activity as its click listener.
		switch (v.getId()) {
		case R.id.electricity_change_location: {
			ShowDialogProvice();
			break;
		}
		case R.id.electricity_partner_list: {
			ShowDialogPartner();
			break;
		}
		case R.id.queryDate: {
			hideIM(v);
			showDateDialog();
			break;
		}
		case R.id.electricity_order_record_btn: {
			// The order record button is what starts the query and opens the recharge screen.
			btnQueryOnclick();
			break;
		}
		case R.id.recharge_shui_in_electricity:{
			Intent intent = new Intent();
			intent.setClass(ElectricityChargeActivity.this, WaterChargeActivity.class);
			startActivity(intent);
			// finish removes this screen, so going back after the switch does not return to it.
			finish();
			break;
		}
		case R.id.recharge_mei_in_electricity:{
			Intent intent = new Intent();
			intent.setClass(ElectricityChargeActivity.this, GapsChargeActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}
}
