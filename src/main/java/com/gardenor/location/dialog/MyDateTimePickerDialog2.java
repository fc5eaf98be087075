package com.gardenor.location.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardenor.location.utils.ResourceUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 轨迹的开始/结束时间选择：日期加时分。确定后目标 TextView 显示 "yyyy-MM-dd HH:mm"，
 * 回调得到 yyyyMMddHHmmss（开始取 00 秒，结束取 59 秒）。
 */
public class MyDateTimePickerDialog2 extends Dialog {

	public interface OnDateTimeSetListener {
		public void onDateTimeSet(String resultDateStr);
	}

	private OnDateTimeSetListener listener;
	private String current;
	private int which;
	private TextView target;

	/**
	 * @param current the time shown first, yyyyMMddHHmmss, or null for now
	 * @param which 1 start time, 2 end time
	 */
	public MyDateTimePickerDialog2(Context context, OnDateTimeSetListener listener, String current, int which,
			TextView target) {
		super(context);
		this.listener = listener;
		this.current = current;
		this.which = which;
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context c = getContext();
		setContentView(ResourceUtils.getLayoutId(c, "gardenor_location_dialog_datetime"));
		((TextView) findViewById(ResourceUtils.getId(c, "datetime_title_tv"))).setText(ResourceUtils.getStringId(c,
				which == 1 ? "gardenor_location_start_time" : "gardenor_location_end_time"));
		final DatePicker datePicker = (DatePicker) findViewById(ResourceUtils.getId(c, "datetime_date_picker"));
		final TimePicker timePicker = (TimePicker) findViewById(ResourceUtils.getId(c, "datetime_time_picker"));
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance();
		if (current != null && current.length() >= 12) {
			calendar.set(Integer.parseInt(current.substring(0, 4)), Integer.parseInt(current.substring(4, 6)) - 1,
					Integer.parseInt(current.substring(6, 8)), Integer.parseInt(current.substring(8, 10)),
					Integer.parseInt(current.substring(10, 12)));
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		findViewById(ResourceUtils.getId(c, "datetime_cancel_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(ResourceUtils.getId(c, "datetime_ok_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				target.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute));
				listener.onDateTimeSet(String.format(Locale.US, "%04d%02d%02d%02d%02d", year, month, day, hour, minute)
						+ (which == 1 ? "00" : "59"));
				dismiss();
			}
		});
	}
}
