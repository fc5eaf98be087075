/*
 * Shows a boy and a girl image, each with a description. Tapping one sets the result code (2 for
 * the girl image, 1 for the boy image) and instantly fades the other image and both descriptions
 * to zero alpha. It then slides the chosen image with a 400 ms accelerating translation and
 * finishes the activity when that animation ends. The interruptTouchEvent flag is cleared when the
 * animation starts, so later taps and the back key are ignored until the screen closes.
 */
package com.gardenor.ecare.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SetGenderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Cleared in onAnimationStart and never set back to true here, so once a selection animation
	 * starts, every later click and back press is ignored.
	 */
	private boolean interruptTouchEvent=true;
    private View gender_boy_iv,gender_girl_iv,setgender_boy_desc_ll,setgender_girl_desc_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setgender);
		initView();
	}
	
	
	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name=(TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.gender));
	
		gender_girl_iv=findViewById(R.id.gender_girl_iv);
		gender_girl_iv.setOnClickListener(this);
		gender_boy_iv=findViewById(R.id.gender_boy_iv);
		gender_boy_iv.setOnClickListener(this);

		setgender_boy_desc_ll=findViewById(R.id.setgender_boy_desc_ll);
		setgender_girl_desc_ll=findViewById(R.id.setgender_girl_desc_ll);
		
	
	}



	@Override
	public void onClick(View v) {
		if(interruptTouchEvent) {//解决动画进行时，快速点击事件bug。
			switch (v.getId()) {
			
			case R.id.gender_girl_iv://点击女孩
				// The result code is set before the animation starts, so it is already in place
				// when onAnimationEnd calls finish.
				setResult(2);
				ViewHelper.setAlpha(gender_boy_iv, 0);
				ViewHelper.setAlpha(setgender_boy_desc_ll, 0);
				ViewHelper.setAlpha(setgender_girl_desc_ll, 0);
				doScaleAnimation(gender_girl_iv);	
				break;
			case R.id.gender_boy_iv://点击男孩
				setResult(1);
				ViewHelper.setAlpha(gender_girl_iv, 0);
				ViewHelper.setAlpha(setgender_boy_desc_ll, 0);
				ViewHelper.setAlpha(setgender_girl_desc_ll, 0);
				doScaleAnimation(gender_boy_iv);
				break;
			case R.id.title_bar_left_iv:
				finish();
				break;
			default:
				break;
			}
		}
		
		
	}
	/*
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back-down is consumed (returns true) whether or not it finished the activity, so during
		// the animation the base class never sees it.
		if(keyCode== KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			if(interruptTouchEvent){
				finish();
			}
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 将选中的性别图片平移到左上方，动画开始后屏蔽点击，动画结束后关闭界面
	 */
	private void doScaleAnimation(View v){
		// Precondition: the view must sit in a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// Translation is relative to the laid-out position. For example, with widowWidth 1080 and
		// dip2px returning 243, X = 243 - 540 = -297, so the image moves left.
		float X=DensityUtil.dip2px(this, 81)-GlobalParams.widowWidth/2;
  		// Subtracting the top margin cancels the layout offset. For example, 174 - 400 = -226
  		// moves the image up.
  		float Y=DensityUtil.dip2px(this, 58)-layoutParams.topMargin;
		
	   ViewPropertyAnimator.animate(v).translationX(X).translationY(Y).setDuration(400).setInterpolator(new AccelerateInterpolator())
	   .setListener(new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator arg0) {
			interruptTouchEvent=false;
		}
		
		@Override
		public void onAnimationRepeat(Animator arg0) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator arg0) {
			// Only a completed animation closes the screen; onAnimationCancel does nothing.
			finish();
			
		}
		
		@Override
		public void onAnimationCancel(Animator arg0) {
			
		
		}
	}).start();
	}
}
