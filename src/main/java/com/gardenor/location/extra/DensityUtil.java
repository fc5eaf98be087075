package com.gardenor.location.extra;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按屏幕宽度（像素）得到滚轮的字号（像素）
	 */
	public static int adjustFontSize() {
		return GlobalParams.widowWidth / 18;
	}
}
