/*
 * Builds the screen for adding, editing or viewing a geofence, then sends the chosen name,
 * terminals and alert rule to the server. onCreate reads the launch extras and chooses the lookup
 * or commit layout from intentype. initView then wires the views, and initData fills the three
 * summary rows. In edit mode, initData also asks the server which terminals the fence already
 * covers. Clicking the complete button sends a save or update request through NetUtils.loadData.
 * Replies come back to mHandler, which closes the page with result 10088 when the status is 0. The
 * selectedIds set is shared by the checkbox rows, the summary text and the request.
 */
package com.gardenor.location.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyInputFilter;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.net.QueryFencingRelationParams;
import com.gardenor.location.extra.net.QueryFencingRelationResult;
import com.gardenor.location.extra.net.SaveFencingParams;
import com.gardenor.location.extra.net.UpdateFencingParams;
import com.gardenor.location.utils.AnimationUtils;
import com.gardenor.location.utils.ImageUtils;
import com.gardenor.location.utils.ResourceUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 这是电子围栏添加--选择对象
 */

public class SafeCommitActivity extends Activity implements View.OnClickListener {

	/* 电子围栏名称 */
	private TextView safezoom_name_tv;
	private TextView safezoom_terminallist_tv;
	private TextView safezoom_rule_tv;

	/**
	 * Expandable panels under the three header rows, with arrows rotated to 90 degrees while a
	 * panel is open; they are assigned only in commit mode and stay null in lookup mode.
	 */
	private View safezoom_name_detail;
	private View safezoom_name_right_iv;
	private View safezoom_terminallist_detail;
	private View safezoom_terminallist_right_iv;
	private View safezoom_rule_detail;
	private View safezoom_rule_right_iv;

