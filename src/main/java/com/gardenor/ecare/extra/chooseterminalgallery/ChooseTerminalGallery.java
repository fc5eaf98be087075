/*
 * Arranges a highlight image and a CustomGallery of terminal images inside a relative layout,
 * sized from the window dimensions in GlobalParams. Selection changes go from the gallery to an
 * OnTerminalChangedListener, but only while the adapter holds more than one item. Clicks on the
 * gallery and taps on the highlight image both reach one item-click listener with the current
 * selection. A touch listener compares the selection at touch-down with the selection shortly
 * after release and, when an AnimationHandler is present, asks it to animate.
 * startOnClickAnimation grows and fades in a ring view, starts an intent when it finishes, and
 * uses the static MenuItem.can_start_animation flag to block overlapping runs.
 */
package com.gardenor.ecare.extra.chooseterminalgallery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardenor.ecare.resideMenu.MenuItem;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class ChooseTerminalGallery extends RelativeLayout {

	private Context mContext;

	private ImageView bg_iv;

	private CustomGallery customGallery;

	private MyGalleryAdapter mAdapter;

	private OnTerminalChangedListener listener;
	
	private AnimationHandler handler;
	
	public interface OnTerminalChangedListener{
		public void OnTerminalChanged(final int position);
	}

	public ChooseTerminalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// initView reads mContext, so the field must be set before it runs.
		initView();
	}

	private void initView() {
		// add bg image
		bg_iv = new ImageView(mContext);
		bg_iv.setBackgroundResource(R.drawable.menu_terminal_bg_pressed);

		// Sizes are fractions of the window; for example, a 1080-pixel-wide window gives a
		// highlight (int)(1080 * 0.263) = 284 pixels wide.
		LayoutParams lp = new LayoutParams(
				(int) (GlobalParams.widowWidth * 0.263f),
				(int) (GlobalParams.widowHeight * 0.211f));
		lp.topMargin = (int) (GlobalParams.widowHeight * 0.038f);
		lp.leftMargin = (int) (GlobalParams.widowWidth * 0.273f);
		addView(bg_iv, lp);

		// add gallery
		customGallery = new CustomGallery(mContext);
		// The gallery is added after the image, so it is drawn above it and receives touches first
		// where they overlap.
		lp = new LayoutParams((int) (GlobalParams.widowWidth * 0.6f),
				(int) (GlobalParams.widowHeight * 0.172f));
		lp.addRule(CENTER_HORIZONTAL);
		customGallery.setPadding((int) (GlobalParams.widowWidth * 0.013f), 0,
				0, 0);
		addView(customGallery, lp);
	}
	
	public int getSelectedItemIndex(){
		return customGallery.getSelectedItemPosition();
	}

	public void setAdapter(MyGalleryAdapter mAdapter) {
		this.mAdapter = mAdapter;
		// With zero or one item no selection listener is attached here, and an earlier one is not
		// removed; notifyDataSetChanged handles both cases.
		if(mAdapter.getCount() > 1 ){
			customGallery.setOnItemSelectedListener(mOnItemSelectedListener );
		}
		customGallery.setAdapter(mAdapter);
	}
	
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are dropped while no listener has been set.
			if(listener != null){
				listener.OnTerminalChanged(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};

	public void setOnTerminalChangedListener(
			OnTerminalChangedListener listener) {
		this.listener = listener;
		// Each call replaces the gallery's touch listener, and handler is read at event time
		// rather than captured.
		customGallery.setOnTouchListener(new OnTouchListener() {
			
			private int downTouchedPosition;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(handler != null){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The selection at touch-down is the baseline that the release check
						// compares against.
						downTouchedPosition = customGallery.getSelectedItemPosition();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Waits 100 ms after release so the gallery can update its selection
						// before the comparison; if the position is unchanged, no animation runs.
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(customGallery.getSelectedItemPosition() != downTouchedPosition){
									handler.startTerminalChangeAnimation();
								}
							}
						}, 100);
						break;

					default:
						break;
					}
				}
				// Returning false leaves the event for the gallery itself, so scrolling and item
				// clicks still work.
				return false;
			}
		});
	}

	public void choose(int choosedItem) {
		customGallery.setSelection(choosedItem);
	}

	public void setOnGalleryClickListener(final AdapterView.OnItemClickListener listener) {
		customGallery.setOnItemClickListener(listener);
		bg_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the highlight image pass a null parent, a null view and id 0, so the
				// listener must rely only on the position.
				listener.onItemClick(null, null,
						customGallery.getSelectedItemPosition(), 0);
			}
		});
	}

	/**
	 * 
	 * 数据不足两项时移除选中监听器，否则设置选中监听器
	 * 
	 * @param images
	 */
	public void notifyDataSetChanged(List<String> images) {
		// mAdapter is used directly, so setAdapter must have been called before this method.
		mAdapter.changeImages(images);
		if(mAdapter.getCount() > 1 ){
			customGallery.setOnItemSelectedListener(mOnItemSelectedListener );
		}else{
			customGallery.setOnItemSelectedListener(null );
		}
		mAdapter.notifyDataSetChanged();
	}

	private View ring;
	private Intent intent;

	public void startOnClickAnimation(View ring, Intent intent) {
		// The flag is static and shared with MenuItem; it is cleared here and set again 1 s after
		// the animation ends, so calls made in between are ignored.
		if(MenuItem.can_start_animation ){
			MenuItem.can_start_animation = false;
			this.ring = ring;
			this.intent = intent;
			// change ring size and alpha
			int mWidth = (int) (GlobalParams.widowWidth * 0.395f);
			int mHeight = (int) (GlobalParams.widowHeight * 0.115f);
			int p = 50;
			// Places a 100-pixel box centred on the target point; at width 1080 the centre x is
			// 426, so the box spans 376 to 476.
			ring.layout(mWidth - p, mHeight - p, mWidth + p, mHeight
					+ p);
			float scale = getScale(GlobalParams.widowWidth);
			ViewPropertyAnimator.animate(ring).scaleX(scale).scaleY(scale)
					.alpha(1.0f).setDuration(400)
					.setListener(animationListener).start();
		}
	}
	
	/**
	 * Matches exact widths only; for example, 720 gives 5.0, and any width not listed, such as
	 * 800, also falls back to 5.0.
	 */
	private float getScale(int widowWidth){
		float scale ;
		switch (widowWidth) {
		case 480:
			scale = 3.5f;
			break;
		case 540:
			scale = 4.0f;
			break;
		case 720:
			scale = 5.0f;
			break;
		case 1080:
			scale = 8.0f;
			break;

		default:
			scale = 5.0f;
			break;
		}
		return scale;
	}

	private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Resetting scale to 1 and alpha to 0 hides the ring but keeps it ready for the next
			// run.
			if (ring != null) {
				if (intent != null) {
					getContext().startActivity(intent);
				}
				// un-visible ring
				ViewHelper.setScaleX(ring, 1.0f);
				ViewHelper.setScaleY(ring, 1.0f);
				ViewHelper.setAlpha(ring, 0.0f);
			}
			if(animation != null){	// 去除监听器
				animation.removeAllListeners();
			}
			// Delays re-enabling by 1000 ms after the end, which throttles repeated taps.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MenuItem.can_start_animation = true;
					
				}
			}, 1000);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};
	
	public static interface AnimationHandler{
		public void startTerminalChangeAnimation();
	}

}
