/*
 * LinearLayout subclass whose only constructor is protected and passes a null Context upward.
 */
package com.gardenor.ecare.resideMenu;

import android.widget.LinearLayout;

public class ResideMenuItem extends LinearLayout {
	protected ResideMenuItem() {
		super(null);
	}

}
