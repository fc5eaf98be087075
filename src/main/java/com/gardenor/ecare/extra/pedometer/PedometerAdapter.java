package com.gardenor.ecare.extra.pedometer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 计步界面的页面适配器，每页是一个BasePager的根视图
 */
public class PedometerAdapter extends PagerAdapter {

	private ArrayList<BasePager> pages;

	public PedometerAdapter(ArrayList<BasePager> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position).getRootView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pages.get(position).getRootView();
		container.addView(view);
		return view;
	}
}