	/**
	 * 电子围栏定制弹窗
	 */
	private EditText dialog_safezoom_edittext;
	private ListView safezoom_terminallist_lv;
	private WaitDialog waitDialog;
	/**
	 * Terminal ids shown as checkbox rows; filled from the GlobalParams.dict keys only in iCare
	 * commit mode, otherwise left empty.
	 */
	private List<String> listIds;
	private MyAdapter adapter;
	/**
	 * Defaults to 1 when the extra is missing; any value other than 1 selects the editable commit
	 * layout.
	 */
	private int intentype;// 用于判断0是修改 1是查看
	private String fencingname = "";
	/**
	 * True sends a SaveFencingParams request; false sends an UpdateFencingParams request carrying
	 * fencingid and first loads the existing terminal relations.
	 */
	private boolean isAdd;
	private String fencingid;
	/**
	 * Alert rule code: 3 maps to radio button 1 and rule string 1, 1 to button 2 and rule 2, and 2
	 * to button 3 and rule 3; defaults to 3.
	 */
	private int notice;
	/**
	 * fencingtype and fencingdesc come from the intent and are passed unchanged into the save or
	 * update request.
	 */
	private int fencingtype;
	private String fencingdesc;
	/**
	 * 选中的ids
	 */
	private Set<String> selectedIds = new HashSet<String>();
	/**
	 * The terminal this page was opened for; it is kept in selectedIds for the whole life of the
	 * page.
	 */
	private String terminalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Must run before setContentView because it chooses which layout is inflated.
		intentype = intent.getIntExtra("intentype", 1);
		if (intentype == 1) {
			setContentView(ResourceUtils.getLayoutId(this,
					"gardenor_location_activity_safezoom_lookup"));
		} else {
			setContentView(ResourceUtils.getLayoutId(this,
					"gardenor_location_activity_safezoom_commit"));

		}
		terminalid = intent.getStringExtra("terminalid");
		// Adding the terminal first guarantees selectedIds is never empty, which getNames and
		// getIds rely on when they drop the leading comma.
		selectedIds.add(terminalid);
		isAdd = intent.getBooleanExtra("isAdd", false);
		// In add mode fencingname stays "" and fencingid stays null.
		if (!isAdd) {
			fencingname = intent.getStringExtra("fencingname");
			fencingid = intent.getStringExtra("fencingid");
		}
		notice = intent.getIntExtra("notice", 3);
		fencingtype = intent.getIntExtra("fencingtype", 1);
		fencingdesc = intent.getStringExtra("fencingdesc");
		// initView must run first: initData writes into the text views that initView looks up, and
		// initView needs terminalid for the avatar.
		initView();
		initData();
	}

	private void initData() {
		safezoom_name_tv.setText(fencingname);
		safezoom_terminallist_tv.setText(getNames());
		safezoom_rule_tv.setText(getCautionRule());
		// Edit mode only; the reply is handled in mHandler, which can add more terminals to
		// selectedIds and refresh the list.
		if (!isAdd) {
			String access_token = GlobalParams.userkey;
			NetUtils.loadData(mHandler, new QueryFencingRelationParams(
					access_token, terminalid, fencingid), this);
		}

	}

	/**
	 * 结束页面
	 */
	private void finishActivity() {
		// Only a reply with status 0 reaches this, so the caller gets 10088 after a successful
		// commit; the back button calls finish() without setting this result.
		setResult(10088);
		finish();
	}

	private void initView() {
		findViewById(ResourceUtils.getId(this, "title_bar_left_iv"))
				.setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(ResourceUtils.getId(
				this, "title_bar_title_tv"));
		ImageView icon_iv = (ImageView) findViewById(ResourceUtils.getId(this,
				"title_bar_terminal_icon_iv"));
		icon_iv.setVisibility(View.VISIBLE);
		// 设置头像
		Bitmap bitmap = ImageUtils.getImageBitmap(this,
				CommonUtils.getUserTerminalId(terminalid), GlobalParams
						.currentAppIsIcare() ? GlobalParams.dict
						.get(terminalid).gender : 0);
		icon_iv.setImageBitmap(bitmap);
		TextView name_tv = (TextView) findViewById(ResourceUtils.getId(this,
				"title_bar_terminal_name_tv"));
		name_tv.setVisibility(View.VISIBLE);

		if (GlobalParams.currentAppIsIcare()) {
			name_tv.setText(CommonUtils.idToName(terminalid));
		} else {
			name_tv.setText(getIntent().getStringExtra("deviceName"));
		}

		// Outside iCare, listIds stays empty, so the device list section is hidden in commit mode.
		if (!GlobalParams.currentAppIsIcare() && intentype != 1) {
			findViewById(ResourceUtils.getId(this, "device_list")).setVisibility(
					View.GONE);
		}

		if (intentype == 1) {
			title_bar_name
					.setText(getString(ResourceUtils.getStringId(this,
							"gardenor_location_details")));
		} else {
			title_bar_name
					.setText(getString(ResourceUtils.getStringId(this,
							"gardenor_location_settings")));
			findViewById(
					ResourceUtils.getId(this, "safezoom_name_layout"))
					.setOnClickListener(this);
			findViewById(
					ResourceUtils.getId(this,
							"safezoom_terminallist_layout"))
					.setOnClickListener(this);
			findViewById(ResourceUtils.getId(this, "safezoom_rule_layout"))
					.setOnClickListener(this);
			findViewById(ResourceUtils.getId(this, "safezoom_complete"))
					.setOnClickListener(this);
			safezoom_name_detail = findViewById(ResourceUtils.getId(this,
					"safezoom_name_detail"));
			safezoom_name_right_iv = findViewById(ResourceUtils.getId(this,
					"safezoom_name_right_iv"));
			findViewById(ResourceUtils.getId(this, "dialog_safezoom_home"))
					.setOnClickListener(this);
			findViewById(
					ResourceUtils.getId(this, "dialog_safezoom_grandmother"))
					.setOnClickListener(this);
			findViewById(
					ResourceUtils.getId(this, "dialog_safezoom_grandmahome"))
					.setOnClickListener(this);
			findViewById(ResourceUtils.getId(this, "dialog_safezoom_school"))
					.setOnClickListener(this);
			findViewById(
					ResourceUtils.getId(this, "dialog_safezoom_cramschool"))
					.setOnClickListener(this);
			findViewById(ResourceUtils.getId(this, "dialog_safezoom_teacher"))
					.setOnClickListener(this);
			safezoom_terminallist_detail = findViewById(ResourceUtils.getId(
					this, "safezoom_terminallist_detail"));
			dialog_safezoom_edittext = (EditText) findViewById(ResourceUtils
					.getId(this, "dialog_safezoom_edittext"));
			// Preloads the current name and puts the cursor at its end; in add mode this is "" and
			// position 0.
			dialog_safezoom_edittext.setText(fencingname);
			dialog_safezoom_edittext.setSelection(fencingname.length());
			// Mirrors each edit into safezoom_name_tv, which is what the complete button reads;
			// that view is assigned later in initView, but the watcher only fires on user input
			// after setup has finished.
			dialog_safezoom_edittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					safezoom_name_tv.setText(s);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			//软输入法输入特殊字符过滤
			dialog_safezoom_edittext.setFilters(new InputFilter[]{new MyInputFilter()});
		

			safezoom_terminallist_right_iv = findViewById(ResourceUtils
					.getId(this, "safezoom_terminallist_right_iv"));
			safezoom_terminallist_lv = (ListView) findViewById(ResourceUtils
					.getId(this, "safezoom_terminallist_lv"));
			// Each id in the dictionary becomes one checkbox row; which rows start checked is
			// decided in getView from selectedIds.
			listIds = new ArrayList<String>();
			if (GlobalParams.currentAppIsIcare()) {
				for (String id : GlobalParams.dict.keySet()) {
					listIds.add(id);
				}
			}
			adapter = new MyAdapter();
			safezoom_terminallist_lv.setAdapter(adapter);

			safezoom_rule_detail = findViewById(ResourceUtils.getId(this,
					"safezoom_rule_detail"));
			safezoom_rule_right_iv = findViewById(ResourceUtils.getId(this,
					"safezoom_rule_right_iv"));

			// 初始化报警规则按钮
			RadioGroup safezoom_rule_group = (RadioGroup) findViewById(ResourceUtils
					.getId(this, "safezoom_rule_group"));
			// Maps the incoming code to a radio button; any code other than 1 or 2 (for example 0)
			// checks button 1, while notice keeps its original value until the user picks a
			// button.
			if (notice == 1) {
				safezoom_rule_group.check(ResourceUtils.getId(this,
						"safezoom_rule_radioBtn2"));
			} else if (notice == 2) {
				safezoom_rule_group.check(ResourceUtils.getId(this,
						"safezoom_rule_radioBtn3"));
			} else {
				safezoom_rule_group.check(ResourceUtils.getId(this,
						"safezoom_rule_radioBtn1"));
			}
			// Attached after check() so the initial selection does not overwrite notice.
			safezoom_rule_group
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == ResourceUtils.getId(
									SafeCommitActivity.this,
									"safezoom_rule_radioBtn1")) {
								notice = 3;
								safezoom_rule_tv.setText(getCautionRule());

							} else if (checkedId == ResourceUtils.getId(
									SafeCommitActivity.this,
									"safezoom_rule_radioBtn2")) {
								notice = 1;
								safezoom_rule_tv.setText(getCautionRule());

							} else if (checkedId == ResourceUtils.getId(
									SafeCommitActivity.this,
									"safezoom_rule_radioBtn3")) {
								notice = 2;
								safezoom_rule_tv.setText(getCautionRule());

							}
						}
					});
			// The name panel starts open, with a 0 ms rotation so the arrow is already at 90
			// degrees without animating.
			safezoom_name_detail.setVisibility(View.VISIBLE);
			AnimationUtils.rotateAnimation(safezoom_name_right_iv, 0, 90, 0L);
		}

		// These three summary views exist in both layouts and must be found before initData writes
		// to them.
		safezoom_name_tv = (TextView) findViewById(ResourceUtils.getId(this,
				"safezoom_name_tv"));
		safezoom_terminallist_tv = (TextView) findViewById(ResourceUtils
				.getId(this, "safezoom_terminallist_tv"));
		safezoom_rule_tv = (TextView) findViewById(ResourceUtils.getId(this,
				"safezoom_rule_tv"));

		// Shown only while a save or update request is in flight; a touch outside the dialog does
		// not cancel it.
		waitDialog = new WaitDialog(this, ResourceUtils.getStyleId(this,
				"gardenor_location_wait_dialog"));
		waitDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Turns listIds into checkbox rows whose checked state reflects selectedIds and whose toggles
	 * update it.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listIds.size();
		}

		@Override
		public Object getItem(int position) {
			return listIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so each row gets its own
		 * listener bound to its own id.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 设置listview的item布局
			View view = View
					.inflate(
							SafeCommitActivity.this,
							ResourceUtils
									.getLayoutId(SafeCommitActivity.this,
											"listview_item_addtermile"), null);
			TextView safeadd_textview_title = (TextView) view
					.findViewById(ResourceUtils.getId(SafeCommitActivity.this,
							"safeadd_textview_title"));
			CheckBox safeadd_checkbox = (CheckBox) view
					.findViewById(ResourceUtils.getId(SafeCommitActivity.this,
							"safeadd_checkbox"));
			final String id = listIds.get(position);
			// Outside iCare every row shows the deviceName extra instead of a name looked up from
			// the id.
			if (GlobalParams.currentAppIsIcare()) {
				safeadd_textview_title.setText(CommonUtils.idToName(id));
			} else {
				safeadd_textview_title.setText(getIntent().getStringExtra(
						"deviceName"));
			}

			// 设置选中状态
			if (selectedIds.contains(id)) {
				// The checked state is set before the listener is attached, so this initial
				// setChecked does not add or remove ids.
				safeadd_checkbox.setChecked(true);
			} else {
				safeadd_checkbox.setChecked(false);
			}

			// 条目的点击和选中事件处理
			safeadd_checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								selectedIds.add(id);
								safezoom_terminallist_tv.setText(getNames());
							} else {
								// The page's own terminal can't be unchecked: the toast is shown
								// and setChecked(true) fires this listener again with isChecked
								// true, which re-adds the id (a no-op in the set) and refreshes
								// the summary.
								if(!terminalid.equals(id)){
								selectedIds.remove(id);
								safezoom_terminallist_tv.setText(getNames());
								}else {
									PromptManager.toast(getApplicationContext(), getString(ResourceUtils
											.getStringId(SafeCommitActivity.this, "gardenor_location_one_terminal_at_least")));
									buttonView.setChecked(true);
								}
							}
						}
					});

			return view;
		}
	}

	@Override
	public void onClick(View v) {

		// Leaves without setting the 10088 result code.
		if (v.getId() == ResourceUtils.getId(this, "title_bar_left_iv")) {
			finish();
		}
		else if (v.getId() == ResourceUtils.getId(this, "safezoom_complete")) {
			// Reads the summary view, which both the text watcher and the preset name buttons keep
			// in sync with the edit box.
			String name = safezoom_name_tv.getText().toString().trim();
			// A blank or whitespace-only name shows a prompt and sends no request.
			if ("".equals(name)) {
				PromptManager.toast(
						getApplicationContext(),
						getString(ResourceUtils.getStringId(this,
								"gardenor_location_set_safezoom_name")));
			} else {
				waitDialog.show();
				// Both request types carry the same comma-joined ids, description, name, type and
				// notice; update also adds fencingid.
				if (isAdd) {
					NetUtils.loadData(mHandler, new SaveFencingParams(
							GlobalParams.userkey, getIds(), fencingdesc, name,
							fencingtype, notice), this);
				} else {
					NetUtils.loadData(mHandler, new UpdateFencingParams(
							GlobalParams.userkey, getIds(), fencingdesc, name,
							fencingtype, notice, fencingid), this);
				}
			}
		} else if (v.getId() == ResourceUtils.getId(this,
				"safezoom_name_layout")) {
			// The three panels behave as an accordion: clicking an open header closes its panel,
			// and clicking a closed one first closes any other open panel and then opens its own,
			// so at most one panel is open.
			if (safezoom_name_detail.getVisibility() == View.VISIBLE) {
				closeDetail1();
			} else {
				if (safezoom_terminallist_detail.getVisibility() == View.VISIBLE) {
					closeDetail2();
				}
				if (safezoom_rule_detail.getVisibility() == View.VISIBLE) {
					closeDetail3();
				}
				openDetail1();
			}

		} else if (v.getId() == ResourceUtils.getId(this,
				"safezoom_terminallist_layout")) {
			if (safezoom_terminallist_detail.getVisibility() == View.VISIBLE) {
				closeDetail2();
			} else {
				if (safezoom_name_detail.getVisibility() == View.VISIBLE) {
					closeDetail1();
				}
				if (safezoom_rule_detail.getVisibility() == View.VISIBLE) {
					closeDetail3();
				}
				openDetail2();
			}
		} else if (v.getId() == ResourceUtils.getId(this,
				"safezoom_rule_layout")) {
			if (safezoom_rule_detail.getVisibility() == View.VISIBLE) {
				closeDetail3();
			} else {
				if (safezoom_name_detail.getVisibility() == View.VISIBLE) {
					closeDetail1();
				}
				if (safezoom_terminallist_detail.getVisibility() == View.VISIBLE) {
					closeDetail2();
				}
				openDetail3();
			}

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_home")) {
			// Each preset button writes the same string to the summary and the edit box and moves
			// the cursor to its end; the edit box's watcher sets the summary again with the same
			// text.
			String fencingName1 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name1"));
			safezoom_name_tv.setText(fencingName1);
			dialog_safezoom_edittext.setText(fencingName1);
			dialog_safezoom_edittext.setSelection(fencingName1.length());

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_grandmother")) {
			String fencingName2 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name2"));
			safezoom_name_tv.setText(fencingName2);
			dialog_safezoom_edittext.setText(fencingName2);
			dialog_safezoom_edittext.setSelection(fencingName2.length());

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_grandmahome")) {
			String fencingName3 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name3"));
			safezoom_name_tv.setText(fencingName3);
			dialog_safezoom_edittext.setText(fencingName3);
			dialog_safezoom_edittext.setSelection(fencingName3.length());

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_school")) {
			String fencingName4 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name4"));
			safezoom_name_tv.setText(fencingName4);
			dialog_safezoom_edittext.setText(fencingName4);
			dialog_safezoom_edittext.setSelection(fencingName4.length());

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_cramschool")) {
			String fencingName5 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name5"));
			safezoom_name_tv.setText(fencingName5);
			dialog_safezoom_edittext.setText(fencingName5);
			dialog_safezoom_edittext.setSelection(fencingName5.length());

		} else if (v.getId() == ResourceUtils.getId(this,
				"dialog_safezoom_teacher")) {
			String fencingName6 = getString(ResourceUtils.getStringId(this,
					"gardenor_location_default_fencing_name6"));
			safezoom_name_tv.setText(fencingName6);
			dialog_safezoom_edittext.setText(fencingName6);
			dialog_safezoom_edittext.setSelection(fencingName6.length());

		}

	}

	/**
	 * The close helpers hide a panel and turn its arrow from 90 back to 0 degrees over 200 ms; the
	 * open helpers do the reverse.
	 */
	private void closeDetail1() {
		safezoom_name_detail.setVisibility(View.GONE);
		AnimationUtils.rotateAnimation(safezoom_name_right_iv, 90, 0, 200L);
	}

	private void closeDetail2() {
		safezoom_terminallist_detail.setVisibility(View.GONE);
		AnimationUtils.rotateAnimation(safezoom_terminallist_right_iv, 90, 0,
				200L);
	}

	private void closeDetail3() {
		safezoom_rule_detail.setVisibility(View.GONE);
		AnimationUtils.rotateAnimation(safezoom_rule_right_iv, 90, 0, 200L);
	}

	private void openDetail1() {
		safezoom_name_detail.setVisibility(View.VISIBLE);
		AnimationUtils.rotateAnimation(safezoom_name_right_iv, 0, 90, 200L);
	}

	private void openDetail2() {
		safezoom_terminallist_detail.setVisibility(View.VISIBLE);
		AnimationUtils.rotateAnimation(safezoom_terminallist_right_iv, 0, 90,
				200L);
	}

	private void openDetail3() {
		safezoom_rule_detail.setVisibility(View.VISIBLE);
		AnimationUtils.rotateAnimation(safezoom_rule_right_iv, 0, 90, 200L);
	}

	/**
	 * Prefixes every name with a comma and then removes the first character, so ids a and b give
	 * ",A,B" and then "A,B". The order follows HashSet iteration, not the order of selection. This
	 * needs at least one id, which the terminalid invariant provides.
	 */
	private String getNames() {
		StringBuilder sb = new StringBuilder();
		for (String id : selectedIds) {
			sb.append(",").append(CommonUtils.idToName(id));
		}
		sb.deleteCharAt(0);
		return sb.toString();
	}

	/**
	 * Builds the same comma-joined form as getNames, but from raw ids; this is the list sent to
	 * the server.
	 */
	private String getIds() {
		StringBuilder sb = new StringBuilder();
		for (String id : selectedIds) {
			sb.append(",").append(id);
		}
		sb.deleteCharAt(0);
		return sb.toString();
	}

	// 获取告警规则
	public String getCautionRule() {
		// Returns "" for any code other than 1, 2 or 3, so the rule row shows nothing for such a
		// value.
		String cautionRule = "";
		switch (notice) {
		case 1:
			cautionRule = getString(ResourceUtils.getStringId(this,
					"gardenor_location_notice_rule2"));
			break;
		case 2:
			cautionRule = getString(ResourceUtils.getStringId(this,
					"gardenor_location_notice_rule3"));
			break;
		case 3:
			cautionRule = getString(ResourceUtils.getStringId(this,
					"gardenor_location_notice_rule1"));
			break;

		default:
			break;
		}
		return cautionRule;
	}

	/**
	 * Receives the loadData replies on the main thread; a null obj means no response was received
	 * and shows the no-connection prompt.
	 */
	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1011:
				// Dismisses the wait dialog before parsing; only status 0 closes the page, and any
				// other status leaves it open for another attempt.
				waitDialog.dismiss();
				String temp = (String) msg.obj;
				if (temp != null) {
					int status = NetUtils.firstParse(temp);
					if (status == 0) {
						finishActivity();
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(ResourceUtils
							.getStringId(SafeCommitActivity.this, "gardenor_location_app_no_connection")));
				}
				break;
			// The wait dialog is not shown for the relation query in initData, so this branch does
			// not dismiss it.
			case 1013:
				String str = (String) msg.obj;
				if (str != null) {
					int status = NetUtils.firstParse(str);
					if (status == 0) {
						List<QueryFencingRelationResult> result = NetUtils
								.secondParse(
										new TypeToken<List<QueryFencingRelationResult>>() {
										}.getType(), str);
						// Adds a returned terminal only in iCare mode and only if it is in the
						// local dictionary; ids already selected are ignored by the set.
						for (QueryFencingRelationResult queryFencingRelationResult : result) {
							if (GlobalParams.currentAppIsIcare()
									&& GlobalParams.dict
											.keySet()
											.contains(
													queryFencingRelationResult.terminalId)) {
								selectedIds
										.add(queryFencingRelationResult.terminalId);
							}
						}
						safezoom_terminallist_tv.setText(getNames());
						// 刷新界面
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					PromptManager.toast(getApplicationContext(), getString(ResourceUtils
							.getStringId(SafeCommitActivity.this, "gardenor_location_app_no_connection")));
				}

				break;
			case 1052:
				waitDialog.dismiss();
				String temp2 = (String) msg.obj;
				if (temp2 != null) {
					int status = NetUtils.firstParse(temp2);
					if (status == 0) {
						finishActivity();
					} 
				} else {
					PromptManager.toast(getApplicationContext(), getString(ResourceUtils
							.getStringId(SafeCommitActivity.this, "gardenor_location_app_no_connection")));
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set on the same handler object that was passed to every loadData call, after the
		// activity has been torn down.
		mHandler.isDestroy = true;
	}

}
