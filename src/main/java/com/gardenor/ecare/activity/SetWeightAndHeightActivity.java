/*
 * Collects a child's profile in four steps kept in the step field: 0 gender choice, 1 weight ruler
 * (horizontal scroll), 2 height ruler (vertical scroll), 3 nickname and phone inputs. Pre/next
 * clicks go through the 500 ms canClick debounce and then through initViewByStep. That method runs
 * hide for the old step and then show for the new one, fading panels and moving kid_iv. Scroll
 * listeners turn ruler offsets into weight and height in userinfo and echo them in the shared
 * number panel. A layout listener reacts to the soft keyboard. inputOver validates the inputs and
 * returns userinfo with RESULT_OK.
 */
package com.gardenor.ecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ecare.extra.register.UserInfo;
import com.gardenor.ecare.extra.view.MyHorizontalScrollView;
import com.gardenor.ecare.extra.view.MyScrollView;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.PromptManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SetWeightAndHeightActivity extends BaseActivity implements View.OnClickListener {
    private MyScrollView height_sv; 
	private MyHorizontalScrollView weight_hsv; 
	/**
	 * The 0 pair is where kid_iv jumps when a gender is picked; targetY0 depends on the gender.
	 * The 1 pair is its position for step 1, and the 2 pair is its position for step 2.
	 */
	private float targetX1,targetY1,targetX2,targetY2,targetX0,targetY0;
	/**
	 * One ruler unit in pixels (7 dp). Both convert methods divide a scroll offset by it.
	 */
	private float cell;//每一个刻度对应的像素值
	/**
	 * Ranges over 0 to 3. The next button saves at 3 instead of advancing, and gender clicks act
	 * only at 0.
	 */
	private int step;//当前保存信息的步骤
	private UserInfo userinfo;//保存用户信息
	private Button pre_btn,next_btn ;//前一步和后一步按钮
	private View gender_girl_iv,gender_boy_iv,setGender_ll,setting_number_ll,setWeight_rl,setHeight_rl,input_rl;//性别选择区域，数字选择显示区域
	private TextView setting_number_tv1,setting_number_tv2;//数字选择控件
	private ImageView kid_iv;
	private boolean isShowSoftInput;
	private EditText nick_name_et,phone_number_et;
    private View root_view,title_save_btn;
    /**
     * Starts at 0, so the first click always passes canClick.
     */
    private long lastClickTimeMillis;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setweightandheight);

		// Must be computed before initView, which uses cell for the ruler padding and the initial
		// scroll offsets.
		cell=transfer(7);//7=>dp
		initView();
		initData();
		
		
			
		
		
	}


	private void initData() {
		String imei=getIntent().getStringExtra("imei");
		userinfo=new UserInfo();
		userinfo.imei=imei;//先获取imei号，再获取userinfo实例
		// These match the initial scrolls in initView: 35 cells gives 35 + 5 = 40 kg, and 60 cells
		// gives 200 - 60 = 140 cm.
		userinfo.height=140;//赋予初始身高
		userinfo.weight=40;//赋予初始体重

		targetX1=GlobalParams.widowWidth/2-DensityUtil.dip2px(this, 56);
		targetY1=DensityUtil.dip2px(this, 70);
		
		targetX2=GlobalParams.widowWidth/2-DensityUtil.dip2px(this, 110);
		targetY2=DensityUtil.dip2px(this, 180);
		
	}


	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name=(TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.terminalinfo));
		
		pre_btn = (Button) findViewById(R.id.pre_btn);
		pre_btn.setOnClickListener(this);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		
		kid_iv = (ImageView) findViewById(R.id.kid_iv);
		// Set here rather than in initData because it is needed only by the gender clicks, which
		// cannot arrive before onCreate finishes.
		targetX0=GlobalParams.widowWidth/2-DensityUtil.dip2px(getApplicationContext(), 56);
		
		View weight_iv = findViewById(R.id.weight_iv);
		int padding_left=  GlobalParams.widowWidth/2 - (int) getResources().getDimension(R.dimen.weight_rule_margin)- DensityUtil.dip2px(getApplicationContext(), 31);
		weight_iv.setPadding(padding_left, 0, padding_left+1, 0);
		
		setWeight_rl=findViewById(R.id.setWeight_rl);
		weight_hsv = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
		// The posted runnable runs after onCreate returns, so userinfo from initData already
		// exists. Installing the listener after scrollTo keeps that programmatic scroll from
		// reaching it.
		weight_hsv.post(new Runnable() {
			
			@Override
			public void run() {
				weight_hsv.scrollTo((int)(35*cell+0.5f), 0);
				weight_hsv.setScrollChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
					
					@Override
					public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
						// Only horizontal movement counts. For example, x = 49.4 cells rounds to
						// 49, giving 54 kg.
						if(x!=oldx){
						    userinfo.weight=convertToWeight(x);
						    setting_number_tv1.setText(String.valueOf(userinfo.weight));
						}
					}
				});
				
			}
		});
		
		View height_iv = findViewById(R.id.height_iv);
		// Top and bottom padding subtract 5 and 9 ruler cells from fixed dp amounts.
		int padding_top= DensityUtil.dip2px(getApplicationContext(), 85) - (int)(5*cell+0.5f);
		int padding_bottom=DensityUtil.dip2px(this, 251)-(int)(9*cell+0.5f);
		height_iv.setPadding(0, padding_top, 0, padding_bottom);
		setHeight_rl = findViewById(R.id.setHeight_rl);
		height_sv = (MyScrollView) findViewById(R.id.height_sv);
		height_sv.post(new Runnable() {
			
			@Override
			public void run() {
				height_sv.scrollTo(0, (int)(60*cell+0.5f));
				height_sv.setScrollChangedListener(new MyScrollView.ScrollViewListener() {
					
					@Override
					public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
						// The height ruler writes to the same setting_number_tv1 as the weight
						// ruler; show decides which value and unit the panel carries for each
						// step.
						if(y!=oldy){
							userinfo.height=convertToHeight(y);
							setting_number_tv1.setText(String.valueOf(userinfo.height));
						}
					}
				});
			}
		});
		
		setting_number_ll = findViewById(R.id.setting_number_ll);
		setting_number_tv1 = (TextView) findViewById(R.id.setting_number_tv1);
		setting_number_tv2 = (TextView) findViewById(R.id.setting_number_tv2);
		
		setGender_ll = findViewById(R.id.setGender_ll);
		gender_girl_iv=findViewById(R.id.gender_girl_iv);
		gender_girl_iv.setOnClickListener(this);
		gender_boy_iv=findViewById(R.id.gender_boy_iv);
		gender_boy_iv.setOnClickListener(this);
		
		input_rl=findViewById(R.id.input_rl);
		nick_name_et = (EditText) findViewById(R.id.nick_name_et);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		nick_name_et.setFilters(new InputFilter[]{new MyInputFilter()});
		
		title_save_btn = findViewById(R.id.title_save_btn);
		title_save_btn.setOnClickListener(this);
		
		
		root_view = findViewById(R.id.root);		
		root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	        @Override
	        public void onGlobalLayout() {  
	            int heightDiff = root_view.getRootView().getHeight() - root_view.getHeight();  
	            // A root view more than 100 dp shorter than its window is taken as the soft
	            // keyboard being shown. onGlobalLayout fires on every layout pass, so
	            // isShowSoftInput makes each branch run once per transition.
	            if (heightDiff > DensityUtil.dip2px(getApplicationContext(), 100)) {  
	  	          if(!isShowSoftInput){//软键盘显示，但是之前没有显示
	  	        	  animateHide(kid_iv);
	  	        	  pre_btn.setVisibility(View.INVISIBLE); 
	  	        	  next_btn.setVisibility(View.INVISIBLE);
	  	        	  
	  	        	  //1.修改input_et margin_bottom 
  	        		  RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) input_rl.getLayoutParams();
  	        		  // The negative margin is undone (set back to 0) when the keyboard hides.
  	        		  layoutParams.bottomMargin=-DensityUtil.dip2px(getApplicationContext(), 60);
  	        		  input_rl.setLayoutParams(layoutParams);
  	        		  
  	        		  //显示设置按钮，以便在软键盘弹出时也可保存用户信息数据
  	        		  title_save_btn.setVisibility(View.VISIBLE);
	  	        	  
	  	        	  
	  	        	  isShowSoftInput=true;
	  	          }
	            } else {  
	            	if(isShowSoftInput){//软键盘退出，但是之前显示
	  	        	  animateShow(kid_iv,0);
	  	        	  pre_btn.setVisibility(View.VISIBLE); 
	  	        	  next_btn.setVisibility(View.VISIBLE);
	  	        	  //1.修改input_et margin_bottom
	  	        	  RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) input_rl.getLayoutParams();
	  	        	  layoutParams.bottomMargin=0;
	  	        	  input_rl.setLayoutParams(layoutParams);
	  	        	  
	  	        	  //隐藏设置按钮
	  	        	  title_save_btn.setVisibility(View.INVISIBLE);
	  	        	  
	  	        	  
	  	        	  isShowSoftInput=false;
	  	          }
	            }  
	         }
		});  
		
		
	}
	
	
	/*
	 * 转换dp->px
	 */
	private float transfer(float value) {
		// For example, at density 3, transfer(7) returns 21 px.
		float scale=getResources().getDisplayMetrics().density;
		return value*scale;
		
	}
	/*
	 * 根据位置获取体重值
	 */
	private int convertToWeight(int x) {
		// Adding 0.5 before truncating rounds a non-negative offset to the nearest cell. An offset
		// of 0 gives 5 kg.
		return (int) (x/cell+0.5f)+5;
	}
	/*
	 * 根据位置获取身高值
	 */
	private int convertToHeight(int y){
		// A larger scroll gives a smaller height. Offset 0 gives 200 cm, and 80 cells gives 120
		// cm.
		return 200-(int) (y/cell+0.5f);
	}
	/**
	 * 判断是否可以点击，由于动画的过程带来无限连击的问题可能会导致某些动画操作混乱
	 * <p>
	 * 
	 * @return true:可以点击，false:不可以点击
	 */
	private boolean canClick() {
		long currentTimeMillis = System.currentTimeMillis();
		// A rejected click does not update the timestamp, so rapid tapping cannot keep extending
		// the 500 ms window.
		if (currentTimeMillis - lastClickTimeMillis < 500) {
			return false;
		} else {
			lastClickTimeMillis = currentTimeMillis;
			return true;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender_girl_iv://选择女孩
			if(step!=0)
				return;
			if(canClick()){
				// 0 means girl and 1 means boy. animateAndHideKidIv and animateAndShowKidIv branch
				// on this value.
				userinfo.gender=0;//女孩
				kid_iv.setImageResource(R.drawable.s_girl);
				targetY0=DensityUtil.dip2px(getApplicationContext(), 130);
				
				// kid_iv jumps here instantly. hide(0) then animates its translationY from
				// targetY0 to targetY1.
				ViewHelper.setTranslationX(kid_iv, targetX0);
				ViewHelper.setTranslationY(kid_iv, targetY0);
				// Java evaluates arguments left to right, so old receives the pre-increment value:
				// from step 0 this passes (0, 1) and leaves step at 1.
				initViewByStep(step,++step);
			}
			break;
		case R.id.gender_boy_iv://选择男孩
			if(step!=0)
				return;
			if(canClick()){
				userinfo.gender=1;//男孩
				kid_iv.setImageResource(R.drawable.s_boy);
				targetY0=DensityUtil.dip2px(getApplicationContext(), 295);
				
				ViewHelper.setTranslationX(kid_iv, targetX0);
				ViewHelper.setTranslationY(kid_iv, targetY0);
				initViewByStep(step,++step);
			}
			break;
		case R.id.title_save_btn:
			inputOver();
			break;
		case R.id.pre_btn://按下前一步
			if(canClick()){
				initViewByStep(step,--step);
			}
			break;
		case R.id.next_btn://按下下一步
			if(canClick()){
				// At step 3 the next button saves instead of advancing, so step never passes 3.
				if(step==3){//保存
					inputOver();
					return;
				}
				initViewByStep(step,++step);
			}
			break;
		case R.id.title_bar_left_iv:
			finish();
			break;
		default:
			break;
		}
		
	}


	private void inputOver() {
		userinfo.nickName=nick_name_et.getText().toString().trim();
		userinfo.phoneNumber=phone_number_et.getText().toString().trim();
		// Both fields are trimmed first, so whitespace-only input counts as empty.
		if("".equals(userinfo.nickName)||"".equals(userinfo.phoneNumber)){
			PromptManager.toast(getApplicationContext(),getString(R.string.input_empty));
			return;
		}
		if(!userinfo.phoneNumber.matches(getString(R.string.regex_terminal_phonenumber))){
			PromptManager.toast(getApplicationContext(),getString(R.string.error_phonenumber_input));
			return;
		}
		// This runs only after the regex check passed; substring needs at least five characters.
		if(!userinfo.phoneNumber.substring(0, 5).equals("17056")){
			PromptManager.toast(getApplicationContext(),getString(R.string.phone_numer_must_17056));
			return;
		}
	   Intent data=new Intent();
	   data.putExtra("userinfo", userinfo);
	   // The caller receives the collected profile under the "userinfo" key; an earlier return
	   // leaves the activity open.
	   setResult(RESULT_OK, data);
		finish();
		
		
	}


	/**
	 * Order matters when both steps touch the same view. For example, going 2→3, hide(2) moves
	 * kid_iv and then show(3) fades the number panel out.
	 */
	private void initViewByStep(int old,int current) {
		//隐藏原先的
		hide(old);
		
		//显示现在的
		show(current);
	}


	private void show(int current) {
		switch(current){
		case 0:
			
			animateAndHideKidIv();
			
			animateHide(next_btn);
			animateHide(pre_btn);
			animateHide(setting_number_ll);
			break;
		case 1:
			animateShow(setWeight_rl,0);
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) setting_number_ll.getLayoutParams();
			// Step 1 puts the number panel 270 dp from the top, with its left edge 70 dp left of
			// centre.
			layoutParams.topMargin=DensityUtil.dip2px(getApplicationContext(), 270);
			layoutParams.leftMargin=GlobalParams.widowWidth/2 - DensityUtil.dip2px(this, 70);
			
			setting_number_ll.setLayoutParams(layoutParams);
			setting_number_tv1.setText(String.valueOf(userinfo.weight));
			setting_number_tv2.setText("kg");
			animateShow(setting_number_ll,300);
			break;
		case 2:
			animateShow(setHeight_rl,0);	
			animateKidIv(targetX2,targetY2);
			RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) setting_number_ll.getLayoutParams();
			layoutParams2.topMargin=DensityUtil.dip2px(getApplicationContext(), 110);
			// Centres a 240 dp span horizontally. The panel is not faded in here: it is already
			// visible from step 1, or hide(3) fades it in when coming back from step 3.
			layoutParams2.leftMargin=(GlobalParams.widowWidth-DensityUtil.dip2px(this, 240))/2;
			
			setting_number_ll.setLayoutParams(layoutParams2);
			setting_number_tv1.setText(String.valueOf(userinfo.height));
			setting_number_tv2.setText("cm");
			break;
		case 3:	
			animateHide(setting_number_ll);
			animateShow(input_rl,0);
			next_btn.setText(getString(R.string.finish));
			break;
		
		}
		
	
		
	}


	private void hide(int old) {
		switch(old){
		case 0:
			
			animateAndShowKidIv();
			
			animateShow(next_btn,0);
			animateShow(pre_btn,0);
			animateShow(setting_number_ll,300);
			break;
		case 1:
			animateHide(setWeight_rl);
			break;
		case 2:
			animateHide(setHeight_rl);
			animateKidIv(targetX1,targetY1);
			break;
		case 3:
			animateHide(input_rl);
			animateShow(setting_number_ll,300);
			next_btn.setText(getString(R.string.next));
			break;
		
		}
		
		
	}
	
	
	private void animateHide(final View v) {
		  // Fades to zero alpha over 200 ms and sets INVISIBLE only on a normal end, so the view
		  // stops taking clicks. A cancelled animation leaves the visibility as it was.
		  ObjectAnimator animator=ObjectAnimator.ofFloat(v, "alpha", 0);
		  animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				v.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		  animator.setDuration(200).start();
		
	}
	
	private void animateShow(final View v,long delay) {
		  // Fades to full alpha after an optional delay and sets VISIBLE only when the animation
		  // ends. A delay of 0 or less starts it at once.
		  ObjectAnimator animator=ObjectAnimator.ofFloat(v, "alpha", 1);
		  if(delay>0){
			  animator.setStartDelay(delay);
		  }
		  animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		  animator.setDuration(200).start();
		
	}


	private void animateKidIv(float x,float y) {
		// Animates kid_iv to an absolute translation, not an offset from where it is, over 500 ms.
		ViewPropertyAnimator.animate(kid_iv).translationX(x).translationY(y).setDuration(500).start();
	}

	
	
	/*
	 * 动画显示：性别选择界面，隐藏孩子界面
	 */
	private void animateAndHideKidIv(){
		animateShow(setGender_ll,0);
		kid_iv.setVisibility(View.INVISIBLE);
		
		// The chosen image was shifted up in animateAndShowKidIv. Animating its translationY back
		// to 0 slides it home, while the other image fades in.
		if(userinfo.gender==0){
			gender_girl_iv.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(gender_girl_iv, "translationY", 0).setDuration(500).start();
			
			animateShow(gender_boy_iv,0);
		}else{
			gender_boy_iv.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(gender_boy_iv, "translationY", 0).setDuration(500).start();
			
			animateShow(gender_girl_iv,0);
		}
		
	}
	/*
	 * 动画显示：孩子界面，隐藏性别选择界面
	 */
	private void animateAndShowKidIv(){
		animateHide(setGender_ll);
		
		// Both gender images vanish at once. Only the chosen one is offset (-60 dp girl, -225 dp
		// boy), ready to slide back if the user returns to step 0.
		gender_girl_iv.setVisibility(View.INVISIBLE);
		gender_boy_iv.setVisibility(View.INVISIBLE);
		kid_iv.setVisibility(View.VISIBLE);
		if(userinfo.gender==0){
			ObjectAnimator.ofFloat(kid_iv, "translationY", targetY1).setDuration(500).start();
			ViewHelper.setTranslationY(gender_girl_iv, DensityUtil.dip2px(this, -60));
		}else{
			ObjectAnimator.ofFloat(kid_iv, "translationY", targetY1).setDuration(500).start();
			ViewHelper.setTranslationY(gender_boy_iv, DensityUtil.dip2px(this, -225));
		}
		
		
	}
}
