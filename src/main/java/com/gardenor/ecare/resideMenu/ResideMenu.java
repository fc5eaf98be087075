package com.gardenor.ecare.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

/**
 * 侧滑菜单：盖在页面内容上的一层，左边是菜单面板（residemenu_layout），右边点一下即关闭。
 * The host activity hands every touch to dispatchTouchEvent; it goes on to the window, so the
 * page and the open menu get it as usual.
 */
public class ResideMenu extends FrameLayout {

	private Activity activity;
	private OnMenuListener menuListener;
	private boolean inWindowDispatch;

	public interface OnMenuListener {
		public void openMenu();

		public void closeMenu();
	}

	public ResideMenu(Context context) {
		super(context);
		View menu = LayoutInflater.from(context).inflate(R.layout.residemenu_layout, this, false);
		// The panel's contents are laid out for 80% of the window width.
		View panel = menu.findViewById(R.id.residemenu_panel);
		panel.setLayoutParams(new LinearLayout.LayoutParams((int) (GlobalParams.widowWidth * 0.8f),
				ViewGroup.LayoutParams.MATCH_PARENT));
		menu.findViewById(R.id.residemenu_shadow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		addView(menu);
		setVisibility(View.GONE);
	}

	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * The menu opens only from the title button; there is no swipe to disable.
	 */
	public void setSwipeDirectionDisable(int direction) {
	}

	/**
	 * The page is not scaled behind this menu.
	 */
	public void setScaleValue(float scaleValue) {
	}

	/**
	 * With no swipe, no view needs to be kept out of one.
	 */
	public void addIgnoredView(View v) {
	}

	public void openMenu(int direction) {
		setVisibility(View.VISIBLE);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	public void closeMenu() {
		setVisibility(View.GONE);
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A call from the activity is sent through the window, which brings it back here (with
		// this view's coordinates) when the menu is open.
		if (activity != null && !inWindowDispatch) {
			inWindowDispatch = true;
			try {
				return activity.getWindow().superDispatchTouchEvent(ev);
			} finally {
				inWindowDispatch = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
