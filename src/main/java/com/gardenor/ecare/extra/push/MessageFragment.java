/*
 * Shows a message list built from CustomData records, with a date header row (type 8) inserted
 * wherever the date part of consecutive records changes. Each record row gets a title, icon, time
 * and content chosen by its type. processData rebuilds the shared data and list fields, and
 * refresh then notifies the adapter. A pull to refresh asks SecurityActivity to load more data
 * and, when that completes, posts message 1 to handler. Follow requests (type 2) send an accept or
 * reject over NetUtils, and the 1035 reply reads the selectItem and isauth fields stored at the
 * tap.
 */
package com.gardenor.ecare.extra.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.activity.PushMsgDetailActivity;
import com.gardenor.ecare.activity.SecurityActivity;
import com.gardenor.ecare.activity.SecurityActivity.CustomData;
import com.gardenor.ecare.extra.net.AuthPhoneParams;
import com.gardenor.ecare.extra.view.PullRefreshListView;
import com.gardenor.ecare.extra.view.PullRefreshListView.PullRefreshListener;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息中心的Fragment
 */
public class MessageFragment extends Fragment {
	/**
	 * Flattened rows read by the adapter: date headers of type 8 interleaved with records, rebuilt
	 * from scratch by processData.
	 */
	private List<CustomData> data = new ArrayList<CustomData>();
	private MyAdapter adapter;
	private PullRefreshListView lv;
	/**
	 * Indices in data of the last record of each date group; getView hides lv_divider on exactly
	 * these rows.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private CustomData deleteItem;
	/**
	 * Follow-request record whose ok or cancel button was last tapped; the 1035 branch of handler
	 * reads its logid, imei and phone.
	 */
	private CustomData selectItem;
	/**
	 * 1 when ok_btn was tapped, 0 for cancel_btn; it is sent with the request and passed to
	 * processLocalAuthPhoneData on success.
	 */
	private int isauth;

	/**
	 * Assumes oldData is ordered so that same-date records are adjacent, and each time holds a
	 * date, a space, then a clock time. Example with dates A, A, B: data becomes [hdrA, r0, r1,
	 * hdrB, r2] and list becomes [2, 4]. An empty oldData leaves data empty and list holding only
	 * -1, which matches no position.
	 */
	public void processData(List<CustomData> oldData) {
		// 将时间数据用另外的一个数据类型保存，根据其保存时的下标来更改视图中的显示
		list.clear();
		data.clear();
		for (int i = 0; i < oldData.size(); i++) {
			CustomData temp;
			if (i == 0) {
				temp = oldData.get(i);
				CustomData newTime = new CustomData();
				newTime.type = 8;
				newTime.time = formatDate(temp.time.split(" ")[0]);
				data.add(newTime);
			} else {
				temp = oldData.get(i - 1);
				String time = isTimeEqualse(oldData.get(i), temp);
				if (time != null) {
					// Before the new header is appended, data.size() - 1 is the previous record,
					// the last one of its date group.
					list.add(data.size() - 1);
					CustomData newTime = new CustomData();
					newTime.type = 8;
					newTime.time = formatDate(time);
					data.add(newTime);
				}
			}
			data.add(oldData.get(i));
		}
		// The final row closes the last date group, so it also loses its divider.
		list.add(data.size() - 1);
	}

	/***
	 * 格式化一下时间,如果是今天则显示"今天",如果是昨天则显示"昨天"，如果都不是则保留原日期，最后加上星期
	 * 
	 * @param date
	 * @return
	 */
	public String formatDate(String date) {
		// Expects numeric year-month-day; Calendar months are zero-based, hence the minus 1 below.
		// Hour and minute keep the current time's values, which the day checks below ignore.
		String[] split = date.split("-");

		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1,
				Integer.parseInt(split[2]));

		String dateStr = "";
		int i = c.get(Calendar.DAY_OF_WEEK);
		switch (i) {
		case Calendar.MONDAY:
			dateStr = getString(R.string.week_monday);
			break;
		case Calendar.TUESDAY:
			dateStr = getString(R.string.week_tuesday);
			break;
		case Calendar.WEDNESDAY:
			dateStr = getString(R.string.week_wednesday);
			break;
		case Calendar.THURSDAY:
			dateStr = getString(R.string.week_thursday);
			break;
		case Calendar.FRIDAY:
			dateStr = getString(R.string.week_firday);
			break;
		case Calendar.SATURDAY:
			dateStr = getString(R.string.week_saturday);
			break;
		case Calendar.SUNDAY:
			dateStr = getString(R.string.week_sunday);
			break;
		}
		if (DateUtils.isToday(c.getTimeInMillis())) {
			date = getString(R.string.today);
		} else if (DateUtils.isToday(c.getTimeInMillis() + 24 * 60 * 60 * 1000)) {
			date = getString(R.string.yesterday);
		}

