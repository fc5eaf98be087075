/*
 * Plays pop-in and pop-out effects on a View with the view-animation framework, and rotations with
 * a property animator. The show and hide sets use the same pivots: they scale from the view's
 * centre and rotate about its bottom-centre. The zero-length rotation snaps the view straight to
 * rotateOffset. Both sets keep their end state because fillAfter is set.
 */
package com.gardenor.location.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils
{
	public static void popShowAnimation(final View v, float rotateOriginal, float rotateOffset)
	{
		ScaleAnimation sa = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(400);
		// 缩放并旋转
		RotateAnimation ra = new RotateAnimation(rotateOriginal, rotateOffset, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		ra.setDuration(0);
		// 渐变
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(1000);

		// With shareInterpolator true, the overshoot drives all three children, so the scale
		// briefly passes 1.0 before it settles.
		AnimationSet as = new AnimationSet(true);
		as.setInterpolator(new OvershootInterpolator());
		as.setFillAfter(true);
		as.addAnimation(sa);
		as.addAnimation(aa);
		as.addAnimation(ra);

		v.startAnimation(as);
	}

	public static void popHideAnimation(final View v, float rotateOriginal, float rotateOffset)
	{
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		// 缩放并旋转
		RotateAnimation ra = new RotateAnimation(rotateOriginal, rotateOffset, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		ra.setDuration(0);

		AnimationSet as = new AnimationSet(true);
		as.setInterpolator(new AccelerateInterpolator());
		as.setFillAfter(true);
		// The hide waits 400 ms, the length of the show's scale, and then shrinks over 300 ms.
		as.setStartOffset(400);
		as.addAnimation(sa);
		as.addAnimation(ra);
		as.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Clearing the animation drops the filled-after scale of 0, so INVISIBLE alone
				// keeps the view hidden.
				v.clearAnimation();
				v.setVisibility(View.INVISIBLE);
			}
		});

		v.startAnimation(as);
	}

	public static void rotateAnimation(View v, float from, float to, long duration)
	{
		// Animates the real rotation property through nineoldandroids, not a drawing-only
		// transform like the sets above.
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", from, to);
		anim.setDuration(duration).start();
	}
}
