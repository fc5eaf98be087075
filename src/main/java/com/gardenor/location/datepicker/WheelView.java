package com.gardenor.location.datepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 时间设置界面的滚轮，与 ecare.view.WheelView 相同
 */
public class WheelView extends com.gardenor.ecare.view.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