		// The weekday name is appended directly after the date, "today" or "yesterday" text, with
		// no separator.
		return date + dateStr;

	}

	/**
	 * 判断两条数据的日期是否相同, 相同返回空 ，不同则返回第一条数据的日期
	 * 
	 * @param item1
	 * @param item2
	 * @return
	 */
	private String isTimeEqualse(CustomData item1, CustomData item2) {
		// In processData, item1 is the current record and item2 the previous one, so a non-null
		// result is the date of the new group.
		String time1 = item1.time.split(" ")[0];// 只截取日期,不要具体到时分秒
		String time2 = item2.time.split(" ")[0];
		if (time1.equals(time2)) {// 相同则直接返回 null
			return null;
		}
		return time1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view made again after onDestroyView takes refresh-complete messages again.
		handler.isDestroy = false;
		// The list is built in code rather than inflated, and is itself the fragment's view.
		lv = new PullRefreshListView(getActivity());
		lv.setCanRefresh(true);
		lv.setDividerHeight(0);
		lv.setPullRefreshListener(new PullRefreshListener() {

			@Override
			public void onRefresh() {
				((SecurityActivity) getActivity())
						.loadMoreData(new RefreshListener() {

							@Override
							public void loadDataComplete() {
								// Skips the message once onDestroyView has run, so that
								// onRefreshComplete is not called on a list that is gone.
								if (handler != null && !handler.isDestroy)
									handler.sendEmptyMessage(1);
							}
						});
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Refresh labels use the pattern month-day hour:minute:second; the same text is rebuilt in
		// refresh and in handler.
		lv.setRefreshTime(getString(R.string.refresh_time)
				+ new SimpleDateFormat("MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis())));
		return lv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created here, after onCreateView, so lv already exists.
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the list are one greater than the index in data, so 1 is
				// subtracted.
				CustomData item = data.get(position - 1);
				// Date headers cannot be deleted; returning true still consumes the long press.
				if (item.type == 8)
					return true;
				new DeleteMsgDialog(getActivity(), item).show();
				return true;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomData item = data.get(position - 1);
				// Type 6 opens the detail screen with type 61 when notice is 1 and 62 otherwise,
				// plus the fence id. Type 7 opens it with type 7 and no fence id. Other types do
				// nothing on tap.
				switch (item.type) {
				case 6:
					if (item.notice == 1) {
						Intent intent = new Intent(getActivity(),
								PushMsgDetailActivity.class);
						intent.putExtra("terminalid",
								((SecurityActivity) getActivity())
										.getTerminalid());
						intent.putExtra("type", 61);
						intent.putExtra("time", item.time);
						intent.putExtra("origilng", item.origilng);
						intent.putExtra("origilat", item.origilat);
						intent.putExtra("fencingid", item.fencingid);
						intent.putExtra("desc", item.content);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								PushMsgDetailActivity.class);
						intent.putExtra("terminalid",
								((SecurityActivity) getActivity())
										.getTerminalid());
						intent.putExtra("type", 62);
						intent.putExtra("time", item.time);
						intent.putExtra("origilng", item.origilng);
						intent.putExtra("origilat", item.origilat);
						intent.putExtra("fencingid", item.fencingid);
						intent.putExtra("desc", item.content);
						startActivity(intent);
					}
					break;
				case 7:
					Intent intent = new Intent(getActivity(),
							PushMsgDetailActivity.class);
					intent.putExtra("terminalid",
							((SecurityActivity) getActivity()).getTerminalid());
					intent.putExtra("type", 7);
					intent.putExtra("time", item.time);
					intent.putExtra("origilng", item.origilng);
					intent.putExtra("origilat", item.origilat);
					intent.putExtra("desc", item.content);
					startActivity(intent);
					break;
				}
			}
		});
	}

	public void refresh(List<CustomData> data) {
		// processData runs even before the view exists. The adapter is notified only once both lv
		// and adapter have been created.
		processData(data);
		if (lv != null && adapter != null) {
			adapter.notifyDataSetChanged();
			String refreshTime = getString(R.string.refresh_time)
					+ new SimpleDateFormat("MM-dd HH:mm:ss")
							.format(new Date(System.currentTimeMillis()));
			lv.setRefreshTime(refreshTime);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops loadDataComplete from posting; onCreateView resets the flag when the view is made
		// again.
		handler.isDestroy = true;
	}

	/**
	 * Serves rows straight from data by index; getItemId returns 0 for every row.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			final CustomData item = data.get(pos);
			// Header rows always get a fresh TextView and are never recycled.
			if (item.type == 8) {// 如果是时间分割栏则新建一个TextView
				TextView tv = new TextView(getActivity());
				v = tv;
				tv.setText(item.time);
				tv.setBackgroundColor(getResources().getColor(
						R.color.security_time));
				tv.setPadding(DensityUtil.dip2px(getActivity(), 7), 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(getResources().getColor(R.color.text1));
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
								getActivity(), 25)));
			} else {
				ViewHolder holder;
				// A recycled TextView is a header, so a record row inflates its own layout instead
				// of reusing it.
				if (v == null || v instanceof TextView) {
					v = View.inflate(getActivity(), R.layout.security_lv_item,
							null);
					holder = new ViewHolder();
					holder.title_tv = (TextView) v.findViewById(R.id.title_tv);
					holder.content_tv = (TextView) v
							.findViewById(R.id.content_tv);
					holder.ok_btn = (Button) v.findViewById(R.id.ok_btn);
					holder.cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
					holder.title_icon = (ImageView) v
							.findViewById(R.id.title_icon);
					holder.lv_divider = v.findViewById(R.id.lv_divider);
					holder.right_image = v.findViewById(R.id.right_image);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}

				// Uses a linear scan of list for each row drawn.
				if (list.contains(pos)) {
					holder.lv_divider.setVisibility(View.INVISIBLE);
				} else {
					holder.lv_divider.setVisibility(View.VISIBLE);
				}
				switch (item.type) {
				case 1:
					holder.title_tv.setText(getString(R.string.apply_result));
					holder.title_icon.setBackgroundResource(R.drawable.authpass);
					holder.right_image.setVisibility(View.GONE);
					break;
				case 2:
					holder.title_tv.setText(getString(R.string.follow_notice));
					holder.title_icon
							.setBackgroundResource(R.drawable.authphone_untreated);
					holder.right_image.setVisibility(View.GONE);
					// 同意或拒绝关注请求, the reply comes back as 1035
					View.OnClickListener authListener = new View.OnClickListener() {
						@Override
						public void onClick(View b) {
							// Only one record is remembered, so a second tap before the reply
							// arrives replaces it.
							selectItem = item;
							// Both buttons share one listener; the clicked view's id picks 1 or 0.
							isauth = b.getId() == R.id.ok_btn ? 1 : 0;
							NetUtils.loadData(handler, new AuthPhoneParams(GlobalParams.userkey,
									GlobalParams.userid, item.phone, item.imei, isauth, item.logid), getActivity());
						}
					};
					holder.ok_btn.setOnClickListener(authListener);
					holder.cancel_btn.setOnClickListener(authListener);
					break;
				case 3:
					holder.title_tv
							.setText(getString(R.string.transfer_admin));
					holder.title_icon
							.setBackgroundResource(R.drawable.ownerchange);
					holder.right_image.setVisibility(View.GONE);
					break;
				case 4:
					holder.title_tv.setText(getString(R.string.chager_notice));
					holder.title_icon.setBackgroundResource(R.drawable.ischager);
					holder.right_image.setVisibility(View.GONE);
					break;
				case 5:
					holder.title_tv
							.setText(getString(R.string.low_battery_notice));
					holder.title_icon.setBackgroundResource(R.drawable.islowbat);
					holder.right_image.setVisibility(View.GONE);
					break;
				case 6:
					if (item.notice == 1) {
						holder.title_tv.setText(getString(R.string.arrived_notice));
						holder.title_icon
								.setBackgroundResource(R.drawable.pushfencing_come);
					} else {
						holder.title_tv.setText(getString(R.string.leave_notice));
						holder.title_icon
								.setBackgroundResource(R.drawable.pushfencing_gone);
					}
					holder.right_image.setVisibility(View.VISIBLE);
					break;
				case 7:
					holder.title_tv.setText("SOS报警");
					holder.title_icon.setBackgroundResource(R.drawable.sosmsg);
					holder.right_image.setVisibility(View.VISIBLE);
					break;
				}
				// The buttons show only on a follow request not yet answered (isauth 0).
				int authVisibility = item.type == 2 && item.status == 0 ? View.VISIBLE : View.GONE;
				holder.ok_btn.setVisibility(authVisibility);
				holder.cancel_btn.setVisibility(authVisibility);
				// Drops the seconds by cutting at the last colon. For example, 08:05:30 becomes
				// 08:05, followed by two spaces and the content. The span over characters 0 to 5
				// then colors "08:05", which assumes the clock part is at least five characters
				// long.
				String time = item.time.split(" ")[1];
				time = time.substring(0, time.lastIndexOf(":")) + "  "
						+ item.content;
				SpannableStringBuilder builder = new SpannableStringBuilder(
						time);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.text1));
				builder.setSpan(redSpan, 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.content_tv.setText(builder);
			}
			return v;
		}
	}

	/**
	 * Caches the views of security_lv_item so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView title_tv;
		public TextView content_tv;
		public Button ok_btn;
		public Button cancel_btn;
		public ImageView title_icon;
		public View lv_divider;
		public View right_image;
	}

	/**
	 * Confirms and performs deletion of one record, chosen by a long press.
	 */
	private class DeleteMsgDialog extends Dialog {
		private CustomData customData;

		public DeleteMsgDialog(Context context, CustomData customData) {
			super(context);
			this.customData = customData;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Window window = getWindow();
			//去掉标题
			window.requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = this.getWindow();
			// Centers the dialog and sets its width from GlobalParams.dialogWidth.
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = GlobalParams.dialogWidth; // 设置dialog宽度
			dialogWindow.setAttributes(lp);
			// A transparent ColorDrawable lets only the layout's own background show.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void initDialogView() {
			TextView myTerminal = (TextView) this.findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));
			TextView dialog_msg_tv = (TextView) this
					.findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText(getString(R.string.confirm_delete));
			// Acts on ACTION_UP only; returning false leaves the event to the button's own
			// handling.
			this.findViewById(R.id.sureBtn).setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								dismiss();
								Uri uri;
								// The record type picks the content URI, and any type outside 1 to
								// 6 falls to the SOS URI.
								if (customData.type == 1) {
									uri = MyContentProvider.AUTHPASS_URI;
								} else if (customData.type == 2) {
									uri = MyContentProvider.AUTHPHONE_URI;
								} else if (customData.type == 3) {
									uri = MyContentProvider.OWNERCHANGE_URI;
								} else if (customData.type == 4) {
									uri = MyContentProvider.ISCHAGER_URI;
								} else if (customData.type == 5) {
									uri = MyContentProvider.ISLOWBAT_URI;
								} else if (customData.type == 6) {
									uri = MyContentProvider.PUSHFENCING_URI;
								} else {
									uri = MyContentProvider.SOSMSG_URI;
								}
								((SecurityActivity) getActivity()).delete(uri,
										customData._id, customData);
								// Removes the row from the shown list at once, without waiting for
								// the list to be rebuilt.
								data.remove(customData);
								adapter.notifyDataSetChanged();
								break;
							}
							return false;
						}
					});
			this.findViewById(R.id.cancelBtn).setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								dismiss();
								break;
							}
							return false;
						}
					});
		}
	}

	/**
	 * Receives message 1 when a refresh completes, 1035 for a follow-request reply and 1045 for a
	 * delete reply.
	 */
	private MyHandler handler = new MyHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String refreshTime = getString(R.string.refresh_time)
						+ new SimpleDateFormat("MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
				// Ends the pull refresh and shows the new refresh time.
				lv.onRefreshComplete(refreshTime);
				break;
			case 1035:// 处理操作时服务端返回的信息
				((SecurityActivity) getActivity()).dissmissWaitDialog();
				String result1 = (String) msg.obj;
				// A null obj is taken as no response and shown as a network prompt.
				if (result1 != null) {
					// A result of 0 stores the chosen isauth. A result of 7 toasts a timeout, and
					// 7 and every other nonzero result store status 3.
					int firstParse = NetUtils.firstParse(result1);
					if (firstParse == 0) {
						PromptManager.toast(getActivity(), "操作成功");
						((SecurityActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										isauth);
					} else if (firstParse == 7) {
						PromptManager.toast(getActivity(), "操作失败,该消息已超时");
						((SecurityActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										3);
					} else {
						((SecurityActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										3);
					}
				} else {
					PromptManager.toast(getActivity(), "请检查网络连接");
				}
				break;
			case 1045:// 删除
				((SecurityActivity) getActivity()).dissmissWaitDialog();
				String result3 = (String) msg.obj;
				if (result3 != null) {
					int firstParse = NetUtils.firstParse(result3);
					if (firstParse == 0) {
						PromptManager.toast(getActivity(), "操作成功");
						// On success, deletes the row by _id from the AUTHPHONE_URI table and from
						// data.
						getActivity().getContentResolver().delete(
								MyContentProvider.AUTHPHONE_URI, "_id = ?",
								new String[] { deleteItem._id });
						data.remove(deleteItem);
						adapter.notifyDataSetChanged();
					}
				} else {
					PromptManager.toast(getActivity(), "请检查网络连接");
				}
				break;
			}
		}

	};
}
