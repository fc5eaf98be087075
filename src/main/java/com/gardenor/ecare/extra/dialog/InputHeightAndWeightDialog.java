/*
 * Two-step picker: the user scrolls a vertical ruler to choose a height, then a horizontal ruler
 * to choose a weight, and both values go to InputOverCallBack in one call. Each ruler maps its
 * scroll offset to a value at 7 dp per unit and updates currentHeight or currentWeight and its
 * label while scrolling. The left and right buttons read their own labels to tell which step is
 * showing. The dialog is not cancelable, so only the buttons close it.
 */
package com.gardenor.ecare.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardenor.ecare.extra.view.MyHorizontalScrollView;
import com.gardenor.ecare.extra.view.MyScrollView;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;

/**
 * 设置身高、体重
 */

public class InputHeightAndWeightDialog extends Dialog {

	private View setHeight_rl;
	private View setWeight_rl;
	private InputOverCallBack callback;
	
	/**
	 * Live values, seeded from the constructor and overwritten by the scroll listeners; the ok
	 * button reports them as they stand.
	 */
	private int currentHeight;
	private int currentWeight; 
	private TextView height_number_tv;
	private MyScrollView height_sv;
	private TextView weight_number_tv;
	private TextView titleText;
	private MyHorizontalScrollView weight_hsv;
	private Button left_btn;
	private Button right_btn;
	
	/**
	 * Pixel length of one unit on either ruler, 7 dp scaled by screen density; set at the start of
	 * initDialogView, before any layout code uses it.
	 */
	private float cell;
	
	private final String cancel;
	private final String next;
	
	private final String heightStr;
	private final String weightStr;
	
	private final String ok;
	private final String previous;
	
	public InputHeightAndWeightDialog(Context context , int currentHeight , int currentWeight , InputOverCallBack callBack) {
		super(context);
		this.callback = callBack;
		this.currentHeight = currentHeight;
		this.currentWeight = currentWeight;
		// Loaded once so the touch handlers compare button text against the same strings they
		// write.
		cancel = context.getString(R.string.cancel);
		next = context.getString(R.string.next);
		
		heightStr = context.getString(R.string.height);
		weightStr = context.getString(R.string.weight);
		
		ok = context.getString(R.string.ok);
		previous = context.getString(R.string.previous);
	}

	/**
	 * 对话框内容设置
	 */
	private void initDialogView() {
		
		cell = transfer(7.0f);
		titleText = (TextView) findViewById(R.id.titleText);
		setHeight_rl = findViewById(R.id.setHeight_rl);
		setWeight_rl = findViewById(R.id.setWeight_rl);
		initHeightLayout();
		left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// On the height step the label is cancel, which closes the dialog; any other
					// label means previous on the weight step, which returns to height.
					if(cancel.equals(left_btn.getText().toString())){
						dismiss();
					}else{
						setWeight_rl.setVisibility(View.INVISIBLE);
						setHeight_rl.setVisibility(View.VISIBLE);
						left_btn.setText(cancel);
						right_btn.setText(next);
						
						titleText.setText(heightStr);
					}
				}
				return false;
			}
		});
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// On the height step the label is next, which moves to weight; any other label
					// means ok on the weight step, which reports both values and dismisses.
					if(next.equals(right_btn.getText().toString())){
						setHeight_rl.setVisibility(View.INVISIBLE);
						setWeight_rl.setVisibility(View.VISIBLE);
						initWeightLayout();
						left_btn.setText(previous);
						right_btn.setText(ok);
						
						titleText.setText(weightStr);
					}else {
						callback.intputOver(currentHeight, currentWeight);
						dismiss();
					}
				}
				return false;
			}
		});
	}

	private void initHeightLayout() {
		height_number_tv = (TextView) findViewById(R.id.height_number_tv);
		height_number_tv.setText(String.valueOf(currentHeight));
		View height_iv = findViewById(R.id.height_iv);
		// Vertical padding is 51 dp less five units; at density 2 this is 102 - (int)(70 + 0.5) =
		// 32 px on each side.
		int heightIvPadding = DensityUtil.dip2px(getContext(),51.0f) - (int)(cell * 5 + 0.5f);
		height_iv.setPadding(0, heightIvPadding, 0, heightIvPadding);
		height_sv = (MyScrollView) findViewById(R.id.height_sv);
		// Posting runs the initial scroll later on the UI thread, once layout has had a chance to
		// run.
		height_sv.post(new Runnable() {
			public void run() {
				// The offset is the distance below 200: at density 2, cell is 14, and a height of
				// 170 gives y = 14 * 30 = 420.
				height_sv.scrollTo(0 , (int)(cell * (200 - currentHeight) + 0.5f));
				height_sv.setScrollChangedListener(new MyScrollView.ScrollViewListener() {

					@Override
					public void onScrollChanged(MyScrollView scrollView,
							int x, int y, int oldx, int oldy) {
						if (y != oldy) {
							currentHeight = convertToHeight(y);
							height_number_tv.setText(String.valueOf(currentHeight));
						}
					}
				});
			}
		});
	}

	private void initWeightLayout() {
		// Builds the weight ruler only once, so returning to the weight step does not scroll it
		// back to its starting position.
		if(weight_number_tv == null){
			weight_number_tv = (TextView) findViewById(R.id.weight_number_tv);
			weight_number_tv.setText(String.valueOf(currentWeight));
			
			View weight_iv = findViewById(R.id.weight_iv);
			// Horizontal padding on each side is half the window width less 46 dp.
			int weightIvPadding = GlobalParams.widowWidth / 2 - DensityUtil.dip2px(getContext(),46.0f);
			weight_iv.setPadding(weightIvPadding, 0, weightIvPadding, 0);
			
			weight_hsv = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
			weight_hsv.post(new Runnable() {
				
				@Override
				public void run() {
					// The offset counts units above 5: with cell 14, a weight of 60 gives x = 14 *
					// 55 = 770.
					weight_hsv.scrollTo((int)((cell * (currentWeight - 5) + 0.5f)) , 0);
					weight_hsv.setScrollChangedListener(new MyHorizontalScrollView.ScrollViewListener() {

						@Override
						public void onScrollChanged(MyHorizontalScrollView scrollView,
								int x, int y, int oldx, int oldy) {
							if (x != oldx) {
								currentWeight = convertToWeight(x);
								weight_number_tv.setText(String.valueOf(currentWeight));
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input_height_weight);
		setDialogAttributes();
		initDialogView();
	}

	/**
	 * 设置对话框的位置、宽高
	 */
	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		// Neither the back key nor an outside touch closes the dialog; only the buttons do.
		setCancelable(false);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = GlobalParams.dialogWidth;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private float transfer(float dipValue){
		float scale = getContext().getResources().getDisplayMetrics().density;
		return dipValue * scale;
	}
	
	private int convertToHeight(int y){
		// Reverses the height scroll, rounded to the nearest unit: y = 420 with cell 14 gives 200
		// - (int)(30.5) = 170.
		return 200 - (int)(y / cell + 0.5f);
	}
	
	private int convertToWeight(int x){
		// Reverses the weight scroll: x = 770 with cell 14 gives (int)(55.5) + 5 = 60.
		return (int)(x / cell + 0.5f) + 5;
	}
	
	public interface InputOverCallBack{
		void intputOver(int height , int weight);
	}
}
