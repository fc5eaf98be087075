package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.QueryStepHourListResult;
import com.gardenor.ecare.extra.net.StepItem;
import com.gardenor.icare.old.R;

import java.util.Calendar;

/**
 * 计步PagerView
 */
public class StepCountPager extends BasePager {

	private TextView step_count_tv;// 步数
	private TextView calorie_tv;// 热量
	private TextView distance_tv;// 距离
	private ChartLayout mChart;
	private TextView base_line1_tv, base_line2_tv, base_line3_tv;
	private TextView chart_item_step_count_tv;
	private int height, weight;
	private int totalStepCount;
	private TextView date_tv;

	public StepCountPager(Context context, int weight, int height) {
		super(context);
		this.weight = weight;
		this.height = height;
	}

	public void updateHeightAndWeight(int height, int weight) {
		this.weight = weight;
		this.height = height;
		calorie_tv.setText((int)PedometerUtils.getCalorie(height, weight, totalStepCount) + "");
		distance_tv.setText((int)(PedometerUtils.getDistance(height, totalStepCount)*10)/10f + "");
	}

	@Override
	public View initView() {
		View view = LayoutInflater.from(ct).inflate(R.layout.pager_step_count,
				null);
		step_count_tv = (TextView) view.findViewById(R.id.step_count_tv);
		calorie_tv = (TextView) view.findViewById(R.id.calorie_tv);
		distance_tv = (TextView) view.findViewById(R.id.distance_tv);

		Typeface typeface = Typeface.createFromAsset(ct.getAssets(),
				"fonts/123.ttf");
		step_count_tv.setTypeface(typeface);
		calorie_tv.setTypeface(typeface);
		distance_tv.setTypeface(typeface);

		date_tv = (TextView) view.findViewById(R.id.date_tv);
		setTimeMark();

		// 图表基准线
		base_line1_tv = (TextView) view.findViewById(R.id.base_line1_tv);
		base_line2_tv = (TextView) view.findViewById(R.id.base_line2_tv);
		base_line3_tv = (TextView) view.findViewById(R.id.base_line3_tv);
		// 图表触碰提示
		chart_item_step_count_tv = (TextView) view
				.findViewById(R.id.chart_item_step_count_tv);
		mChart = (ChartLayout) view.findViewById(R.id.chart);
		mChart.setOnTouchChartItemListener(new ChartLayout.OnTouchChartItemListener() {
			@Override
			public void onTouch(ChartItem chartItem, int index) {
				if (index != -1) {
					chart_item_step_count_tv.setText(getTipText(index,
							chartItem.getProgress()));
				} else {
					chart_item_step_count_tv.setText("");
				}
			}
		});
		return view;
	}

	private String getTipText(int index, int progress) {
		StringBuilder timeSb = new StringBuilder();
		switch (index) {
		case 0:
			timeSb.append("00:00 - 01:00");
			break;
		case 1:
			timeSb.append("01:00 - 02:00");
			break;
		case 2:
			timeSb.append("02:00 - 03:00");
			break;
		case 3:
			timeSb.append("03:00 - 04:00");
			break;
		case 4:
			timeSb.append("04:00 - 05:00");
			break;
		case 5:
			timeSb.append("05:00 - 06:00");
			break;
		case 6:
			timeSb.append("06:00 - 07:00");
			break;
		case 7:
			timeSb.append("07:00 - 08:00");
			break;
		case 8:
			timeSb.append("08:00 - 09:00");
			break;
		case 9:
			timeSb.append("09:00 - 10:00");
			break;
		case 10:
			timeSb.append("10:00 - 11:00");
			break;
		case 11:
			timeSb.append("11:00 - 12:00");
			break;
		case 12:
			timeSb.append("12:00 - 13:00");
			break;
		case 13:
			timeSb.append("13:00 - 14:00");
			break;
		case 14:
			timeSb.append("14:00 - 15:00");
			break;
		case 15:
			timeSb.append("15:00 - 16:00");
			break;
		case 16:
			timeSb.append("16:00 - 17:00");
			break;
		case 17:
			timeSb.append("17:00 - 18:00");
			break;
		case 18:
			timeSb.append("18:00 - 19:00");
			break;
		case 19:
			timeSb.append("19:00 - 20:00");
			break;
		case 20:
			timeSb.append("20:00 - 21:00");
			break;
		case 21:
			timeSb.append("21:00 - 22:00");
			break;
		case 22:
			timeSb.append("22:00 - 23:00");
			break;
		case 23:
			timeSb.append("23:00 - 00:00");
			break;
		}
		timeSb.append("  ").append(progress).append(ct.getString(R.string.steps));
		return timeSb.toString();

	}

	private void setTimeMark() {
		StringBuilder sb = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		int m = calendar.get(Calendar.MONTH) + 1;
		sb.append(m).append(ct.getString(R.string.month));
		sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append(ct.getString(R.string.day));
		date_tv.setText(sb.toString());
	}

	@Override
	public String getPageTitle() {
		return "运动";
	}

	public void setData(QueryStepHourListResult result) {
		if (null == result || null == result.hourlist
				|| 0 == result.hourlist.size()) {
			return;
		}

		StepItem item = null;
		// 每小时步数值集合
		int[] progressArray = new int[24];
		// 连续同一小时的记录只取第一条
		int maxStepCount = 0, preStepCount = 0, preIndex = -1;
		for (int i = 0; i < result.hourlist.size(); i++) {
			item = result.hourlist.get(i);
			item.index = Integer.parseInt(item.time.substring(11));
			if (item.index == preIndex) {
				continue;
			}
			progressArray[item.index] = item.stepcount - preStepCount;
			if (progressArray[item.index] > maxStepCount) {
				maxStepCount = progressArray[item.index];
			}
			preStepCount = item.stepcount;
			preIndex = item.index;
		}
		
		totalStepCount = item.stepcount;
		//设置总步数
		step_count_tv.setText(String.valueOf(totalStepCount));
		//设置热量
		calorie_tv.setText((int)PedometerUtils.getCalorie(height, weight, totalStepCount) + "");
		//设置距离
		distance_tv.setText((int)(PedometerUtils.getDistance(height, totalStepCount)*10)/10f + "");
		int baseLine;
		switch (maxStepCount / 3000) {
		case 0:
			baseLine = 3000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 1000));
			base_line3_tv.setText(String.valueOf(baseLine - 2000));
			break;
		case 1:
			baseLine = 6000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 2000));
			base_line3_tv.setText(String.valueOf(baseLine - 4000));
			break;
		case 2:
			baseLine = 9000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 3000));
			base_line3_tv.setText(String.valueOf(baseLine - 6000));
			break;
		case 3:
			baseLine = 12000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 4000));
			base_line3_tv.setText(String.valueOf(baseLine - 8000));
			break;
		case 4:
			baseLine = 15000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 5000));
			base_line3_tv.setText(String.valueOf(baseLine - 10000));
			break;
		default:
			baseLine = 30000;
			base_line1_tv.setText(String.valueOf(baseLine));
			base_line2_tv.setText(String.valueOf(baseLine - 10000));
			base_line3_tv.setText(String.valueOf(baseLine - 20000));
			break;
		}
		mChart.setChartValues(baseLine, 0, progressArray, null);
	}
}
