/*
 * Menu tile built on MenuItem: its title is the msg_center string with a trailing "＞", and its
 * picture is custody_menu_icon in a square centred in the animated area.
 */
package com.gardenor.ecare.resideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

public class CustodyMenuItem extends MenuItem {
	private ImageView icon_iv;

	public CustodyMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.msg_center) + "＞";
	}

	@Override
	public void initAnimateView(RelativeLayout animate_rl) {
		// Icon side is 17% of the stored window width, e.g. 720 gives (int) 122.4 = 122 pixels;
		// this runs inside MenuItem's constructor.
		int s = (int) (GlobalParams.widowWidth * 0.17f);
		RelativeLayout.LayoutParams lp_icon = new RelativeLayout.LayoutParams(s, s);
		lp_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon_iv = new ImageView(getContext());
		icon_iv.setBackgroundResource(R.drawable.custody_menu_icon);
		animate_rl.addView(icon_iv, lp_icon);
	}
}
