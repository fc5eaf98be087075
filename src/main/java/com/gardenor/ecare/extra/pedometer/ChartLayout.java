/*
 * A horizontal row of ChartItem bars, created from the layout's chartItemCount and secondProgress
 * values and styled by indexed attributes. setChartValues sets each bar's max, progress,
 * background, label colour and label, choosing one of two looks by comparing each value with a
 * base. dispatchTouchEvent tracks which bar a finger is over and reports it to an optional
 * listener.
 */
package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.gardenor.icare.old.R;

public class ChartLayout extends LinearLayout {
	/**
	 * 上一个选中的item
	 */
	private ChartItem preSelectedItem;

	/**
	 * 不低于基本值时的背景图像
	 */
	private int progressBackground1;
	/**
	 * 低于基本值时的背景图像
	 */
	private int progressBackground2;
	/**
	 * item的背景图像
	 */
	private int itemBg;
	/**
	 * 不低于基本值时描述文本颜色
	 */
	private int descColor1;
	/**
	 * 低于基本值时描述文本颜色
	 */
	private int descColor2;

	public ChartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		String ns = "http://schemas.android.com/apk/res-auto";
		// The count and the two-level flag are read from the res-auto namespace. With no count, or
		// a count of 0, no bars are made and setChartValues changes nothing.
		int chartItemCount = attrs.getAttributeIntValue(ns, "chartItemCount", 0);
		boolean secondProgress = attrs.getAttributeBooleanValue(ns, "secondProgress", false);
		
		// 如果设置了chartItemCount再初始化
		if(chartItemCount > 0){ 
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ChartLayout); 
	
			float barPadding = a.getDimension(2, 20f); // 进度条左右padding
			float descHeight = a.getDimension(3, 0f); // 描述文本的高度
			progressBackground1 = a.getResourceId(4, R.drawable.selector_chart_progress1);
			progressBackground2 = a.getResourceId(5, R.drawable.selector_chart_progress1);
			// -1 marks an unset item background or label colour, which initItem and setChartValues
			// then skip.
			itemBg  = a.getResourceId(8, -1);
			descColor1 = a.getResourceId(6, -1);
			descColor2 = a.getResourceId(7, -1);
	
			setOrientation(LinearLayout.HORIZONTAL);
			initItem(context, chartItemCount, barPadding, descHeight,secondProgress);
	
			a.recycle(); 
		}
		System.out.print("itemchout:"+chartItemCount) ;
	}

	
	private void initItem(Context context, int chartItemCount, float barPadding, float descHeight, boolean secondProgress) {
		
		// Width 0 with weight 1 splits the row equally, and all bars share this one LayoutParams
		// object.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1);
		
		
		for(int i =0 ; i< chartItemCount ;i++){
			ChartItem item = new ChartItem (context, barPadding, descHeight,secondProgress) ;
			if(itemBg != -1)
				item.setBackgroundResource(itemBg);
			addView(item, llp) ;
		}
	}

	/**
	 * 设置chart的值 
	 * @param max 最大值
	 * @param base 高于/低于基本值
	 * @param progress 进度
	 * @param desc 描述文本
	 */
	public void setChartValues(int max, int base, int[] progress, String[] desc) {
		// Updates only the first min(children, array length) bars; for example, 7 bars and 8
		// values update 7. setMax comes before setProgress because setProgress clamps to max.
		// Values below base get the second background and label colour.
		int temp ;
		if(getChildCount()>progress.length){
			temp = progress.length; 
		}else{
			temp = getChildCount() ;
		}
		for (int i = 0; i < temp; i++) {
			ChartItem item = (ChartItem) getChildAt(i) ;
			item.setMax(max);
			item.setProgress(progress[i]);
			// 设置高于/低于基本值的背景
			if (progress[i] < base) {
				item.setProgressBackground(progressBackground2);
				if(descColor2 != -1)
					item.setDescColor(descColor2);
				
			} else {
				item.setProgressBackground(progressBackground1);
				if(descColor1 != -1)
					item.setDescColor(descColor1);
			}
			
			// 设置描述文本
			if (desc != null && desc.length > i) {
				item.setDesc(desc[i]);
			}
		}

	}
	
	/**
	 * ACTION_DOWN asks the view three parents up to stop intercepting, which needs at least three
	 * ancestors, then falls through into the MOVE handling so a press also selects. Bars with
	 * progress 0 are skipped. The first bar whose visible rect holds the raw touch point is
	 * selected and reported with its index.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//禁止该控件的父控件拦截触摸事件
			getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true) ;
			
		case MotionEvent.ACTION_MOVE:
			Rect rect = new Rect() ;
			for(int i = 0 ; i < getChildCount(); i++){
				ChartItem item = (ChartItem) getChildAt(i) ;
				//点击没有数据的item时不做反应
				if(item.getProgress() == 0){ 
					continue;
				} 
				item.getGlobalVisibleRect(rect) ;
				if(rect.contains((int)event.getRawX(), (int)event.getRawY())){
					if(preSelectedItem != null){
						preSelectedItem.setSelected(false);
					}
					item.setSelected(true) ;
					preSelectedItem = item ;
					
					if(listener != null){
						listener.onTouch(item, i) ;
					}
					break ;
				}
			}
			break ;
		// Release or cancel clears the selection and reports null and -1, but only if a bar was
		// selected.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(preSelectedItem != null){
				preSelectedItem.setSelected(false);
				preSelectedItem = null;
				
				if(listener != null){
					listener.onTouch(null, -1) ;
				}
			}
			break ;
		}
		return super.dispatchTouchEvent(event) ;
	}
	
	private OnTouchChartItemListener listener;
	/**
	 * position is the bar's child index, or -1 with a null item when the touch ends.
	 */
	public interface OnTouchChartItemListener{
		void onTouch(ChartItem item,int position) ;
	}
	public void setOnTouchChartItemListener(OnTouchChartItemListener listener){
		this.listener = listener ;
	}
}
