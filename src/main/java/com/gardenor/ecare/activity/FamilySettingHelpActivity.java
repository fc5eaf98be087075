/*
 * Shows a two-page help pager for family settings, with a row of indicator dots beneath it, one
 * per page. onCreate builds one ImageView and one dot for each drawable in resIds and hands the
 * views to a PagerAdapter. It keeps the enabled dot in step with the selected page through
 * previousPointPosition.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ecare.extra.viewpager.LazyViewPager;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilySettingHelpActivity extends BaseActivity {
	private int[] resIds = new int[] { R.drawable.family_setting_help1, R.drawable.family_setting_help2 };
	private List<ImageView> images = new ArrayList<ImageView>();
	private LinearLayout point_group;
	private int previousPointPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_setting_help);
		MyViewPager pager = (MyViewPager) findViewById(R.id.viewpager);
		point_group = (LinearLayout) findViewById(R.id.point_group);

		// Dot size and spacing are given in dp and converted to pixels: each dot is 12 by 16 dp
		// with an 8 dp left margin.
		int width = DensityUtil.dip2px(this, 12f);
		int height = DensityUtil.dip2px(this, 16f);
		int margin = DensityUtil.dip2px(this, 8f);
		for (int i = 0; i < resIds.length; i++) {
			// 准备数据
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(resIds[i]);
			images.add(iv);

			// 添加点
			View point = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = margin;
			point.setLayoutParams(params);
			// The selector background draws the dot differently by enabled state, so setEnabled
			// alone marks the current page; every dot starts disabled.
			point.setBackgroundResource(R.drawable.selector_help_point_bg);
			point.setEnabled(false);
			point_group.addView(point);
		}

		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages reuse the prebuilt ImageViews and return the view itself as the page key,
			// which is why isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(images.get(position));
			}

			@Override
			public int getCount() {
				return images.size();
			}
		});

		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Disables the previous dot before enabling the new one. Moving from page 0 to
				// page 1 turns dot 0 off and dot 1 on, and previousPointPosition becomes 1.
				point_group.getChildAt(previousPointPosition).setEnabled(false);
				point_group.getChildAt(position).setEnabled(true);
				previousPointPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Marks page 0 as current at start, matching the default previousPointPosition of 0.
		point_group.getChildAt(0).setEnabled(true);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_bar_name)).setText("设置说明");
	}
}
