package com.gardenor.location.datepicker;

/**
 * 时间设置界面的数字滚轮适配器，与 ecare.adapter.NumericWheelAdapter 相同
 */
public class NumericWheelAdapter extends com.gardenor.ecare.adapter.NumericWheelAdapter {

	public NumericWheelAdapter(int min, int max) {
		super(min, max);
	}
}
