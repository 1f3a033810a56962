/*
 * Forwards all its arguments to DatePickerDialog unchanged; monthOfYear counts from 0, as in the
 * platform dialog.
 */
package com.galtaria.lmn.pay.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker for the billing month; the caller keeps only the year and month.
 */
public class CustomerDatePickerDialog extends DatePickerDialog {

	public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
