/*
 * Runs a first-use guide of four full-screen images in a pager, with one indicator dot per image.
 * The finish button appears only on the last page, along with the agreement row unless
 * GlobalParams.channel is one of three names. Finishing needs the agreement box checked; it then
 * stores "showguide" as false in SPUtils and opens LoginActivity. The underlined agreement text
 * opens an HTML file from the app assets in a centered popup.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.ecare.extra.viewpager.LazyViewPager;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private int[] resIds = new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
    private List<ImageView> images = new ArrayList<ImageView>();
    private View guide_over_btn;
    private LinearLayout guide_point_group;
    private View agreement_ll;
    private CheckBox agreement_cb;
    private int previousPointPosition;
    private boolean showProtocol;
    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_guide);
	MyViewPager viewPager = (MyViewPager) findViewById(R.id.viewpager);
	guide_over_btn = findViewById(R.id.guide_over_btn);
	guide_over_btn.setOnClickListener(this);
	guide_point_group = (LinearLayout) findViewById(R.id.guide_point_group);
	agreement_ll = findViewById(R.id.agreement_ll);
	agreement_cb = (CheckBox) findViewById(R.id.agreement_cb);
	// showProtocol is true for every channel except these three. For those three, the agreement
	// text gets no click listener and onPageSelected never shows the agreement row.
	if (!"中性".equals(GlobalParams.channel) && !"中性长连接-在哪儿".equals(GlobalParams.channel) && !"富士康-Wcare".equals(GlobalParams.channel)) {
	    showProtocol = true;
	    // 设置使用协议
	    TextView agreement_tv = (TextView) findViewById(R.id.agreement_tv);
	    agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    agreement_tv.setOnClickListener(this);
	}

	// Dots are 12 by 16 dp with an 8 dp left margin, converted to pixels.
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
	    point.setBackgroundResource(R.drawable.selector_guide_point_bg);
	    point.setEnabled(false);
	    guide_point_group.addView(point);
	}

	viewPager.setAdapter(new PagerAdapter() {
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
		return view == object;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
		container.addView(images.get(position));
		return images.get(position);
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(images.get((position)));
	    }

	    @Override
	    public int getCount() {
		return images.size();
	    }
	});

	viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageSelected(int position) {
		// With four images the last index is 3. Reaching it shows the finish controls, and any
		// earlier page hides them again if they are showing.
		if (position == images.size() - 1) {
		    guide_over_btn.setVisibility(View.VISIBLE);
		    if (showProtocol) {
			agreement_ll.setVisibility(View.VISIBLE);
		    }
		} else {
		    if (guide_over_btn.getVisibility() == View.VISIBLE) {
			guide_over_btn.setVisibility(View.GONE);
		    }
		    if (agreement_ll.getVisibility() == View.VISIBLE) {
			agreement_ll.setVisibility(View.GONE);
		    }
		}
		// Moves the enabled dot: the old one goes off and the new one on, then the new position is
		// remembered for the next change.
		guide_point_group.getChildAt(previousPointPosition).setEnabled(false);
		guide_point_group.getChildAt(position).setEnabled(true);
		previousPointPosition = position;
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }
	});
	// Page 0 starts as the current dot, matching the default previousPointPosition of 0.
	guide_point_group.getChildAt(0).setEnabled(true);
	// root anchors the agreement popup and is looked up here, before any click can call
	// showAgreement.
	root = (FrameLayout) findViewById(R.id.root);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.guide_over_btn:
	    // The box must be ticked before leaving; otherwise a toast appears and the guide stays
	    // open.
	    if (!agreement_cb.isChecked()) {
		PromptManager.toast(getApplicationContext(), getString(R.string.choose_agreement));
		return;
	    }
	    // Clears the showguide flag, then replaces this screen with LoginActivity.
	    SPUtils.saveBoolean(getApplicationContext(), "showguide", false);
	    Intent intent = new Intent(this, LoginActivity.class);
	    startActivity(intent);
	    finish();
	    break;
	case R.id.agreement_tv:
	    showAgreement();
	    break;
	}

    }

    private void showAgreement() {
	View contentView = getLayoutInflater().inflate(R.layout.popwindow_agreement, null);
	WebView agreement_webview = (WebView) contentView.findViewById(R.id.agreement_webview);
	agreement_webview.loadUrl("file:///android_asset/agreement2.html");
	// The popup is focusable, and the empty ColorDrawable background lets a touch outside it or
	// the back key dismiss it on older Android releases that need a background for that.
	PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	mPopupWindow.setBackgroundDrawable(new ColorDrawable());
	mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }
}
