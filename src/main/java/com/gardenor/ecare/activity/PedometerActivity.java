/*
 * Shows a terminal's step data on two swipeable pages, an hourly count page and a multi-day
 * analysis page, fed first from the local cache and then from the server. onCreate reads the
 * terminal's shared info record, clamps height and weight, builds the pages, and posts two handler
 * messages: 0 loads the cached lists into the pages, and 1 starts a request cycle that repeats
 * every minute. Server replies come back to the same handler, which parses them, pushes them into
 * the pages and stores the raw text in the cache. If height or weight was clamped, onResume asks
 * the user for both values once and sends the result to the server.
 */
package com.gardenor.ecare.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.extra.db.CacheManager;
import com.gardenor.ecare.extra.dialog.InputHeightAndWeightDialog;
import com.gardenor.ecare.extra.net.QueryStepDayListParams;
import com.gardenor.ecare.extra.net.QueryStepDayListResult;
import com.gardenor.ecare.extra.net.QueryStepHourListParams;
import com.gardenor.ecare.extra.net.QueryStepHourListResult;
import com.gardenor.ecare.extra.net.UpdateUserTerminalInfoParams;
import com.gardenor.ecare.extra.pedometer.AnalyzePager;
import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.ecare.extra.pedometer.MyViewPager;
import com.gardenor.ecare.extra.pedometer.PedometerAdapter;
import com.gardenor.ecare.extra.pedometer.StepCountPager;
import com.gardenor.ecare.viewpagerindicator.CirclePageIndicator;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PedometerActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_terminal_name_tv;
	private ImageView title_terminal_icon_iv;
	private String terminalid;
	private String userterminalid;
	private MyViewPager mViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Index 0 holds the StepCountPager and index 1 the AnalyzePager; the handler casts by these
	 * positions, so the order set in initView must not change.
	 */
	private ArrayList<BasePager> pages;
	private QueryUserTerminalInfoResult info;
	/**
	 * Set by onCreate when a value was defaulted or clamped; onResume consumes and clears it.
	 */
	private boolean showInputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedometer);
		terminalid = getIntent().getStringExtra("terminalid");
		userterminalid = getIntent().getStringExtra("userterminalid");
		// The record comes straight from the shared dict, so the clamping below writes into that
		// shared entry.
		info = GlobalParams.dict.get(terminalid);
		// Clamp height and weight to sane defaults and ask the user to confirm
		if (info.height == 0) {
			info.height = 140;
			showInputDialog = true;
		} else if (info.height < 30) {
			info.height = 30;
			showInputDialog = true;
		} else if (info.height > 200) {
			info.height = 200;
			showInputDialog = true;
		}
		// Weight follows the same pattern, with a default of 40 and a range of 5 to 185: for
		// example, 3 becomes 5 and 190 becomes 185.
		if (info.weight == 0) {
			info.weight = 40;
			showInputDialog = true;
		} else if (info.weight < 5) {
			info.weight = 5;
			showInputDialog = true;
		} else if (info.weight > 185) {
			info.weight = 185;
			showInputDialog = true;
		}

		// initView must run before initData and before the messages below, because both use the
		// views and pages it creates.
		initView();
		initData();
		// Cached data is shown first (0), then the server loop starts (1). Both are queued with no
		// delay, so they run after onCreate returns.
		mHandler.sendEmptyMessageDelayed(0, 0);
		mHandler.sendEmptyMessageDelayed(1, 0);
	}

	/**
	 * Handles local commands 0 and 1 plus the replies parsed as the hourly list (1055), the daily
	 * list (1056) and the profile update (1037).
	 */
	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				QueryStepHourListResult result1 = CacheManager.getStepHourList(
						PedometerActivity.this, GlobalParams.userid, terminalid);
				((StepCountPager) (pages.get(0))).setData(result1);
				QueryStepDayListResult result2 = CacheManager.getStepDayList(
						PedometerActivity.this, GlobalParams.userid, terminalid);
				((AnalyzePager) (pages.get(1))).setData(result2);
			}
				break;
			case 1:
				// Refresh from the server once a minute
				loadDataFromServer();
				// Re-posting itself forms the loop; onDestroy removes pending what=1 messages to
				// stop it.
				this.sendEmptyMessageDelayed(1, 60 * 1000);
				break;
			case 1055: {
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					// Only status 0 reaches the page and the cache, so a failed reply leaves the
					// last good data on screen.
					if (status == 0) {
						QueryStepHourListResult result = NetUtils.secondParse(
								QueryStepHourListResult.class, content);
						((StepCountPager) (pages.get(0))).setData(result);
						// The raw reply text is stored under the same user and terminal ids that
						// case 0 passes when reading the cache.
						CacheManager.saveStepHourList(PedometerActivity.this,
								GlobalParams.userid, terminalid, content);
					}
				}
			}
				break;
			case 1056: {
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					if (status == 0) {
						QueryStepDayListResult result = NetUtils.secondParse(
								QueryStepDayListResult.class, content);
						((AnalyzePager) (pages.get(1))).setData(result);
						CacheManager.saveStepDayList(PedometerActivity.this,
								GlobalParams.userid, terminalid, content);
					}
				}
			}
				break;
			case 1037:
				String content = (String) msg.obj;
				if (content != null) {
					int status = NetUtils.firstParse(content);
					// A non-zero status shows nothing; only a null reply gets the no-connection
					// toast.
					if (status == 0) {
						PromptManager.toast(getApplicationContext(),
								getString(R.string.info_update_success));
					}
				} else
					PromptManager
							.toast(getApplicationContext(),
									getString(R.string.app_no_connection));
				break;
			}
		}

	};

	/**
	 * Requests today's hourly list and a seven-day daily list. Both requests share one end time,
	 * today at 23:59:59 on the device's local date.
	 */
	private void loadDataFromServer() {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StringBuilder sb = new StringBuilder();
		// For a date D, the hourly range is D 00:00:00 to D 23:59:59.
		sb.append(date).append(" 00:00:00");
		String begintime = sb.toString();
		sb.setLength(0);
		sb.append(date).append(" 23:59:59");
		String endtime = sb.toString();

		NetUtils.loadData(mHandler, new QueryStepHourListParams(
				GlobalParams.userkey, terminalid, begintime, endtime), this);

		// Daily list covers the last seven days including today
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
				.currentTimeMillis() - 1000 * 60 * 60 * 24 * 6));
		// The start date above is 6 days back (1000*60*60*24*6 = 518,400,000 ms, within int
		// range), so together with the reused endtime the range covers seven calendar days.
		sb.setLength(0);
		sb.append(date).append(" 00:00:00");
		begintime = sb.toString();
		NetUtils.loadData(mHandler, new QueryStepDayListParams(
				GlobalParams.userkey, terminalid, begintime, endtime), this);

	}

	/**
	 * Fills the title bar with the terminal's display name and an icon chosen from userterminalid
	 * and the stored gender.
	 */
	private void initData() {
		title_terminal_name_tv.setText(CommonUtils.idToName(terminalid));
		Bitmap bm = ImageUtils.getImageBitmap(this, userterminalid,
				GlobalParams.dict.get(terminalid).gender);
		title_terminal_icon_iv.setImageBitmap(bm);
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);

		title_terminal_icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		title_terminal_name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		title_terminal_name_tv.setVisibility(View.VISIBLE);
		title_terminal_icon_iv.setVisibility(View.VISIBLE);

		findViewById(R.id.map_back_iv).setOnClickListener(this);

		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.pedometer));

		mViewPager = (MyViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pages = new ArrayList<BasePager>();
		// The step page receives the already clamped weight and height, so the clamping in
		// onCreate must happen before this.
		pages.add(new StepCountPager(PedometerActivity.this, info.weight,
				info.height));
		pages.add(new AnalyzePager(PedometerActivity.this));
		mViewPager.setAdapter(new PedometerAdapter(pages));
		indicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
		case R.id.map_back_iv:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the dialog is shown, so later resumes do not open it again.
		if (showInputDialog) {
			showInputDialog = false;
			InputHeightAndWeightDialog dialog = new InputHeightAndWeightDialog(
					PedometerActivity.this, info.height, info.weight,
					new InputHeightAndWeightDialog.InputOverCallBack() {
						@Override
						public void intputOver(int height, int weight) {
							// Updates the shared record and the step page locally, then sends the
							// whole profile, including the new height and weight, to the server.
							info.weight = weight;
							info.height = height;
							((StepCountPager)(pages.get(0))).updateHeightAndWeight(height, weight);
							NetUtils.loadData(
									mHandler,
									new UpdateUserTerminalInfoParams(
											GlobalParams.userkey,
											userterminalid, info.birthday,
											info.grade, info.mobile, info.name,
											info.relation, info.height,
											info.weight, info.gender),
											getApplicationContext());
						}
					});
			dialog.show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the handler's isDestroy flag and removes queued what=1 messages, which ends the
		// one-minute refresh loop.
		mHandler.isDestroy = true;
		mHandler.removeMessages(1);
	}
}
