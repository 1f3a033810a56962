/*
 * Shows the stored water, electricity and gas payment records in a list, filtered by a spinner,
 * and lets the user delete one with a long press. Each spinner choice maps to a type code that
 * updateList passes to SDMPayManager, and the result is loaded into an AppListAdapter that draws
 * one row per record. A long press copies the row's time and type into fields, and the confirm
 * dialog then reads those fields to delete the record and reload the same filter.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtaria.lmn.pay.db.SDMPay;
import com.galtaria.lmn.pay.db.SDMPayManager;
import com.galtaria.lmn.pay.util.Log;
import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;

import java.util.List;

public class QuerySDMPayRecordActivity extends Activity implements AdapterView.OnItemLongClickListener{
	private ListView installedListView;
    private AppListAdapter adapterList;
    LinearLayout queryEmpty;
    TextView deleteNote;
    /**
     * Position of the last long-pressed row; it is set here, but the delete goes by sdmTime and
     * sdmType, not by this position.
     */
    int selectItem;
    private List<SDMPay> appsList;
    /**
     * Dialog id shared by showDialog, removeDialog and onCreateDialog.
     */
    private final int DIALOG_NOTE = 1001;
    /**
     * Written by onItemLongClick and read later by the dialog's confirm button, so they must stay
     * unchanged while the dialog is open.
     */
    String sdmType;
    String sdmTime;
    String errormsg;
    String time = "";
    private Bitmap mIcon001;
    private Bitmap mIcon002;
    private Bitmap mIcon003;
    
    private Spinner m_Spinner;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Spinner labels in position order; position n is sent to updateList as a zero-padded
	 * three-digit code, so 0 is "000" and 2 is "002".
	 */
	private static final String [] sdm_types = {"全部","缴水费","缴电费","缴煤气费"};
	private int spinner_id_type=1 ;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryadmrecordactivity);
        installedListView = (ListView)findViewById(R.id.smd_query_list);
        installedListView.setOnItemLongClickListener(this);
        queryEmpty = (LinearLayout)findViewById(R.id.query_sdm_empty);
        deleteNote  = (TextView)findViewById(R.id.delete_note);
        
        // The three icons are decoded once here and reused by every row, and getView picks one by
        // record type.
        mIcon001 = BitmapFactory.decodeResource(getResources(), R.drawable.shui_recharge);
        mIcon002 = BitmapFactory.decodeResource(getResources(), R.drawable.dian_recharge);
        mIcon003 = BitmapFactory.decodeResource(getResources(), R.drawable.meiqi_recharge);
        
        m_Spinner= (Spinner) this.findViewById(R.id.sdm_pay_record_spinner);
        spinnerAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,sdm_types);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        m_Spinner.setAdapter(spinnerAdapter);
        m_Spinner.setOnItemSelectedListener(  new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					// The view is the selected item inflated from simple_spinner_item, whose root
					// is a TextView; it is null when the spinner reports before its row is laid out.
					TextView tv= (TextView) view;
					if (tv != null) {
						tv.setTextColor(getResources().getColor(R.color.changshang));
					}
					// Stored so the confirm button can reload the list with the same filter after
					// a delete.
					spinner_id_type=position;
					
					if(spinner_id_type==0)
						updateList("000");
					else if(spinner_id_type==1)
						updateList("001");
					else if(spinner_id_type==2)
						updateList("002");
					else if(spinner_id_type==3)
						updateList("003");
					Log.d("lmn","id_type"+spinner_id_type);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					 Log.d("lmn","id_type"+spinner_id_type);
				}
        	});
        // Loads the all-types list so the screen has content before the user picks a filter.
        updateList("000");
    }
    
    /*
     * 更新列表
     */
    private synchronized void updateList(String type)
    {
    	// Each call queries the database for the given type code and points the list at the
    	// results; it reuses one adapter after the first call.
    	SDMPayManager appManager = new SDMPayManager(this);
        /*获取缴费记录列表*/
        appsList = appManager.getSDMRecordByType(type);
        /*显示或隐藏删除条目的提示*/
        queryEmpty.setVisibility(View.VISIBLE);
        deleteNote.setVisibility(View.GONE);
        
        // On the first call the adapter wraps the fetched list directly, and the empty view stays
        // as set above.
        if(adapterList == null)     
        {
        	adapterList = new AppListAdapter(this, appsList);
        	// Turned off so that each add below does not refresh the list; the single
        	// notifyDataSetChanged after the loop does it once.
        	adapterList.setNotifyOnChange(false); 
        }
        else
        {
        	// ArrayAdapter's clear and add change the list given at construction, which is also
        	// appList, so getCount follows the new records.
        	adapterList.clear();
        	for (SDMPay sdm : appsList)
        	{
            	adapterList.add(sdm);
            	// Runs only when at least one record was added, so an empty result keeps the empty
            	// view and hides the delete hint.
            	queryEmpty.setVisibility(View.GONE);
                deleteNote.setVisibility(View.VISIBLE);
        	}
        	adapterList.notifyDataSetChanged();
        }
        installedListView.setAdapter(adapterList);
    }
    
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		
		selectItem = position;
		// Turns the shown type text back into a type code, which is the form the delete call takes
		// together with the shown time.
		sdmType = Util.GetSDMCodeByText(((TextView)view.findViewById(R.id.my_sdm_type)).getText().toString());
		sdmTime = ((TextView)view.findViewById(R.id.my_sdm_time)).getText().toString();
		
		// The resource string is filled with the time first and the displayed type text second.
		errormsg = this.getString(R.string.sdm_pay_query_delete_note, sdmTime,
				((TextView)view.findViewById(R.id.my_sdm_type)).getText().toString());
		
		// The message is read in onCreateDialog, so it must be set before this call; a dialog
		// left by the back key is dropped first, so this record's message is shown.
		removeDialog(DIALOG_NOTE);
		showDialog(DIALOG_NOTE);
		return true;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        switch (id) 
        {
            case DIALOG_NOTE:
            {
            	// The title, message and buttons are set when the dialog is built, so the message
            	// is the errormsg held at creation time.
            	CustomDialog.Builder builder = new CustomDialog.Builder(this);
            	builder.setTitle(this.getString(R.string.dialog_title))
	        	.setMessage(errormsg)
	        	.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* open the db */
						SDMPayManager appManager = new SDMPayManager(QuerySDMPayRecordActivity.this);
						/* delete record from db by time and type */
						appManager.deleteSDMRecordByTimeAndType(sdmTime, sdmType);
						
						// Dropping the dialog instead of only dismissing it makes the next long
						// press build a fresh one with the new message.
						removeDialog(DIALOG_NOTE);
						/* update list */
						if(spinner_id_type==0)
							updateList("000");
						else if(spinner_id_type==1)
							updateList("001");
						else if(spinner_id_type==2)
							updateList("002");
						else if(spinner_id_type==3)
							updateList("003");
					}
				})
	        	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel also removes the dialog, so a later long press does not reuse
						// this record's message.
						removeDialog(DIALOG_NOTE);
					}
				});
	        	dialog = builder.create();
                break;
            }
            default:
                break;
        }
        return dialog;
    }
	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
        TextView htype;
        TextView htime;
        TextView hmoney;
        TextView haddress;
        ImageView icon;
    }
	
	/**
	 * Draws one SDMPay per row; it reads the record list through appList, which is the same list
	 * the ArrayAdapter holds.
	 */
	class AppListAdapter extends ArrayAdapter<SDMPay> 
	    {
	        List<SDMPay> appList;
	        public int count = 0;   
	        AppListAdapter(Activity context, List<SDMPay> list) 
	        {
	            super(context,R.layout.my_sdm_listitem,list);  
	            appList = list;
	            Log.d("getView", "XYZ_list:" + list.size());
	        }
	        
	        /**
	         * Counts the list given at construction, which updateList refills in place, so the
	         * count matches after each reload.
	         */
	        public int getCount() 
	        {
	            return appList.size();
	        }
	        
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	        	Log.d("lllmm", "getView------");
	            ViewHolder holder;
	            // A new row is inflated only when no recycled view is passed in, and its
	            // ViewHolder is then stored in the tag.
	            if (convertView == null) 
	            {
	            	convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_sdm_listitem, parent, false);
	            	holder = new ViewHolder();
	                holder.htype = (TextView)convertView.findViewById(R.id.my_sdm_type);
	                holder.htime = (TextView)convertView.findViewById(R.id.my_sdm_time);
	                holder.hmoney = (TextView)convertView.findViewById(R.id.my_sdm_money);
	                holder.haddress = (TextView)convertView.findViewById(R.id.my_sdm_adress);
	                holder.icon = (ImageView)convertView.findViewById(R.id.my_sdm_icon);
	                convertView.setTag(holder);
	            } 
	            else 
	            {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            {
	                SDMPay apps = appList.get(position);
	                if (apps != null)
	                {
	                    if (holder.icon != null) 
	                    {
	                        // Only codes "001", "002" and "003" set an icon; a recycled row with
	                        // another type keeps the icon it already showed.
	                        if(apps.type.equals("001"))
	                        	holder.icon.setImageBitmap(mIcon001);
	                        else if(apps.type.equals("002"))
	                        	holder.icon.setImageBitmap(mIcon002);
	                        else if(apps.type.equals("003"))
	                        	holder.icon.setImageBitmap(mIcon003);
	                    }
	                    
	                    // The type code is shown as text, and that text is what onItemLongClick
	                    // later reads back from the row.
	                    holder.htype.setText(Util.GetSDMTextByCode(apps.type));
	                    holder.htime.setText(apps.time);
	                    holder.hmoney.setText(apps.money);
	                    holder.haddress.setText(apps.address);
	            	}
	            }
	            return convertView;
	        }
	    }

}
