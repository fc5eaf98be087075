/*
 * Shows a seven-day step summary. initView inflates the page, applies the asset font to the totals
 * and labels the date axis from the clock. setData then takes a step list, places each day in a
 * slot by its age in days, totals and averages the counts, picks a chart ceiling from the largest
 * count and hands the values to the ChartLayout. BasePager's constructor calls initView, so the
 * views exist before any setData call.
 */
package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.QueryStepDayListResult;
import com.gardenor.ecare.extra.net.StepItem;
import com.gardenor.icare.old.R;

import java.util.Calendar;

public class AnalyzePager extends BasePager {
	private ChartLayout mChart ;
	private TextView total_count_tv ;
	private TextView average_count_tv ;
	private TextView time_mark1_tv ;
	private TextView time_mark2_tv ;
	private TextView time_mark3_tv ;
	private TextView base_line1_tv ;
	private TextView base_line2_tv ;
	private TextView base_line3_tv ;
	private TextView date_tv ;
	
	public AnalyzePager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = LayoutInflater.from(ct).inflate(R.layout.pager_analyze,
				null);
		total_count_tv = (TextView) view.findViewById(R.id.total_count_tv);
		average_count_tv = (TextView) view.findViewById(R.id.average_count_tv);
		// 设置字体样式
		Typeface typeface = Typeface.createFromAsset(ct.getAssets(),
				"fonts/123.ttf");
		total_count_tv.setTypeface(typeface);
		average_count_tv.setTypeface(typeface);
		
		date_tv = (TextView) view.findViewById(R.id.date_tv);
		time_mark1_tv = (TextView) view.findViewById(R.id.time_mark1_tv);
		time_mark2_tv = (TextView) view.findViewById(R.id.time_mark2_tv);
		time_mark3_tv = (TextView) view.findViewById(R.id.time_mark3_tv);
		// setTimeMark must run after the three mark views and date_tv are found above, since it
		// writes to them.
		setTimeMark() ;
		
