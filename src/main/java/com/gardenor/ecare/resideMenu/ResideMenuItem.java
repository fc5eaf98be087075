package com.gardenor.ecare.resideMenu;

import android.content.Context;
import android.widget.LinearLayout;

public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context) {
		super(context);
	}

}
