/*
 * Shows and edits one watch terminal's profile for the signed-in user. Two pages, an info page and
 * a QR/config page, sit in a view pager that is kept in step with a radio group and an animated
 * triangle indicator. Dialogs write edited values into text views and set isEdited. Leaving
 * through the back key or the title button first sends updateInfo, and the activity finishes once
 * that reply succeeds. Every request goes through NetUtils.loadData with mHandler, which branches
 * on msg.what and receives the raw reply string, or null, in msg.obj. The head image is picked or
 * shot, cropped, rounded and uploaded on a worker thread.
 */
package com.gardenor.ecare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ecare.extra.MyBitMapUtils;
import com.gardenor.ecare.extra.datepicker.MyDateTimePickerDialog;
import com.gardenor.ecare.extra.dialog.CommitDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyCommitDialog;
import com.gardenor.ecare.extra.dialog.SetGenderDialog;
import com.gardenor.ecare.extra.dialog.SetHeightDialog;
import com.gardenor.ecare.extra.dialog.SetWeightDialog;
import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.DeleteTerminalParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListResult;
import com.gardenor.ecare.extra.net.SearchParams;
import com.gardenor.ecare.extra.net.SetSMSOpenParams;
import com.gardenor.ecare.extra.net.ShutDownParams;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.UpdateUserTerminalInfoParams;
import com.gardenor.ecare.extra.viewpager.BasePager;
import com.gardenor.ecare.extra.viewpager.InfoPager;
import com.gardenor.ecare.extra.viewpager.LazyViewPager;
import com.gardenor.ecare.extra.viewpager.MyAdapter;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.ecare.extra.viewpager.QRCodePager;
import com.gardenor.ecare.extra.viewpager.SettingPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.ConstantValues;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class TerminalSettingCenterActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

	private TextView setting_center_guide_tv, setting_center_name_tv;
	private RadioGroup setting_center_radiogroup;
	private View setting_center_triangle1;
	private MyViewPager mViewPager;
	/**
	 * Comes from the "terminal" intent extra; isowner == 1 marks the current user as this watch's
	 * admin and enables the user-list fetch and the transfer flow.
	 */
	private TerminalListResult terminal;
	/**
	 * Looked up in GlobalParams.dict by terminalid, so the entry must already be cached before
	 * this screen opens, since initView reads its name.
	 */
	private QueryUserTerminalInfoResult terminalInfo;
	private List<BasePager> pages;
	private WaitDialog waitdialog;
	/**
	 * isEdited is set by any committed edit dialog; isRunning blocks a second update request while
	 * one started from the back path is still pending.
	 */
	private boolean isRunning = false, isEdited = false;

	/**
	 * Index, 0 or 1, of the tab the triangle currently sits under; animateToTab only moves the
	 * triangle when the target differs from it.
	 */
	private int prePosition;
	private int offset;// TextView所对应的指示器(triangle)本身需要向左边偏移的位置
	/**
	 * True only while onPageSelected checks a radio button itself, so onCheckedChanged does not
	 * push the pager back to the same page.
	 */
	private boolean autoCheck;

	/**
	 * Phone numbers of the watch's other users; null means not loaded yet, while an empty list
	 * means loaded with nobody else, and callers treat the two differently.
	 */
	private List<String> userList;
	private ImageView setting_center_head_iv;
	private InputMethodManager inputMethodManager;
	/**
	 * Assigned by each MyEditDialog when it builds its view, and read later by the handler to
	 * raise the soft keyboard.
	 */
	private EditText myEdit;
	/**
	 * Snapshot sent by updateInfo; it becomes terminalInfo only after the server accepts it.
	 */
	private QueryUserTerminalInfoResult info;
	/**
	 * Set when an update was started by leaving the screen, so a successful reply also finishes
	 * the activity.
	 */
	private boolean isBackCommit;
	private TerminalConfigResult terminalConfig;
	/**
	 * The switch whose SMS request is in flight; the 1053 reply flips this switch.
	 */
	private CompoundButton buttonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_setting_center);
		// Throws if the extra is missing, because the next line dereferences terminal.
		terminal = getIntent().getParcelableExtra("terminal");
		terminalInfo = GlobalParams.dict.get(terminal.terminalid);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 20dp in pixels, subtracted from each tab centre so that the triangle's middle lines up
		// under the tab.
		offset = DensityUtil.dip2px(getApplicationContext(), 20);
		// initView must run first because initData uses waitdialog, mViewPager and
		// setting_center_guide_tv, all created there.
		initView();
		initData();
	}

	private void initData() {
		pages = new ArrayList<BasePager>();
		pages.add(new InfoPager(this, terminalInfo));
		pages.add(new QRCodePager(this));
		((SettingPager) pages.get(1)).refresh(terminal.isowner);
		mViewPager.setAdapter(new MyAdapter(pages));
		mViewPager.setOnPageChangeListener(this);

		// On an in-memory cache miss, any config JSON saved for this userterminalid is shown at
		// once, and a fresh fetch is still made behind the wait dialog; case 1005 stores its
		// result.
		if (GlobalParams.configs.get(terminal.terminalid) == null) {
			String configJson = SPUtils.getString(getApplicationContext(), "TerminalConfigParams" + terminal.userterminalid, null);
			if (configJson != null) {
				// Malformed saved JSON is silently ignored, leaving terminalConfig null until the
				// network reply arrives.
				try {
					terminalConfig = new Gson().fromJson(configJson, TerminalConfigResult.class);
					((QRCodePager) pages.get(1)).refresh(terminalConfig);
				} catch (Exception exception) {
				}
			}
			waitdialog.show();
			NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), this);
		} else {
			terminalConfig = GlobalParams.configs.get(terminal.terminalid);
			((QRCodePager) pages.get(1)).refresh(terminalConfig);
		}
		// Only an owner needs the user list, because delete and admin transfer decide on it.
		if (terminal.isowner == 1) {
			NetUtils.loadData(mHandler, new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), this);
			setting_center_guide_tv.setText(getString(R.string.admin_permission));
		} else {
			setting_center_guide_tv.setText("");
		}
		// The argument is ignored; displayImage always draws the icon chosen by userterminalid and
		// gender.
		displayImage(null);
	}

	private void initView() {

		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		waitdialog.setCanceledOnTouchOutside(false);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.userinfo));

		setting_center_head_iv = (ImageView) findViewById(R.id.setting_center_head_iv);
		setting_center_head_iv.setOnClickListener(this);
		setting_center_name_tv = (TextView) findViewById(R.id.setting_center_name_tv);

		setting_center_name_tv.setText(terminalInfo.name);
		findViewById(R.id.setting_center_name_edit_btn).setOnClickListener(this);
		setting_center_guide_tv = (TextView) findViewById(R.id.setting_center_guide_tv);

		setting_center_radiogroup = (RadioGroup) findViewById(R.id.setting_center_radiogroup);
		setting_center_radiogroup.setOnCheckedChangeListener(this);

		// setCompoundDrawables uses each drawable's own bounds, so both tab icons are given an
		// explicit 45dp square first.
		int dp = DensityUtil.dip2px(this, 45);
		RadioButton setting_center_radiobtn_1 = (RadioButton) findViewById(R.id.setting_center_radiobtn_1);
		Drawable drawable1 = getResources().getDrawable(R.drawable.selector_setting_center_radiobtn_1);
		drawable1.setBounds(0, 0, dp, dp);
		setting_center_radiobtn_1.setCompoundDrawables(null, drawable1, null, null);

		RadioButton setting_center_radiobtn_3 = (RadioButton) findViewById(R.id.setting_center_radiobtn_3);
		Drawable drawable3 = getResources().getDrawable(R.drawable.selector_setting_center_radiobtn_3);
		drawable3.setBounds(0, 0, dp, dp);
		setting_center_radiobtn_3.setCompoundDrawables(null, drawable3, null, null);

		// The triangle starts under the first tab: on a 1080px-wide window with a 60px offset it
		// sits at 1080/4 - 60 = 210px.
		setting_center_triangle1 = findViewById(R.id.setting_center_triangle1);
		// 初始化滚动条的位置
		ViewHelper.setTranslationX(setting_center_triangle1, GlobalParams.widowWidth / 4 - offset);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Same rule as the hardware back key: commit pending edits first, otherwise close; a press
		// while an update is in flight closes at once.
		case R.id.title_bar_left_iv:
			if (isEdited && !isRunning) {
				isRunning = true;
				isBackCommit = true;
				updateInfo();
			} else
				finish();
			break;

		case R.id.setting_center_head_iv:
			new ChooseHeadImageDialog(this).show();
			break;

		case R.id.setting_center_name_edit_btn:
			// Type 3 opens the name editor, which writes into the header name view.
			showEditDialog(3, setting_center_name_tv);
			break;
		}

	}

	/**
	 * Consumes only the back key, returning true; every other key returns false without calling
	 * through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdited && !isRunning) {
				isRunning = true;
				isBackCommit = true;
				updateInfo();
			} else {
				finish();
			}
		} else {
			return false;
		}
		return true;
	};

	/**
	 * Confirmation dialog for unbinding the watch; an owner may delete only when no other users
	 * remain.
	 */
	private class DeleteTerminalDialog extends Dialog {

		public DeleteTerminalDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = GlobalParams.dialogWidth; // 宽度
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			TextView myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete_watch));
			TextView dialog_msg_tv = (TextView) findViewById(R.id.dialog_msg_tv);
			String name = setting_center_name_tv.getText().toString().trim();
			// The colour span starts at a fixed index 7, so it covers the name only when the
			// confirm string resource is exactly seven characters long.
			SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.confirm_delete_watch) + name + "?");
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 7, 7 + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			dialog_msg_tv.setText(builder);
			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent event) {
					// Acts on finger lift and returns false, so the touch is not consumed.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DeleteTerminalDialog.this.dismiss();
						// An owner with the list not loaded gets a retry toast and a refetch; with
						// an empty list the watch is deleted; with other users the owner is told
						// to transfer admin first and the transfer list opens. A non-owner deletes
						// directly.
						if (terminal.isowner == 1) {
							if (userList == null) {
								PromptManager.toast(getApplicationContext(), getString(R.string.try_again_later));
								NetUtils.loadData(mHandler, new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid),
										TerminalSettingCenterActivity.this);
							} else if (userList.isEmpty()) {
								deleteTerminal();
							} else {
								PromptManager.toast(getApplicationContext(), "请先移交管理员");
								changeOwner();
							}
						} else {
							deleteTerminal();
						}
					}
					return false;
				}
			});
			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DeleteTerminalDialog.this.dismiss();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Moves the triangle only between tabs 0 and 1: toward tab 1 it goes to 3/4 of the width minus
	 * offset, for example 810 - 60 = 750px on a 1080px window.
	 */
	private void animateToTab(int position) {
		if (position == 0 && prePosition == 1) {
			float toX = GlobalParams.widowWidth / 4 - offset;
			ObjectAnimator animator = ObjectAnimator.ofFloat(setting_center_triangle1, "translationX", toX);
			animator.setDuration(500);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
			prePosition = 0;
		} else if (position == 1 && prePosition == 0) {
			float toX = GlobalParams.widowWidth * 3 / 4 - offset;
			ObjectAnimator animator = ObjectAnimator.ofFloat(setting_center_triangle1, "translationX", toX);
			animator.setDuration(500);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
			prePosition = 1;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reacts only to taps by the user; programmatic checks from onPageSelected arrive with
		// autoCheck true and are skipped.
		if (!autoCheck) {
			switch (checkedId) {
			case R.id.setting_center_radiobtn_1:
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.setting_center_radiobtn_3:
				mViewPager.setCurrentItem(1, true);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// RadioGroup.check fires onCheckedChanged synchronously, so autoCheck is raised around it
		// and cleared afterwards.
		autoCheck = true;
		animateToTab(position);
		if (position == 0) {
			setting_center_radiogroup.check(R.id.setting_center_radiobtn_1);
		} else {
			setting_center_radiogroup.check(R.id.setting_center_radiobtn_3);
		}
		autoCheck = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setGender(final TextView tv) {
		// Gender codes are 1 for male and 2 for anything else, so an empty or unknown text also
		// becomes 2.
		int type;
		if (getString(R.string.male).equals(tv.getText().toString())) {
			type = 1;
		} else {
			type = 2;
		}
		new SetGenderDialog(this,type, tv, new CommitDialogCallBack() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onCommit() {
				// Reads the gender back from the text view after the dialog commits, and redraws
				// the head image, because ImageUtils picks the default icon by gender.
				isEdited = true;
				int gender;
				if (getString(R.string.male).equals(tv.getText().toString())) {
					gender = 1;
				} else {
					gender = 2;
				}
				Bitmap bitmap = ImageUtils.getImageBitmap(getApplicationContext(), terminal.userterminalid, gender);
				setting_center_head_iv.setImageBitmap(bitmap);
			}
		}).show();
	}

	public void setHeight(final TextView tv) {
		String text = tv.getText().toString();
		// Starts at 140 when the text has no "cm" suffix; otherwise the number is clamped to
		// 30..200, so "250cm" opens at 200.
		int currentHeight = 140;
		if (text.endsWith("cm")) {
			currentHeight = Integer.parseInt(text.substring(0, text.length() - 2));
			if (currentHeight < 30) {
				currentHeight = 30;
			} else if (currentHeight > 200) {
				currentHeight = 200;
			}
		}
		new SetHeightDialog(this,currentHeight, tv, new CommitDialogCallBack() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onCommit() {
				isEdited = true;
			}
		}).show();
	}

	public void setWeight(final TextView tv) {
		String text = tv.getText().toString();
		// Starts at 40 when there is no "kg" suffix; otherwise the value is clamped to 5..185, so
		// "3kg" opens at 5.
		int currentWeight = 40;
		if (text.endsWith("kg")) {
			currentWeight = Integer.parseInt(text.substring(0, text.length() - 2));
			if (currentWeight < 5) {
				currentWeight = 5;
			} else if (currentWeight > 185) {
				currentWeight = 185;
			}
		}
		new SetWeightDialog(this,currentWeight, tv, new CommitDialogCallBack() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onCommit() {
				isEdited = true;
			}
		}).show();
	}

	/**
	 * The camera writes its full-size photo here; request 2 later passes this same file to the
	 * crop step.
	 */
	File tempFile = null;

	/**
	 * 从相册中获取
	 */
	private void getImageFormAlbum() {
		// Request 1: asks the picker to crop to a 1:1 160x160 image and return it as a bitmap in
		// the "data" extra, not as a file.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);// 输出X方向的像素
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * 从相机中获取
	 */
	private void getImgaeFromCamera() {
		// Request 2: the camera writes tempImage.jpg under TEMP_PATH, and onActivityResult then
		// crops it with startPhotoZoom as request 3.
		Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE", null);
		tempFile = new File(ConstantValues.TEMP_PATH + "/" + "tempImage.jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(cameraintent, 2);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three requests.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle;
			Bitmap bitmap;
			switch (requestCode) {
			case 1:
				bundle = data.getExtras();
				if (null != bundle) {
					bitmap = bundle.getParcelable("data");
					if (null == bitmap) {
						return;
					}
					// getByteCount measures decoded pixel memory, not file size: a 160x160
					// ARGB_8888 bitmap is 102,400 bytes and passes the 204,800 limit.
					if (bitmap.getByteCount() > 1024 * 200) {// 图片大于200kb
						PromptManager.toast(getApplicationContext(), getString(R.string.picture_too_big));
						return;
					}
					// A random name gives each upload a fresh file, and that path is saved in case
					// 1000 once the upload succeeds.
					String newImagePath = ConstantValues.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
					waitdialog.show();
					// The worker rounds, saves and uploads the bitmap, then answers with 1000 on
					// success or 999 on failure, each of which dismisses this wait dialog.
					new Thread(new RoundImageRunnable(bitmap, newImagePath, terminal.userterminalid, mHandler)).start();
				}
				break;
			case 2:
				// Camera output is not cropped yet, so it goes through the same 160px crop as the
				// album route before upload.
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case 3:
				bundle = data.getExtras();
				if (bundle != null) {
					bitmap = bundle.getParcelable("data");
					// 上传图片
					if (null == bitmap) {
						return;
					}
					if (bitmap.getByteCount() > 1024 * 200) {// 图片大于200kb
						PromptManager.toast(getApplicationContext(), getString(R.string.picture_too_big));
						return;
					}
					String newImagePath = ConstantValues.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
					waitdialog.show();
					new Thread(new RoundImageRunnable(bitmap, newImagePath, terminal.userterminalid, mHandler)).start();
				}
				break;
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Request 3, with the same 1:1 160x160 output and inline bitmap as the album picker; face
		// detection is turned off.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}

	private void displayImage(String newImagePath) {
		Bitmap bitmap = ImageUtils.getImageBitmap(this, terminal.userterminalid, terminalInfo.gender);
		setting_center_head_iv.setImageBitmap(bitmap);
	}

	/**
	 * The keyboard request is posted, not run inline, so it runs after show() has built the dialog
	 * and assigned myEdit.
	 */
	public void showEditDialog(int type, TextView tv) {
		new MyEditDialog(this,type, tv).show();
		mHandler.sendEmptyMessageDelayed(10, 0);
	}

	public void showDateDialog(final TextView tv) {
		int year;
		int month;
		int day;
		// Non-empty text must be "year-month-day" with dashes; the month is stored 1-based and
		// Calendar counts from 0, so "03" becomes 2.
		String dateStr = tv.getText().toString();
		if (TextUtils.isEmpty(dateStr)) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] parts = dateStr.split("-");
			year = Integer.parseInt(parts[0]);
			month = Integer.parseInt(parts[1]) - 1;
			day = Integer.parseInt(parts[2]);
		}

		new MyDateTimePickerDialog(TerminalSettingCenterActivity.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute) {
				String m, d;
				// Month and day below 10 get a leading zero, so 3 and 7 become "03" and "07",
				// keeping the dash format that the parser above reads back.
				if (month < 10) {
					m = "0" + month;
				} else {
					m = String.valueOf(month);
				}
				if (dayOfMonth < 10) {
					d = "0" + dayOfMonth;
				} else {
					d = String.valueOf(dayOfMonth);
				}
				tv.setText(year + "-" + m + "-" + d);
				isEdited = true;
			}
		}, year, month, day).show();
	}

	/**
	 * Single-line editor whose type code, 1 to 6, chooses title, keyboard, filters and how the
	 * result is written back to tv.
	 */
	private class MyEditDialog extends Dialog {

		private int type = -1;
		private TextView tv;

		public MyEditDialog(Context context, int type, TextView tv) {
			super(context);
			this.type = type;
			this.tv = tv;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_myedit);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = GlobalParams.dialogWidth; // 宽度
			dialogWindow.setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			TextView titleText = (TextView) findViewById(R.id.titleText);
			myEdit = (EditText) findViewById(R.id.myEdit);
			String str = tv.getText().toString();
			InputFilter.LengthFilter lengthFilter;
			switch (type) {
			case 1:// 年级
				titleText.setText(getString(R.string.grade));
				myEdit.setText(str);
				myEdit.setSelection(str.length());
				break;
			case 2:// 关系
				titleText.setText(getString(R.string.relation));
				myEdit.setText(str);
				myEdit.setSelection(str.length());
				myEdit.setFilters(new InputFilter[] { new MyInputFilter() });
				break;
			case 3:// 姓名
				titleText.setText(getString(R.string.name));
				myEdit.setText(str);
				myEdit.setSelection(str.length());
				myEdit.setFilters(new InputFilter[] { new MyInputFilter() });
				break;
			case 4:// 互通号码
				titleText.setText(getString(R.string.watch_phone_number));
				myEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				myEdit.setText(str);
				myEdit.setSelection(str.length());
				lengthFilter = new InputFilter.LengthFilter(16);
				myEdit.setFilters(new InputFilter[] { lengthFilter });
				break;
			case 5:// 身高
				titleText.setText(getString(R.string.height));
				myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				lengthFilter = new InputFilter.LengthFilter(3);
				myEdit.setFilters(new InputFilter[] { lengthFilter });
				// The unit suffix is stripped for editing; for "175cm" the box shows "175" and the
				// cursor goes to str.length() - 2 = 3, the end. Text without the suffix leaves the
				// box empty.
				if (str.endsWith("cm")) {
					myEdit.setText(str.substring(0, str.length() - 2));
					myEdit.setSelection(str.length() - 2);
				}
				TextView postfix_tv = (TextView) findViewById(R.id.postfix_tv);
				postfix_tv.setText("cm");
				break;
			case 6:// 体重
				titleText.setText(getString(R.string.weight));
				myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				lengthFilter = new InputFilter.LengthFilter(3);
				myEdit.setFilters(new InputFilter[] { lengthFilter });
				if (str.endsWith("kg")) {
					myEdit.setText(str.substring(0, str.length() - 2));
					myEdit.setSelection(str.length() - 2);
				}
				TextView postfix_kg = (TextView) findViewById(R.id.postfix_tv);
				postfix_kg.setText("kg");
				break;
			}
			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
						MyEditDialog.this.dismiss();
					}
					return false;
				}
			});
			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						String str = myEdit.getText().toString().trim();
						// Blank input is rejected with a toast, and the dialog stays open.
						if (!"".equals(str)) {
							if (type == 4) {// 互通号码改变
								// For the watch number the input must be exactly 11 characters,
								// and its first five must equal the fixed prefix literal; either
								// failure toasts and keeps the dialog open.
								if (str.length() != 11) {
									PromptManager.toast(getContext(), getString(R.string.error_phonenumber_input));
									return false;
								}
								System.out.println(str.substring(0, 5));
								if (!str.substring(0, 5).equals("17056")) {
									PromptManager.toast(getContext(), getString(R.string.phone_numer_must_17056));
									return false;
								}
							}
							isEdited = true;
							// An input of "0" clears a height or weight; any other value gets its
							// unit back, so "172" is stored as "172cm".
							if (type == 5) {// 身高
								if ("0".equals(str)) {
									str = "";
								} else {
									str = str + "cm";
								}
							} else if (type == 6) {// 体重
								if ("0".equals(str)) {
									str = "";
								} else {
									str = str + "kg";
								}
							}
							tv.setText(str);
							inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
							MyEditDialog.this.dismiss();
							// The new name is also pushed to the info page; updateInfo reads it
							// from the header view.
							if (type == 3) {// 姓名
								((InfoPager) pages.get(0)).refreshName(str);
							}
						} else {
							PromptManager.toast(getApplicationContext(), getString(R.string.input_empty));
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Transfer needs the user list loaded and non-empty, plus terminalConfig for the imei; each
	 * missing piece gets a toast, and a refetch where it can be fetched.
	 */
	public void changeOwner() {
		// Fallback machine type for naming the device when no config is loaded.
		int machineType = 0;
		if (userList == null) {
			PromptManager.toast(getApplicationContext(), getString(R.string.try_again_later));
			NetUtils.loadData(mHandler, new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid),
					TerminalSettingCenterActivity.this);
		} else if (userList.isEmpty()) {
			PromptManager.toast(getApplicationContext(), getString(R.string.no_others_follow)+CommonUtils.getMachineName(terminalConfig!=null?terminalConfig.machinetype:machineType));
		} else if (terminalConfig == null) {
			// The new admin is sent with the watch's imei, which comes from the config.
			PromptManager.toast(getApplicationContext(), getString(R.string.try_again_later));
			NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), TerminalSettingCenterActivity.this);
		} else {
			// names is built in the same order as userList, so a clicked position indexes straight
			// back to the chosen number.
			final List<String> names = getContactName(userList);
			final Dialog dialog = new Dialog(this, R.style.list_dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
			dialog.setContentView(view);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = GlobalParams.dialogWidth;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
			listView.setAdapter(new MyUserListAdapter(names));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					waitdialog.show();
					// The reply is handled in case 1038, which marks this user as no longer the
					// owner.
					NetUtils.loadData(mHandler, new ChangeTerminalOwnerParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid,
							terminalConfig.imei, userList.get(position)), TerminalSettingCenterActivity.this);
				}
			});
			view.findViewById(R.id.dialog_dismiss).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			title.setText(getString(R.string.transfer_admin));
			dialog.show();
		}

	}

	/**
	 * Runs one contacts PhoneLookup per number and keeps the display name when found; otherwise
	 * the raw number is kept, so the result always matches the input's size and order.
	 */
	private List<String> getContactName(List<String> numbers) {
		List<String> resultList = new ArrayList<String>();
		for (int i = 0; i < numbers.size(); i++) {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numbers.get(i)));
			Cursor cursor = getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					resultList.add(cursor.getString(0));
				} else {
					resultList.add(numbers.get(i));
				}
				cursor.close();
			} else {
				resultList.add(numbers.get(i));
			}
		}
		return resultList;
	}

	// 私有类，显示下拉列表
	private class MyUserListAdapter extends BaseAdapter {
		private List<String> list;

		public MyUserListAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			// Layout tweaks are applied once, when a row is inflated: the icon is hidden, the text
			// centred, and 10dp vertical margins added. Recycled rows come back through the holder
			// tag.
			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.dialog_listview_item, null);
				holder.dialog_listview_imageview = (ImageView) convertView.findViewById(R.id.dialog_listview_imageview);
				holder.dialog_listview_textview = (TextView) convertView.findViewById(R.id.dialog_listview_textview);
				convertView.setTag(holder);
				holder.dialog_listview_imageview.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.dialog_listview_textview.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin = DensityUtil.dip2px(getApplicationContext(), 10);
				layoutParams.setMargins(0, margin, 0, margin);
				holder.dialog_listview_textview.setLayoutParams(layoutParams);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.dialog_listview_textview.setText(list.get(position));
			return convertView;
		}

	}

	private static class ListViewHolder {
		public ImageView dialog_listview_imageview;
		public TextView dialog_listview_textview;
	}

	/**
	 * Full-width chooser anchored to the bottom of the screen, offering album, camera or cancel.
	 */
	public class ChooseHeadImageDialog extends Dialog {

		Button button_album, button_camera;

		public ChooseHeadImageDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.mybuttondialog);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = GlobalParams.widowWidth; // 宽度
			dialogWindow.setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			button_album = (Button) findViewById(R.id.button_album);
			button_album.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Both sources require mounted external storage, otherwise a toast is
						// shown; the chooser closes either way.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							getImageFormAlbum();
						} else {
							PromptManager.toast(getApplicationContext(), getString(R.string.check_sdcard));
						}
						ChooseHeadImageDialog.this.dismiss();
					}
					return false;
				}

			});
			button_camera = (Button) findViewById(R.id.button_camera);
			button_camera.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							getImgaeFromCamera();
						} else {
							PromptManager.toast(getApplicationContext(), getString(R.string.check_sdcard));
						}
						ChooseHeadImageDialog.this.dismiss();
					}
					return false;
				}

			});
			findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChooseHeadImageDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * Static and holding the handler only weakly, so the worker keeps no strong link to the
	 * screen; it posts nothing once the handler is gone or flagged isDestroy.
	 */
	private static class RoundImageRunnable implements Runnable {

		private Bitmap bitmap;
		private String newImagePath;
		private String userterminalid;
		private WeakReference<MyHandler> weakReference;

		public RoundImageRunnable(Bitmap bitmap, String newImagePath, String userterminalid, MyHandler handler) {
			this.bitmap = bitmap;
			this.newImagePath = newImagePath;
			this.userterminalid = userterminalid;
			weakReference = new WeakReference<MyHandler>(handler);
		}

		@Override
		public void run() {
			MyBitMapUtils.roundAndSaveBitmap(bitmap, newImagePath);
			int uploadResult = NetUtils.uploadPic(GlobalParams.userkey, userterminalid, newImagePath);
			MyHandler handler = weakReference.get();
			if (handler != null && !handler.isDestroy) {
				// An upload result of 100 is treated as success and sends 1000 with the saved
				// path; any other value sends 999.
				if (uploadResult == 100) {
					Message msg = Message.obtain();
					msg.what = 1000;
					msg.obj = newImagePath;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(999);
				}
			}
		}
	}

	/**
	 * The reply arrives as 1007, which finishes the screen on success.
	 */
	private void deleteTerminal() {
		waitdialog.show();
		NetUtils.loadData(mHandler, new DeleteTerminalParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), this);
	}

	/**
	 * 删除手表
	 */
	public void showDeleteTerminalDialog() {
		new DeleteTerminalDialog(this).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Sends every field from the info page, but with the name taken from the header view, because
	 * that is where the name is edited. The reply is 1037.
	 */
	private void updateInfo() {
		waitdialog.show();
		info = ((InfoPager) pages.get(0)).getTerminalInfo();
		info.name = setting_center_name_tv.getText().toString();
		NetUtils.loadData(mHandler, new UpdateUserTerminalInfoParams(GlobalParams.userkey, terminal.userterminalid, info.birthday, info.grade,
				info.mobile, info.name, info.relation, info.height, info.weight, info.gender), this);
	}

	// 让手表响铃
	public void searchTerminal() {
		// The toast tells the user the watch will ring for one minute and that any key silences
		// it; no reply case is handled here.
		PromptManager.longToast(getApplicationContext(), "手表将响铃1分钟，按任意键静音");
		NetUtils.loadData(mHandler, new SearchParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), this);
	}

	public void shutDownTerminal() {
		CommonUtils.getMachineName(terminalConfig==null?0:terminalConfig.machinetype);
		// The shutdown command is sent only after the user confirms.
		new MyCommitDialog(this, "关机", "发出关机指令，手表将关机", new CommitDialogCallBack() {
			@Override
			public void onCommit() {
				NetUtils.loadData(mHandler,
						new ShutDownParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), getApplicationContext());
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

	/**
	 * Linear search of the global terminal list by id, returning the first match or null.
	 */
	private TerminalListResult idToTerminal(String terminalid) {
		TerminalListResult result = null;
		for (TerminalListResult terminalListResult : GlobalParams.terminalList) {
			if (terminalListResult.terminalid.equals(terminalid)) {
				result = terminalListResult;
				break;
			}
		}
		return result;
	}

	/**
	 * One handler serves every request on this screen. msg.obj is the raw reply, or null on
	 * network failure; firstParse yields a status where 0 is success, and secondParse decodes the
	 * body.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 10:// 自动弹出软键盘
				inputMethodManager.showSoftInput(myEdit, InputMethodManager.SHOW_FORCED);
				break;
			case 999:
				waitdialog.dismiss();
				PromptManager.toast(getApplicationContext(), getString(R.string.upload_pic_failure));
				break;
			case 1000:
				waitdialog.dismiss();
				String newImagePath = (String) msg.obj;
				SPUtils.saveString(getApplicationContext(), terminal.userterminalid + "icon", newImagePath);
				displayImage(null);
				GlobalParams.isInfoModified = true;
				break;
			// Re-checks ownership against a fresh list and mirrors any change into both the local
			// terminal and its entry in the global list. Becoming owner triggers a user-list fetch
			// and shows the admin text.
			case 1004:// 手表列表, 检查管理员身份是否变化
				String listReply = (String) msg.obj;
				if (listReply != null) {
					int status = NetUtils.firstParse(listReply);
					if (status == 0) {
						List<TerminalListResult> terminallist = NetUtils.secondParse(new TypeToken<List<TerminalListResult>>() {
						}.getType(), listReply);
						boolean canRefreshPage = false;
						for (TerminalListResult listed : terminallist) {
							if (terminal.terminalid.equals(listed.terminalid)) {
								if (terminal.isowner != listed.isowner) {
									terminal.isowner = listed.isowner;
									idToTerminal(terminal.terminalid).isowner = terminal.isowner;
									canRefreshPage = true;
								}
								break;
							}
						}
						if (canRefreshPage) {
							((SettingPager) pages.get(1)).refresh(terminal.isowner);
							if (terminal.isowner == 1) {// 获取到自己是管理员
								NetUtils.loadData(this, new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid),
										getApplicationContext());
								setting_center_guide_tv.setText(getString(R.string.admin_permission));
							} else {
								setting_center_guide_tv.setText("");
							}

						}

					}
				}
				break;
			// On success the config is cached in memory and saved as JSON under the same key that
			// initData reads, then the QR page is refreshed.
			case 1005:// 手表配置, 成功时刷新二维码
				waitdialog.dismiss();
				String configReply = (String) msg.obj;
				if (configReply != null) {
					int status = NetUtils.firstParse(configReply);
					if (status == 0) {
						terminalConfig = NetUtils.secondParse(TerminalConfigResult.class, configReply);
						GlobalParams.configs.put(terminal.terminalid, terminalConfig);
						SPUtils.saveString(getApplicationContext(), "TerminalConfigParams" + terminal.userterminalid, new Gson().toJson(terminalConfig));
						((QRCodePager) pages.get(1)).refresh(terminalConfig);
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
			// On success the global list is flagged as modified before the screen closes.
			case 1007:// DeleteTerminalParams,解绑手表
				waitdialog.dismiss();
				String deleteReply = (String) msg.obj;
				if (deleteReply != null) {
					int status = NetUtils.firstParse(deleteReply);
					if (status == 0) {
						GlobalParams.isListModified = true;
						finish();
					}
				} else {
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			// Success clears isEdited and isRunning and adopts the sent snapshot. isBackCommit is
			// reset on every outcome, so a failed back-commit does not finish later.
			case 1037:// UpdateUserTerminalInfoParams成功修改的时候的处理
				waitdialog.dismiss();
				String updateReply = (String) msg.obj;
				if (updateReply != null) {
					int status = NetUtils.firstParse(updateReply);
					if (status == 0) {
						isEdited = false;
						PromptManager.toast(getApplicationContext(), getString(R.string.info_update_success));
						terminalInfo = info;
						GlobalParams.isInfoModified = true;
						isRunning = false;
						if (isBackCommit) {
							finish();
						}
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				isBackCommit = false;
				break;
			// Transfer succeeded: the page is redrawn as non-owner and both the local and global
			// owner flags are set to 0.
			case 1038:
				waitdialog.dismiss();
				String ownerReply = (String) msg.obj;
				if (ownerReply != null) {
					int status = NetUtils.firstParse(ownerReply);
					if (status == 0) {
						PromptManager.toast(getApplicationContext(), "移交管理员成功");
						((SettingPager) pages.get(1)).refresh(0);
						terminal.isowner = 0;
						idToTerminal(terminal.terminalid).isowner = 0;
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;

			// A missing terminaluserlist becomes an empty list, keeping null to mean "not loaded
			// yet".
			case 1046:
				String userListReply = (String) msg.obj;
				if (userListReply != null) {
					int status = NetUtils.firstParse(userListReply);
					if (status == 0) {
						userList = NetUtils.secondParse(GetUserTerminalListResult.class, userListReply).terminaluserlist;
						if (userList == null) {
							userList = new ArrayList<String>();
						}
					}
				}
				break;
			// The switch's listener at once undoes the user's toggle and sends the request, so the
			// switch moves only here on success: the listener is detached, the switch flipped, the
			// reverting listener reattached, and smsopen in the global config updated to match.
			case 1053:// SetSMSOpenParams
				waitdialog.dismiss();
				String smsReply = (String) msg.obj;
				if (smsReply != null) {
					int status = NetUtils.firstParse(smsReply);
					if (status == 0) {
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(!buttonView.isChecked());
						buttonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								buttonView.setChecked(!isChecked);
								smsCheckedChanged(buttonView, isChecked);
							}
						});
						if (buttonView.isChecked()) {
							GlobalParams.configs.get(terminal.terminalid).smsopen = 1;
							PromptManager.toast(getApplicationContext(), "低电或紧急情况, 发送短信通知");
						} else {
							GlobalParams.configs.get(terminal.terminalid).smsopen = 0;
							PromptManager.toast(getApplicationContext(), "低电或紧急情况, 不发送短信通知");
						}
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
				}
				break;
			}

		};
	};

	/**
	 * Reports closed while no config has been loaded.
	 */
	public boolean smsIsOpen() {
		return terminalConfig != null && terminalConfig.smsopen == 1;
	}

	/**
	 * Remembers the switch for the 1053 reply and sends 1 for on and 0 for off.
	 */
	public void smsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		waitdialog.show();
		this.buttonView = buttonView;
		NetUtils.loadData(mHandler, new SetSMSOpenParams(GlobalParams.userkey, terminal.terminalid, isChecked ? 1 : 0), this);
	}

	@Override
	protected void onDestroy() {
		// Flagged before super so upload workers that finish later skip posting their result.
		mHandler.isDestroy = true;
		super.onDestroy();
	}

	/**
	 * Opens SilenceActivity for this watch, passing its id in the "terminalid" extra.
	 */
	public void jumpToSilenceActivity() {
		Intent intent = new Intent(getApplicationContext(), SilenceActivity.class);
		intent.putExtra("terminalid", terminal.terminalid);
		startActivity(intent);
	}
}
