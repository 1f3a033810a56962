/*
 * Collects a water account number, a chosen partner and a billing month, then passes a composed
 * request string to OrderRechargeActivity. The view-setup overrides store buttons and the account
 * field in inherited fields and register this activity as their click listener. onClick routes
 * those clicks: the order button runs btnQueryOnclick, the date, location and partner buttons open
 * dialogs, and two text views switch to ElectricityChargeActivity or GapsChargeActivity.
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

public class WaterChargeActivity extends ParentActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutId(R.layout.water_charge_activity);
		super.onCreate(savedInstanceState);
		TextView mei = ((TextView) this.findViewById(R.id.recharge_mei_in_water));
		mei.setOnClickListener(this);
		TextView dian = ((TextView) this.findViewById(R.id.recharge_dian_in_water));
		dian.setOnClickListener(this);

		
	}
	@Override
	public void btnQueryOnclick()
	{
	
		String mobileSeq=Util.getPosSeqno(productno);	
		String accountStr=account.getText().toString();//用户输入的水表号码
		// 水务公司busitype
        Partner partner = listTo.get(partnerPosition);
        // When the selected partner is null, nothing is sent and no screen opens.
        if(partner!=null){
        	String busiType = partner.getBusitype();
        	 //获取通知日期
            String date = queryDate.getText().toString();
            // An empty date means none was picked, so the previous month is used in yyMM form.
            if ("".equals(date)) {
              //没有选择日期时默认给当前日期的上月
                Calendar c = Calendar.getInstance();
                final int mYear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                // Calendar is lenient by default, so month -1 in January rolls back to December of
                // the previous year. The first of the month is set, as a day the earlier month
                // lacks would roll forward.
                c.set(mYear, mMonth - 1, 1);
                int declareYear = c.get(Calendar.YEAR);
                int declareMonth = c.get(Calendar.MONTH)+1;
                
                String declareYearStr = String.valueOf(declareYear);
                // Keeps only the last two digits of the year, e.g. 2023 becomes "23".
                declareYearStr = declareYearStr.substring(2);
                String declareMonthStr = "";
                // Pads single-digit months so the code is always four characters; a run in January
                // 2024 yields "2312", one in March 2025 yields "2502".
                if(String.valueOf(declareMonth).length() > 1){
                    declareMonthStr = String.valueOf(declareMonth);
                }else{
                    declareMonthStr = "0"+String.valueOf(declareMonth);
                }
               System.out.println(declareYearStr+declareMonthStr);
                date = declareYearStr+declareMonthStr;
            }
        	// The date passed here is either the picked value or the derived yyMM default, and the
        	// partner supplies the company, business-type, province and city codes.
        	String sendData = Util.getSendData(accountStr, partner.getCompc(), partner.getBusitype(), productno, partner.getProc(),
					partner.getCityc(), date, mobileSeq);
			Intent intent = new Intent(this,OrderRechargeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent", "");
			bundle.putString("productno", productno);
			bundle.putString("location", location);
			bundle.putString("BUSITYPE", busiType);
			// The whole request travels as the single "sendData" extra beside the product,
			// location and address values.
			bundle.putString("sendData", sendData);
			bundle.putString("addressUrl",addressUrl);
			bundle.putString("addressMethod",addressMethod);
			Log.d("sendData", sendData);
			intent.putExtras(bundle);
			startActivity(intent);
        }     
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching to another charge screen finishes this one, so Back does not return to the
		// water form.
		case R.id.recharge_dian_in_water:
			Intent intent = new Intent();
        	intent.setClass(this, ElectricityChargeActivity.class);
        	startActivity(intent);
			finish();
			break;
		case R.id.recharge_mei_in_water:
			Intent intent1 = new Intent();
        	intent1.setClass(this, GapsChargeActivity.class);
        	startActivity(intent1);
			finish();
			break;
		case R.id.queryDate:
			// Hides the soft keyboard before the date dialog opens so it does not cover the
			// picker.
			hideIM(v);
			showDateDialog();
			break;
		case R.id.water_change_location:
			ShowDialogProvice();
			break;
		case R.id.water_partner_list:
			ShowDialogPartner();
			break;
		case R.id.water_order_record_btn:
			btnQueryOnclick();
			break;
		default:
			break;
		}

	}

	@Override
	public void setPartnerButton() {
		partner_list = (Button)findViewById(R.id.water_partner_list);
		partner_list.setOnClickListener(this);
	}

	@Override
	public void setLocationButton() {
		location_note = (Button) findViewById(R.id.water_change_location);
		location_note.setOnClickListener(this);
	}
	@Override
	public void setQueryDateButton() {
		queryDate = (Button)findViewById(R.id.queryDate);
		queryDate.setOnClickListener(this);
	}

	@Override
	public void setOrderButton() {
		order_list = (Button)findViewById(R.id.water_order_record_btn);
		order_list.setOnClickListener(this);
	}

	@Override
	public void setAccountEditText() {
		account = (EditText) findViewById(R.id.accountNo);
	}
	@Override
	public void setType(){
		// Fixes the business-type string for this screen as type 001.
		type = "BUSITYPE=001";
	}
}
