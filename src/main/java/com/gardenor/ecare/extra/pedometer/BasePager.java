/*
 * Base for pages. The constructor stores the context and calls initView, so a subclass's initView
 * runs before that subclass's constructor body. getRootView returns the view initView built.
 */
package com.gardenor.ecare.extra.pedometer;

import android.content.Context;
import android.view.View;

public abstract class BasePager {
	protected Context ct;
	protected View view;
	public BasePager(Context context) {
		ct = context;
		// 初始化视图
		view = initView();
	}

	public abstract View initView();

	public View getRootView() {
		return view;
	}
	
	public String getPageTitle(){
		return "" ;
	}
	
	public void clear(){
		
	}
}
