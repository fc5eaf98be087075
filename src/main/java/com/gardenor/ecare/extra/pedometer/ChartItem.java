/*
 * One vertical bar of a chart: a bottom-aligned column with an optional label on top and a bar
 * whose height is set from progress and max. In two-level mode the bar is a container holding an
 * inner bar, and setProgress picks the matching height routine. onSizeChanged reapplies progress
 * once the real height is known.
 */
package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.icare.old.R;

public class ChartItem extends LinearLayout {
	/**
	 * 用于显示数据
	 */
	private TextView desc;
	/**
	 * 进度条
	 */
	private View progressView;

	private View secondProgressView ;
	
	/**
	 * 最大值，用于计算进度条位置
	 */
	private int max;

	/**
	 * 进度值
	 */
	private int progress;

	/**
	 * 描述文本的高
	 */
	private float descHeight;

	/**
	 * The label is added only when descHeight is positive, and the bar gets half of barPadding as
	 * each of its left and right margins.
	 */
	public ChartItem(Context context, float barPadding, float descHeight,boolean isSecondProgress) {
		super(context);
		// 设置竖直
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.BOTTOM);

		setFocusable(true);
		setClickable(true);
		this.descHeight = descHeight;
		
		// 添加描述
		if (descHeight > 0) {
			desc = new TextView(context);
			desc.setTextSize(10);
			desc.setGravity(Gravity.CENTER_HORIZONTAL);
			desc.setMaxLines(1);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) descHeight);
			addView(desc, llp);
		}
		
		// In two-level mode, progressView is the outer container and secondProgressView is the
		// inner bar, fixed to the selector_chart_progress3 background. Otherwise
		// secondProgressView stays null, which setProgress uses to choose the routine.
		if(isSecondProgress){
			LinearLayout secondProgress = new LinearLayout(context) ;
			secondProgress.setOrientation(LinearLayout.VERTICAL);
			secondProgress.setGravity(Gravity.BOTTOM);
			
			
			secondProgressView = new View(context) ;
			secondProgressView.setBackgroundResource(R.drawable.selector_chart_progress3);
			secondProgress.addView(secondProgressView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			progressView = secondProgress ;
		}else{
			progressView = new View(context) ;
		}
		// 设置进度条
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.leftMargin = llp.rightMargin = (int) (barPadding / 2);
		addView(progressView, llp);
		
	}

	// 设置最大值
	public void setMax(int max) {
		// Negative values become 0. A max of 0 clamps every progress to 0 and keeps every bar at
		// height 0.
		this.max = max < 0 ? 0 : max;
	}

	/**
	 * Bar height is progress/max of the space below the description. For example, 3000/6000 with
	 * height 300 and descHeight 20 gives 140. Before layout getHeight() is 0, so the bar is 0 until
	 * onSizeChanged recomputes it.
	 */
	private void refreshProgress() {
		int height = 0;
		if (max != 0 && progress != 0) {
			height = (int) (((float) progress / (float) max) * (getHeight() - descHeight));
		}
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) progressView
				.getLayoutParams();
		llp.height = height;
		progressView.setLayoutParams(llp);
	}
	
	/**
	 * Below 10000, the outer bar stands at the 10000 level and the inner bar fills progress/10000
	 * of it. For example, max 15000, progress 6000, height 300 and descHeight 0 give an outer bar
	 * of 200 and an inner bar of 120. At 10000 or more, the outer bar is progress/max high and the
	 * inner bar is 0.
	 */
	private void refreshProgress2() {
		int height = 0;
		int height2 = 0 ;
		if (max != 0 && progress != 0) {
			if(progress < 10000){
				height = (int) (((float) 10000 / (float) max) * (getHeight() - descHeight));
				height2 = (int) ((float)progress/10000 *height);
			}else{
				height = (int) (((float) progress / (float) max) * (getHeight() - descHeight));
			}
		}
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) progressView
				.getLayoutParams();
		llp.height = height;
		progressView.setLayoutParams(llp);
		
		LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) secondProgressView
				.getLayoutParams();
		llp2.height = height2;
		secondProgressView.setLayoutParams(llp2);
	}

	// 尺寸确定后按已有进度重算高度（布局前设的进度高度为0）
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(progress);
			}
		});
	}

	// 更新进度条的进度
	public void setProgress(int progress) {
		// Clamps progress into 0..max, so setMax must come first. For example, with max 6000, 7000
		// becomes 6000 and -5 becomes 0.
		progress = progress < 0 ? 0 : progress;
		this.progress = progress > max ? max : progress;
		if(secondProgressView != null){
			refreshProgress2() ;
		}else{
			refreshProgress();
		}
	}

	// 设置进度条背景
	public void setProgressBackground(int resId) {
		// In two-level mode this colours the outer container, and the inner bar keeps its own
		// background.
		progressView.setBackgroundResource(resId);
	}

	public int getProgress() {
		return progress;
	}

	// 设置描述
	public void setDesc(String desc) {
		if (this.desc != null) {
			this.desc.setText(desc);
		}
	}

	// 设置描述颜色
	public void setDescColor(int colorId) {
		if (desc != null) {
			desc.setTextColor(getResources().getColorStateList(colorId));
		}
	}
}
