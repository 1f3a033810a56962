/*
 * Shows the providers passed in by the calling screen and forwards the chosen one to
 * QueryMsgActivity. onCreate turns each string in the "LIST" extra into a map with Util.splitStr2.
 * refreshListItems then branches on the count. With none, a dialog names the business type and
 * closes the screen. With one, it forwards at once and finishes. With more, it lists the COMPN
 * names and forwards the entry that is tapped.
 */
package com.galtaria.lmn.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galtaria.lmn.pay.util.Util;
import com.galtaria.lmn.pay.view.CustomDialog;
import com.galtaria.lmn.pay.view.CustomProgressBarDialog_1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartnerListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView partnerListView;
	private List<Map<String, Object>> list;
	private String productno;
	private String location;
	private String busiType;
	/** 弹出对话栏--提示信息 */
	private String noteMsg;
	private final int DIALOG_WAINTING = 1;
	private final int DIALOG_MSG_NOTE = 2;
	private final int DIALOG_INFO_FAIL = 3;
	Map<String, Object> map;
	AsyncTask<String, Integer, String> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partnerlist_activity);
		partnerListView = (ListView) findViewById(R.id.partner_list);
		// The capacity only presizes the list; the list still grows with the entries.
		list = new ArrayList<Map<String, Object>>(2);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.productno = b.getString("PRODUCTNO"); // 产品编号
			this.location = b.getString("LOCATION"); // 区号
			this.busiType = b.getString("BUSITYPE"); // 业务类型

			// When extras exist, "LIST" must be present, because size() is called on it directly.
			ArrayList<String> get_list = b.getStringArrayList("LIST");
			for (int i = 0; i < get_list.size(); i++) {

				list.add(Util.splitStr2(get_list.get(i)));

			}
		}
		// Runs even without extras; list is then empty and the failure dialog is shown.
		refreshListItems();
	}

	public void refreshListItems() {

		// With an empty "LIST" this dialog names the BUSITYPE that the main screen passes, and its
		// button closes the screen.
		if (list.size() == 0) {
			noteMsg = "您选择地区暂无可" + Util.GetSDMTextByCode(busiType) + "的供应商";
			showDialog(this.DIALOG_INFO_FAIL);
		} else {
			// A single provider skips the list. Its map opens the query screen, and this screen
			// finishes so that Back returns past it.
			if (list.size() == 1) {
				Intent intent = new Intent(this, QueryMsgActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("intent", "");
				bundle.putString("PRODUCTNO", productno);
				bundle.putString("LOCATION", location);
				bundle.putString("PROVINCE", "PROVINCE");
				// Each map must hold CITYN, PROC, CITYC, COMPC and BUSITYPE, since toString is
				// called on each. BUSITYPE comes from the entry, not from the busiType field.
				bundle.putString("CITY", list.get(0).get("CITYN").toString());
				bundle.putString("DISTRICT", "DISTRICT");
				bundle.putString("PROC", list.get(0).get("PROC").toString());
				bundle.putString("CITYC", list.get(0).get("CITYC").toString());
				bundle.putString("COMPC", list.get(0).get("COMPC").toString());
				bundle.putString("BUSITYPE", list.get(0).get("BUSITYPE")
						.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {

				// The list heading is shown only when there are several providers to choose from.
				TextView listTitle = (TextView) findViewById(R.id.partner_list_top);

				listTitle.setVisibility(View.VISIBLE);

				SimpleAdapter adapter = new SimpleAdapter(this, list,
						R.layout.partner_listitem,
						new String[] { "COMPN" },
						new int[] { R.id.partner_name });

				partnerListView.setAdapter(adapter);
				partnerListView.setOnItemClickListener(this);
			}
		}
	}

	/** 列表中每项事件响应 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// arg2 is the row position and matches the index in list, because the adapter is built
		// directly on list. This screen stays open underneath.
		Intent intent = new Intent(this, QueryMsgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("intent", "");
		bundle.putString("PRODUCTNO", productno);
		bundle.putString("LOCATION", location); // 区号
		bundle.putString("PROVINCE", "PROVINCE");
		bundle.putString("CITY", list.get(arg2).get("CITYN").toString());
		bundle.putString("DISTRICT", "DISTRICT");
		bundle.putString("PROC", list.get(arg2).get("PROC").toString());
		bundle.putString("CITYC", list.get(arg2).get("CITYC").toString());
		bundle.putString("COMPC", list.get(arg2).get("COMPC").toString());
		bundle.putString("BUSITYPE", list.get(arg2).get("BUSITYPE").toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAINTING:// 正在提交请求，请稍后
			CustomProgressBarDialog_1.Builder VersonNote = new CustomProgressBarDialog_1.Builder(this);
			VersonNote.setTitle(getString(R.string.dialog_title)).setMessage(
					noteMsg);
			dialog = VersonNote.create();
			break;
		case DIALOG_MSG_NOTE:// 提示信息
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(
							R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_MSG_NOTE);
								}
							});
			dialog = customBuilder.create();
			break;
		case DIALOG_INFO_FAIL:// 提示信息
			CustomDialog.Builder customBuilderres = new CustomDialog.Builder(this);
			customBuilderres
					.setTitle(getString(R.string.dialog_title))
					.setMessage(noteMsg)
					.setPositiveButton(
							R.string.sure,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The screen finishes together with the dialog, because with
									// no provider there is nothing to choose.
									removeDialog(DIALOG_INFO_FAIL);
									PartnerListActivity.this.finish();
								}
							});
			dialog = customBuilderres.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
			this.task.cancel(true);
		}
	}
}
