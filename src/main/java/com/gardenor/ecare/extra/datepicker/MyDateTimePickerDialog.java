package com.gardenor.ecare.extra.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框. It takes a 0-based month, like DatePicker, and gives the chosen month back
 * 1-based; hour and minute are given back as 0.
 */
public class MyDateTimePickerDialog extends DatePickerDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
	}

	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener, int year, int month, int dayOfMonth) {
		super(context, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				listener.onDateTimeSet(year, monthOfYear + 1, dayOfMonth, 0, 0);
			}
		}, year, month, dayOfMonth);
	}
}
