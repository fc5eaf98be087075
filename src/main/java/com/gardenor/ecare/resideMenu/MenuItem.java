/*
 * Abstract vertical tile: a fixed-ratio background area above a white title. Subclasses fill the
 * area and give the title through two hooks that the constructor calls. A click calls
 * startOnClickAnimation, which grows and fades in a separate ring view over the tile for 400 ms.
 * When that ends, the listener opens the stored Intent and hides the ring.
 */
package com.gardenor.ecare.resideMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public abstract class MenuItem extends LinearLayout {
	/**
	 * Static, so it is shared by every tile: once any tile starts its ring animation, clicks on
	 * all tiles are ignored until one second after it ends.
	 */
	public static boolean can_start_animation = true;
	private RelativeLayout animate_rl;
	private TextView title_tv;
	private View ring;
	private Intent intent;

	/**
	 * Resets the ring to scale 1 and alpha 0 after launching, so the next run starts from a hidden
	 * square. Listeners are removed because a new setListener call attaches this object on each
	 * click.
	 */
	private Animator.AnimatorListener listener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (ring != null) {
				if (intent != null) {
					getContext().startActivity(intent);
				}
				ViewHelper.setScaleX(ring, 1);
				ViewHelper.setScaleY(ring, 1);
				ViewHelper.setAlpha(ring, 0);
			}
			if (animation != null) {
				animation.removeAllListeners();
			}
			postDelayed(new Runnable() {

				@Override
				public void run() {
					can_start_animation = true;
				}
			}, 1000);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

	public MenuItem(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Called from the constructor, so getTitle and initAnimateView run before subclass
	 * constructors; their overrides must not rely on state set there. The area is 32% of the
	 * window width at a 341:250 ratio, e.g. 720 gives w = 230 and h = 230*250/341 = 168.
	 */
	private void initView(final Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		int w = (int) (GlobalParams.widowWidth * 0.32f);
		int h = w * 250 / 341;
		LayoutParams lp_rl = new LayoutParams(w, h);
		animate_rl = new RelativeLayout(context);
		animate_rl.setBackgroundResource(R.drawable.selector_menu_item_bg);
		initAnimateView(animate_rl);
		addView(animate_rl, lp_rl);

		// 添加文字
		LayoutParams lp_tv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_tv.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv = new TextView(context);
		title_tv.setTextColor(Color.WHITE);
		title_tv.setTextSize(16);
		title_tv.setText(getTitle());
		addView(title_tv, lp_tv);
	}

	public void startOnClickAnimation(View ring, Intent intent) {
		if (can_start_animation) {
			can_start_animation = false;
			this.ring = ring;// 发散动画
			this.intent = intent;
			// The cast needs the tile to sit in a RelativeLayout, and its margins are used as its
			// position.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

			// Centres a 100 by 100 ring on the animated area, e.g. leftMargin 20 and width 230
			// give left = 20 + 115 - 50 = 85, spanning 85 to 185.
			int left = lp.leftMargin + animate_rl.getWidth() / 2 - 50;
			int top = lp.topMargin + animate_rl.getHeight() / 2 - 50;
			ring.layout(left, top, left + 100, top + 100);
			float scale = getScale(GlobalParams.widowWidth);//600-5f,480-3.5f
			ViewPropertyAnimator.animate(ring).scaleX(scale).scaleY(scale).alpha(1).setDuration(400)
					.setInterpolator(new AccelerateDecelerateInterpolator()).setListener(listener).start();

		}
	}

	/**
	 * Exact match only: 480 gives 3.5, 540 gives 4, 1080 gives 8; 720 and every other width, such
	 * as 800, give 5.
	 */
	private float getScale(int widowWidth) {
		float scale = 5f;
		switch (widowWidth) {
		case 480:
			scale = 3.5f;
			break;
		case 540:
			scale = 4f;
			break;
		case 720:
			scale = 5f;
			break;
		case 1080:
			scale = 8f;
			break;
		default:
			scale = 5f;
			break;
		}
		return scale;
	}

	public abstract String getTitle();

	public abstract void initAnimateView(RelativeLayout animate_rl);
}
