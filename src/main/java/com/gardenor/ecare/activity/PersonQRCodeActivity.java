/*
 * Displays a QR code for a terminal and lets the user stop following it. The code string arrives
 * in the intent extras and is rendered to a 300 by 300 bitmap. Cancelling goes through a confirm
 * dialog. A non-owner deletes the terminal directly. An owner (isowner 1) relies on the follower
 * list fetched at startup: with no other followers the terminal is deleted; otherwise the owner
 * picks a new owner from a list of contact names, the ownership change is sent, and its success
 * triggers the delete. All server replies return to one handler, and a successful delete sets
 * result 300 and closes the activity.
 */
package com.gardenor.ecare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.DeleteTerminalParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListResult;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;

public class PersonQRCodeActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView person2dCodeImage;
	ImageView title_bar_menu_btn;
	TextView title_bar_name;
	private String terminalId;
	private String terminalName;
	private int isowner;
	/**
	 * Phone numbers of the other followers. The field is null until a successful list reply
	 * arrives, then holds a list that may be empty; the confirm dialog uses these three states to
	 * choose between retry, delete and handover.
	 */
	private List<String> userList;
	/**
	 * Shown while a delete or ownership change is pending, and dismissed by the handler when the
	 * reply comes back.
	 */
	private WaitDialog waitdialog;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personqrcode);
		initView();
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		waitdialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		Intent intent = getIntent();
		this.terminalId = intent.getStringExtra("terminalId");
		this.terminalName = intent.getStringExtra("terminalName");
		// A missing extra gives 0, so the user is then treated as a non-owner.
		this.isowner = intent.getIntExtra("isowner", 0);
		this.imei = intent.getStringExtra("imei");
		findViewById(R.id.cancelAttention_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CancelTerminalDialog dialog = new CancelTerminalDialog(
								PersonQRCodeActivity.this);
						dialog.show();
					}

				});
		title_bar_menu_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		title_bar_menu_btn.setOnClickListener(this);

		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_name.setText("我的二维码");
		person2dCodeImage = (ImageView) findViewById(R.id.person2dCodeImage);
		Bundle bundle = getIntent().getExtras();
		String qrCode = bundle.getString("qrcode");
		// A WriterException is only logged, and the image is left without a background.
		try {

			person2dCodeImage.setBackgroundDrawable(new BitmapDrawable(
					Create2DCode(qrCode)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Only owners prefetch the follower list, because only their cancel path needs it.
		if (isowner == 1) {
			NetUtils.loadData(
					handler,
					new GetUserTerminalListParams(GlobalParams.userkey,
							GlobalParams.userid, terminalId), this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Returns an ARGB bitmap the size of the matrix. Set modules become opaque black; the rest
	 * keep the array's initial 0, which is fully transparent.
	 */
	public Bitmap Create2DCode(String code) throws WriterException {
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(code,
				BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: pixel (x, y) goes to y*width+x, so (2, 1) in a 300-wide
					// matrix is index 302.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Confirm dialog for cancelling. Its sure button chooses between a direct delete and an owner
	 * handover, based on isowner and the state of userList.
	 */
	public class CancelTerminalDialog extends Dialog {
		TextView myTerminal;
		Button sureBtn;
		Button cancelBtn;
		Context context;

		public CancelTerminalDialog(Context context) {
			super(context);
			this.context = context;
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
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			WindowManager m = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
			int screenWidth = d.getWidth();
			// The width is the screen width minus 100 px; for example, a width of 720 gives 620,
			// which leaves a margin around the centered dialog.
			lp.width = screenWidth - 100; // 宽度设置
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			myTerminal = (TextView) findViewById(R.id.myTerminal);
			myTerminal.setText("是否取消关注" + terminalName + "?");
			sureBtn = (Button) findViewById(R.id.sureBtn);
			sureBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// Acts on finger release. Returning false lets the button's normal touch
					// handling continue.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
						if (isowner == 1) {
							// The owner must hand over the terminal before leaving, unless nobody else follows it
							if (userList == null) {
								// A null list means the follower reply has not arrived or had a
								// non-zero status, so the request is sent again and the user has
								// to confirm again later.
								PromptManager.toast(getApplicationContext(),
										"请稍后重试");
								NetUtils.loadData(
										handler,
										new GetUserTerminalListParams(
												GlobalParams.userkey,
												GlobalParams.userid, terminalId),
										PersonQRCodeActivity.this);
							} else if (userList.isEmpty()) {
								// With no other followers there is nobody to hand over to, so the
								// terminal is deleted directly.
								waitdialog.show();
								deleteTerminal();
							} else {
								changeOwner();
							}
						} else {
							waitdialog.show();
							deleteTerminal();
						}
					}
					return false;
				}
			});
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Handles the follower-list (1046), delete (1007) and ownership-change (1038) replies.
	 */
	private MyHandler handler = new MyHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1046: {
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					if (status == 0) {
						GetUserTerminalListResult result = NetUtils
								.secondParse(GetUserTerminalListResult.class,
										content);
						userList = result.terminaluserlist;
						// Turning a missing list into an empty one separates "loaded, no
						// followers" from "not loaded yet".
						if (userList == null) {
							userList = new ArrayList<String>();
						}
					}
				}
			}
				break;
			case 1007: {
				waitdialog.dismiss();
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					if (status == 0) {
						GlobalParams.isListModified = true;
						// Result code 300 and the global flag mark that the terminal list changed
						// before the activity closes.
						setResult(300);
						finish();
					}
				} else
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
			}
				break;
			case 1038: {
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					if (status == 0) {
						// A successful handover is followed by the delete. This break leaves the
						// switch before the dismiss below, so the wait dialog stays up until the
						// delete reply arrives.
						deleteTerminal();
						break;
					}
				} else
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				waitdialog.dismiss();
			}
				break;
			}
		}
	};

	private void deleteTerminal() {
		DeleteTerminalParams params = new DeleteTerminalParams(
				GlobalParams.userkey, GlobalParams.userid, terminalId);
		NetUtils.loadData(handler, params, PersonQRCodeActivity.this);
	}

	private void changeOwner() {
		// Names come back in the same order as userList, so a tapped position maps straight back
		// to the phone number sent as the new owner.
		final List<String> list = getContactName(userList);
		final Dialog dialog = new Dialog(PersonQRCodeActivity.this,
				R.style.list_dialog);
		View view = LayoutInflater.from(PersonQRCodeActivity.this).inflate(
				R.layout.dialog_list, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView list_view = (ListView) view.findViewById(R.id.dialog_listview);
		list_view.setAdapter(new MyAdapter(list));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				waitdialog.show();
				NetUtils.loadData(handler, new ChangeTerminalOwnerParams(
						GlobalParams.userkey, GlobalParams.userid, terminalId,
						imei, userList.get(position)), PersonQRCodeActivity.this);
			}
		});
		Button cancle = (Button) view.findViewById(R.id.dialog_dismiss);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText("请指定新的管理员");
		dialog.show();
	}

	/**
	 * Shows one centered text line per name. The hidden icon and the margins are set only when a
	 * row view is first inflated; recycled rows get their holder back from the view tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<String> list;

		public MyAdapter(List<String> list) {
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
			View view;
			ListViewHolder listViewHolder = null;
			if (convertView == null) {
				listViewHolder = new ListViewHolder();
				view = View.inflate(PersonQRCodeActivity.this
						.getApplicationContext(), R.layout.dialog_listview_item,
						null);
				listViewHolder.dialog_listview_imageview = (ImageView) view
						.findViewById(R.id.dialog_listview_imageview);
				listViewHolder.dialog_listview_textview = (TextView) view
						.findViewById(R.id.dialog_listview_textview);
				view.setTag(listViewHolder);
				listViewHolder.dialog_listview_imageview
						.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewHolder.dialog_listview_textview
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Converts a 10 dp top and bottom margin to pixels for this screen density.
				int m = DensityUtil.dip2px(
						PersonQRCodeActivity.this.getApplicationContext(), 10.0F);
				params.setMargins(0, m, 0, m);
				listViewHolder.dialog_listview_textview.setLayoutParams(params);
			} else {
				view = convertView;
				listViewHolder = (ListViewHolder) view.getTag();
			}
			listViewHolder.dialog_listview_textview.setText(list.get(position));
			return view;
		}
	}

	// 取得联系人名字,查不到时使用号码
	private List<String> getContactName(List<String> phoneList) {
		List<String> nameList = new ArrayList<String>();
		// Runs one lookup query per number and keeps only the first match's display name.
		for (int i = 0; i < phoneList.size(); i++) {
			// 调用URI
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneList.get(i)));
			// 取得联系人名字
			Cursor cursor = getContentResolver().query(uri,
					new String[] { "display_name" }, null, null, null);
			// The cursor may be null or empty; in either case the number itself is added, so the
			// result always has the same length as phoneList.
			if (cursor != null && cursor.moveToFirst()) {
				nameList.add(cursor.getString(0));
			} else {
				nameList.add(phoneList.get(i));
			}
			// The cursor is closed after both the found and the not-found branch.
			if (cursor != null) {
				cursor.close();
			}
		}
		return nameList;
	}

	public static class ListViewHolder {
		public ImageView dialog_listview_imageview;
		public TextView dialog_listview_textview;
	}

}
