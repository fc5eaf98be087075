/*
 * RelativeLayout subclass that can be inflated from XML, passing its Context and AttributeSet to
 * the superclass before calling initView.
 */
package com.gardenor.ecare.resideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SettingLittleMenuItem extends RelativeLayout {
	public SettingLittleMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
	}

}