		base_line1_tv = (TextView) view.findViewById(R.id.base_line1_tv);
		base_line2_tv = (TextView) view.findViewById(R.id.base_line2_tv);
		base_line3_tv = (TextView) view.findViewById(R.id.base_line3_tv);
		mChart = (ChartLayout) view.findViewById(R.id.chart);
		return view;
	}
	
	/**
	 * Labels the marks at 6, 4 and 2 days before now with the day of month, padded with three
	 * spaces below 10 and two otherwise. The date label is the year and month of six days ago, and
	 * a range is appended if today's month differs. For example, on 3 March the start is 25
	 * February in a non-leap year, so both months appear.
	 */
	private void setTimeMark(){
		Calendar calendar = Calendar.getInstance() ;
		long current = System.currentTimeMillis() ;
		
		calendar.setTimeInMillis(current - 6*24*3600*1000L);
		int day = calendar.get(Calendar.DAY_OF_MONTH) ;
		if (day < 10) {
			time_mark1_tv.setText("   "+day);
		}else{
			time_mark1_tv.setText("  "+day);
		}
		int startMonth = calendar.get(Calendar.MONTH)+1 ;
		StringBuilder date = new StringBuilder(
				calendar.get(Calendar.YEAR) + ct.getString(R.string.year)
						+ startMonth + ct.getString(R.string.month));
		calendar.setTimeInMillis(current - 4*24*3600*1000L);
		day = calendar.get(Calendar.DAY_OF_MONTH) ;
		if (day < 10) {
			time_mark2_tv.setText("   "+day);
		}else{
			time_mark2_tv.setText("  "+day);
		}
		calendar.setTimeInMillis(current - 2*24*3600*1000L);
		day = calendar.get(Calendar.DAY_OF_MONTH) ;
		if (day < 10) {
			time_mark3_tv.setText("   "+day);
		}else{
			time_mark3_tv.setText("  "+day);
		}
		
		calendar.setTimeInMillis(current);
		int endMonth = calendar.get(Calendar.MONTH)+1 ;
		
		if (startMonth != endMonth) {
			date.append(" - " + calendar.get(Calendar.YEAR)
					+ ct.getString(R.string.year) + endMonth
					+ ct.getString(R.string.month));	
		}	
		date_tv.setText(date.toString());
	}
	

	@Override
	public String getPageTitle() {
		return "统计";
	}

	/**
	 * Returns without touching the views on a null or empty list. Only entries 0 to 6 days old
	 * fill results and days, and the eighth results slot stays 0. A later entry for the same slot
	 * overwrites an earlier one, while max keeps the larger count.
	 */
	public void setData(QueryStepDayListResult result) {
		if (result == null || result.daylist == null
				|| result.daylist.size() == 0) {
			return;
		}
		int base_count = 0;
		int max = 0;
		int total_count_temp = 0;
		int[] results = new int[8];
		String[] days = new String[7];
		for (int i = 0; i < result.daylist.size(); i++) {
			StepItem stepItem = result.daylist.get(i);
			stepItem.index = getIndex(stepItem.time);
			if (stepItem.index >= 0 && stepItem.index <= 6) {
				results[stepItem.index] = stepItem.stepcount;
				days[stepItem.index] = String.valueOf(stepItem.stepcount);
				if (stepItem.stepcount > max) {
					max = stepItem.stepcount;
				}
			}
		}
		for (int i : results) {
			total_count_temp += i;
		}
		total_count_tv.setText(String.valueOf(total_count_temp));
		// The average divides by the whole list size, entries outside the window included. For
		// example, entries of 4000 and 2000 in the window plus one older entry give a total of
		// 6000 and an average of 2000.
		average_count_tv.setText(String.valueOf(total_count_temp
				/ result.daylist.size()));

		switch (max / 3000) {
		case 0:
			base_count = 3000;
			base_line1_tv.setText("3000");
			base_line2_tv.setText("2000");
			base_line3_tv.setText("1000");
			break;
		case 1:
			base_count = 6000;
			base_line1_tv.setText("6000");
			base_line2_tv.setText("4000");
			base_line3_tv.setText("2000");
			break;
		case 2:
			base_count = 9000;
			base_line1_tv.setText("9000");
			base_line2_tv.setText("6000");
			base_line3_tv.setText("3000");
			break;
		case 3:
			base_count = 12000;
			base_line1_tv.setText("12000");
			base_line2_tv.setText("8000");
			base_line3_tv.setText("4000");
			break;
		case 4:
			base_count = 15000;
			base_line1_tv.setText("15000");
			base_line2_tv.setText("10000");
			base_line3_tv.setText("5000");
			break;
		case 5:
			base_count = 18000;
			base_line1_tv.setText("18000");
			base_line2_tv.setText("12000");
			base_line3_tv.setText("6000");
			break;
		case 6:
			base_count = 21000;
			base_line1_tv.setText("21000");
			base_line2_tv.setText("14000");
			base_line3_tv.setText("7000");
			break;
		case 7:
			base_count = 24000;
			base_line1_tv.setText("24000");
			base_line2_tv.setText("16000");
			base_line3_tv.setText("8000");
			break;
		case 8:
			base_count = 27000;
			base_line1_tv.setText("27000");
			base_line2_tv.setText("18000");
			base_line3_tv.setText("9000");
			break;
		case 9:
			base_count = 30000;
			base_line1_tv.setText("30000");
			base_line2_tv.setText("20000");
			base_line3_tv.setText("10000");
			break;
		default:
			base_count = 60000;
			base_line1_tv.setText("60000");
			base_line2_tv.setText("40000");
			base_line3_tv.setText("20000");
		}
		// 10000 is the base below which a bar gets the second background. Days with no entry pass
		// 0 and a null label.
		mChart.setChartValues(base_count, 10000, results, days);
	}

	/**
	 * Finds a date's day offset by splitting it on "-" into year, month and day. calendar.set
	 * keeps the current time of day, so the millisecond gap truncates to whole days. Today gives 6
	 * - 0 = 6, yesterday 5 and six days ago 0, while tomorrow gives 6 - (-1) = 7, which setData
	 * ignores. A string with fewer than three parts, or with non-numeric parts, throws.
	 */
	private int getIndex(String date) {
		String[] strs = date.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.parseInt(strs[0]),
				Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]));
		long present = System.currentTimeMillis();
		long temp = present - calendar.getTimeInMillis();
		temp = temp / 3600 / 1000 / 24;
		return 6 - (int) temp;
	}
}
