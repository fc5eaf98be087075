/*
 * Shows a tracked terminal's owners, followers and white-list numbers, and lets the owner put
 * those numbers into family, monitor and SOS slots. initData sends five or six queries at once,
 * and their replies arrive in mHandler. threadCount counts the replies down, and the last one runs
 * ownerProcessData, which builds the three User lists behind the adapters and the three slot
 * arrays. Slot edits only change local state and set isEdit. updateInfo later sends three save
 * requests, and updateThreadCount counts their replies before subThreadCount2 either closes the
 * screen or reloads through initData. A terminal-list query runs alongside the load, keeps the
 * owner flag current and switches listeners, adapters and the bottom bar between owner and
 * read-only modes.
 */
package com.gardenor.ecare.activity;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ecare.extra.ContactUtils;
import com.gardenor.ecare.extra.dialog.ContactEditDialog;
import com.gardenor.ecare.extra.dialog.EditDialogCallBack;
import com.gardenor.ecare.extra.dialog.EditDialogCallBack2;
import com.gardenor.ecare.extra.dialog.MultiDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyEditDialog3;
import com.gardenor.ecare.extra.dialog.MyMultiDialog;
import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.ContactInfo;
import com.gardenor.ecare.extra.net.DeleteWhiteListParams;
import com.gardenor.ecare.extra.net.GetAllUserTerminalParams;
import com.gardenor.ecare.extra.net.GetAllUserTerminalResult;
import com.gardenor.ecare.extra.net.KickTermimalUserParams;
import com.gardenor.ecare.extra.net.QueryFamilyParams;
import com.gardenor.ecare.extra.net.QueryFamilyResult;
import com.gardenor.ecare.extra.net.QueryMonitorNumberParams;
import com.gardenor.ecare.extra.net.QueryMonitorNumberResult;
import com.gardenor.ecare.extra.net.QuerySosParams;
import com.gardenor.ecare.extra.net.QuerySosResult;
import com.gardenor.ecare.extra.net.QueryWhiteListParams;
import com.gardenor.ecare.extra.net.QueryWhiteListResult;
import com.gardenor.ecare.extra.net.SaveFamilyParams;
import com.gardenor.ecare.extra.net.SaveMonitorNumberParams;
import com.gardenor.ecare.extra.net.SaveSosParams;
import com.gardenor.ecare.extra.net.SaveWhiteListParams;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.TerminalListParams;
import com.gardenor.ecare.extra.net.UpdateWhiteListParams;
import com.gardenor.ecare.extra.swipelistview.BaseSwipeListViewListener;
import com.gardenor.ecare.extra.swipelistview.MyAdapter;
import com.gardenor.ecare.extra.swipelistview.SwipeListView;
import com.gardenor.ecare.extra.swipelistview.User;
import com.gardenor.ecare.extra.view.PullRefreshScrollView;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FamilySettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The terminal passed in the launching intent under "terminal". Its isowner field, compared
	 * with 1 and 0 throughout, decides which editing actions are offered.
	 */
	private TerminalListResult terminal;
	/**
	 * Limits for this terminal: keynum, monitornum and emergencynum size the family, monitor and
	 * SOS slot arrays, and whitenum caps the white list. A keynum of -1 is treated as a terminal
	 * that has not been initialised. The value is cached in GlobalParams.configs by terminal id.
	 */
	private TerminalConfigResult config;

	private View white_number_add_btn;
	private SwipeListView white_number_lv;
	private SwipeListView care_number_lv;
	private SwipeListView owner_lv;

	/**
	 * adapter1, adapter2 and adapter3 show data1 (owners), data2 (followers) and data3 (white list
	 * and other slot numbers) in owner_lv, care_number_lv and white_number_lv.
	 */
	private MyAdapter adapter1;
	private MyAdapter adapter2;
	private MyAdapter adapter3;

	private TextView family_number_count_tv;
	private TextView monitor_number_count_tv;
	private TextView sos_number_count_tv;
	private TextView care_number_count_tv;
	private TextView white_number_count_tv;

	private View white_number_divider, care_number_divider;

	/**
	 * Free slots left in each category. Each count starts at its config limit, drops by one for
	 * every number placed in a slot, rises when a slot is released, and is shown in the matching
	 * count text view.
	 */
	private int family_number_count, monitor_number_count, sos_number_count;
	private InputMethodManager inputMethodManager;

	/**
	 * Slot arrays indexed by position on the terminal, which is the server idx minus one. A null
	 * entry is a free slot, and getFamilyOrder, getSosOrder and getMonitorOrder pick the lowest
	 * null.
	 */
	private User[] familyNumbers;
	private User[] sosNumbers;
	private User[] monitorNumbers;

	/**
	 * Raw query replies. Each stays null until its reply parses successfully. ownerProcessData
	 * builds nothing unless all five are non-null, and sets them back to null afterwards.
	 */
	private List<ContactInfo> familyList;
	private List<ContactInfo> monitorList;
	private List<ContactInfo> sosList;
	private List<QueryWhiteListResult> whiteList;
	/**
	 * Entries of the form phone:flag, where a flag of "1" marks an owner and anything else a
	 * follower.
	 */
	private List<String> ownerAndCareList;

	private MyEditDialog3 editDialog;

	/**
	 * Which list the last name-only long click came from (1 owner, 2 follower, 3 white list), so
	 * the rename refreshes the matching adapter.
	 */
	private int currentLongClickType;

	private WaitDialog waitdialog;

	private PullRefreshScrollView mScrollView;
	/**
	 * loadDataComplete turns true after the first full load. isEdit marks unsaved slot changes.
	 * isRunning blocks a second save triggered by back. isBackCommit makes subThreadCount2 close
	 * the screen instead of reloading.
	 */
	private boolean loadDataComplete, isEdit, isRunning, isBackCommit;
	/**
	 * Request replies arrive here keyed by msg.what, with the raw response string in msg.obj.
	 * msg.obj is null when a request got no response.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			String result;
			int resultCode;
			switch (msg.what) {
			case 1004: // TerminalListParams
				result = (String) msg.obj;
				if (result != null) {
					resultCode = NetUtils.firstParse(result);
					if (resultCode == 0) {

						// Compare the server's owner flag for this terminal with the local one. On
						// a change, copy it both to this activity's terminal and to the shared
						// entry in GlobalParams.terminalList.
						List<TerminalListResult> terminallist = NetUtils.secondParse(
								new TypeToken<List<TerminalListResult>>() {
								}.getType(), result);
						boolean needRefresh = false;
						for (TerminalListResult serverTerminal : terminallist) {
							if (terminal.terminalid.equals(serverTerminal.terminalid)) {
								if (terminal.isowner != serverTerminal.isowner) {
									terminal.isowner = serverTerminal.isowner;
									idToTerminal(terminal.terminalid).isowner = terminal.isowner;
									needRefresh = true;
								}
								break;
							}
						}
						// Owner mode gets the edit/transfer/remove and edit/delete menus plus the
						// bottom bar. Otherwise every list gets the name-only menu and the bottom
						// bar is hidden.
						if (needRefresh) {
							if (terminal.isowner == 1) {
								care_number_lv.setOnItemLongClickListener(new CareNumberOnItemLongClickListener());
								white_number_lv.setOnItemLongClickListener(new WhiteNumberOnItemLongClickListener());
								findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
								adapter1.setIsowner(true);
								adapter2.setIsowner(true);
								adapter3.setIsowner(true);
							} else {
								care_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(2));
								white_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(3));
								findViewById(R.id.bottom_layout).setVisibility(View.GONE);
								adapter1.setIsowner(false);
								adapter2.setIsowner(false);
								adapter3.setIsowner(false);
							}
						}
					}
					NetUtils.firstParse(result);
				} else {
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			// The config reply is cached, so later loads skip this request unless keynum is still
			// -1. A failed reply still counts down so the load can finish, and ownerProcessData
			// then reports the missing config.
			case 1005: // TerminalConfigParams
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					config = NetUtils.secondParse(TerminalConfigResult.class, result);
					GlobalParams.configs.put(terminal.terminalid, config);
				}
				subThreadCount();
				break;
			// These three cases call subThreadCount2, so they are counted against the three added
			// to updateThreadCount before each updateInfo call. Their result is not examined, and
			// each reply, null included, counts down so the follow-up always runs.
			case 1016:
				result = (String) msg.obj;
				if (result != null) {
					NetUtils.firstParse(result);
				}
				subThreadCount2();
				break;
			case 1020:
				result = (String) msg.obj;
				if (result != null) {
					NetUtils.firstParse(result);
				}
				subThreadCount2();
				break;
			case 1018:
				result = (String) msg.obj;
				if (result != null) {
					NetUtils.firstParse(result);
				}
				subThreadCount2();
				break;
			// A successful reply with no user list becomes an empty list. This keeps an empty
			// terminal apart from a failed request, which leaves the field null.
			case 1050:
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					ownerAndCareList = NetUtils.secondParse(GetAllUserTerminalResult.class, result).terminaluserlist;
					if (ownerAndCareList == null)
						ownerAndCareList = new ArrayList<String>();
				}
				subThreadCount();
				break;
			// After the server removes a follower, that follower's number is cleared from every
			// slot and its row is dropped, then the slots are saved. Adding three before
			// updateInfo matches the three save replies, and the last of them triggers a reload.
			case 1051: // KickTermimalUserParams
				waitdialog.dismiss();
				result = (String) msg.obj;
				if (result != null) {
					if (NetUtils.firstParse(result) == 0) {
						remove(careSelectUser);
						data2.remove(careSelectUser);
						careSelectUser = null;
						updateThreadCount += 3;
						updateInfo();
					}
				}
				break;
			case 1015:
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					familyList = NetUtils.secondParse(QueryFamilyResult.class, result).family;
					if (familyList == null)
						familyList = new ArrayList<ContactInfo>();
				}
				subThreadCount();
				break;
			case 1019:
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					monitorList = NetUtils.secondParse(QueryMonitorNumberResult.class, result).monitor;
					if (monitorList == null)
						monitorList = new ArrayList<ContactInfo>();
				}
				subThreadCount();
				break;
			case 1017:
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					sosList = NetUtils.secondParse(QuerySosResult.class, result).sos;
					if (sosList == null)
						sosList = new ArrayList<ContactInfo>();
				}
				subThreadCount();
				break;
			case 1021: // QueryWhiteListParams
				result = (String) msg.obj;
				if (result != null && NetUtils.firstParse(result) == 0) {
					whiteList = NetUtils.secondParse(new TypeToken<List<QueryWhiteListResult>>() {
					}.getType(), result);
				}
				subThreadCount();
				break;
			// The new white-list number only appears after the save round trip, whose last reply
			// reloads everything through initData.
			case 1022: // SaveWhiteListParams
				waitdialog.dismiss();
				result = (String) msg.obj;
				if (result != null) {
					if (NetUtils.firstParse(result) == 0) {
						updateThreadCount += 3;
						updateInfo();
					}
				} else {
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			// Ownership has moved to the chosen follower, so this user drops to read-only mode.
			// The current slot arrays are still sent once before the reload.
			case 1038: // ChangeTerminalOwnerParams
				waitdialog.dismiss();
				result = (String) msg.obj;
				if (result != null) {
					if (NetUtils.firstParse(result) == 0) {
						terminal.isowner = 0;
						idToTerminal(terminal.terminalid).isowner = 0;
						updateThreadCount += 3;
						updateInfo();
						care_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(2));
						white_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(3));
						findViewById(R.id.bottom_layout).setVisibility(View.GONE);
						adapter1.setIsowner(false);
						adapter2.setIsowner(false);
						adapter3.setIsowner(false);
					} else {
						waitdialog.dismiss();
					}
				} else {
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			// Same flow as a follower removal, using whiteSelectUser and data3.
			case 1024: // DeleteWhiteList
				waitdialog.dismiss();
				result = (String) msg.obj;
				if (result != null) {
					if (NetUtils.firstParse(result) == 0) {
						remove(whiteSelectUser);
						data3.remove(whiteSelectUser);
						whiteSelectUser = null;
						updateThreadCount += 3;
						updateInfo();
					}
				} else {
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			// The row was already changed locally when the edit was made, so this reply only shows
			// the network prompt when there was no response.
			case 1023: // UpdateWhiteListParams
				result = (String) msg.obj;
				if (result != null) {
					NetUtils.firstParse(result);
				} else {
					PromptManager.toast(getApplicationContext(), "请检查网络连接");
				}
				break;
			}
		}
	};

	/**
	 * Outstanding load replies. initData sets it to five, plus one when the config must be
	 * fetched. Reaching zero is the only point where the lists are rebuilt.
	 */
	private int threadCount;

	/**
	 * Called once per load reply, successful or not. The last call builds the lists, hides the
	 * wait dialog and enables the save on back.
	 */
	private synchronized void subThreadCount() {
		if (--threadCount == 0) {
			ownerProcessData();
			waitdialog.dismiss();
			loadDataComplete = true;
		}
	}

	/**
	 * Outstanding save replies. Every shown caller adds three before calling updateInfo, one for
	 * each save request it sends.
	 */
	private int updateThreadCount;

	/**
	 * Example: back is pressed with edits, so the count goes from 0 to 3. Three replies take it
	 * back to 0, and with isBackCommit set the screen closes without reloading. Otherwise initData
	 * reloads the saved state.
	 */
	private synchronized void subThreadCount2() {
		if (--updateThreadCount == 0) {
			if (isBackCommit) {
				waitdialog.dismiss();
				finish();
			} else {
				initData();
			}
		}
	}

	/**
	 * The user chosen by the last long click in each menu. The reply handlers for remove and
	 * delete read these fields, so they must stay set until those replies arrive.
	 */
	private User whiteSelectUser, ownerSelectUser, careSelectUser;
	private List<User> data3 = new ArrayList<User>(), data2 = new ArrayList<User>(),
			data1 = new ArrayList<User>();

	/**
	 * Build all three lists from the five query replies. A null list means that request failed,
	 * and a keynum of -1 means the terminal has not been set up.
	 */
	private void ownerProcessData() {
		String refreshDate = "最近更新:" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		// A pull-to-refresh must end its animation; a programmatic load only updates the shown
		// time, formatted as month-day hours:minutes:seconds.
		if (isUserRefresh) {
			isUserRefresh = false;
			mScrollView.onRefreshComplete(refreshDate);
		} else {
			mScrollView.setRefreshTime(refreshDate);
		}
		if (whiteList != null && ownerAndCareList != null && familyList != null && monitorList != null
				&& sosList != null) {
			if (config != null) {
				// Counts and slot arrays start from the config limits. For example, keynum 4 gives
				// four empty family slots and a count of 4 before matching.
				if (config.keynum != -1) {
					family_number_count = config.keynum;
					monitor_number_count = config.monitornum;
					sos_number_count = config.emergencynum;
					data1.clear();
					data2.clear();
					data3.clear();

					familyNumbers = new User[family_number_count];
					sosNumbers = new User[sos_number_count];
					monitorNumbers = new User[monitor_number_count];
					User user;
					String[] splits;

					// Owners and followers are matched to slots first. The name saved locally is
					// preferred to the phone's contact name, and it also serves as the relation.
					for (String s : ownerAndCareList) {
						splits = s.split(":");
						user = new User();
						user.phone = splits[0];
						user.name = SPUtils.getString(getApplicationContext(), user.phone, null);
						if (user.name == null) {
							user.name = ContactUtils.getContactName(this, user.phone);
						}
						user.relation = user.name;
						// These calls also flag the matching family, monitor and SOS entries, so
						// the loops further down do not list the same number again.
						isFamilyNumber(user);
						isMonitorNumber(user);
						isSosNumber(user);
						if ("1".equals(splits[1])) {
							data1.add(user);
						} else {
							data2.add(user);
						}
					}

					// Every white-list entry goes into data3 with its phoneid, which the update
					// and delete requests need.
					for (QueryWhiteListResult result : whiteList) {
						user = new User();
						user.phone = result.phone.phonenumber;
						user.relation = result.phone.phonename;
						user.name = SPUtils.getString(getApplicationContext(), user.phone, null);
						if (user.name == null) {
							user.name = ContactUtils.getContactName(this, user.phone);
						}
						user.phoneid = result.phoneid;
						isFamilyNumber(user);
						isMonitorNumber(user);
						isSosNumber(user);
						data3.add(user);
					}

					// Numbers that hold a slot but are not owners, followers or white-listed still
					// get a row in data3; entries with an empty number are skipped. Each new row
					// also runs the monitor and SOS checks. So a number in both the family and SOS
					// lists whose SOS index fits is flagged by the family loop and skipped by the
					// SOS loop.
					ContactInfo info;
					for (int i = 0; i < familyList.size(); i++) {
						info = familyList.get(i);
						if (!info.isInWhiteOrCare && !"".equals(info.phonenumber)) {
							user = new User();
							user.phone = info.phonenumber;
							user.relation = info.phonename;
							user.name = SPUtils.getString(getApplicationContext(), user.phone, null);
							if (user.name == null) {
								user.name = ContactUtils.getContactName(this, user.phone);
							}
							isFamilyNumber(user);
							isMonitorNumber(user);
							isSosNumber(user);
							data3.add(user);
						}
					}

					for (int i = 0; i < monitorList.size(); i++) {
						info = monitorList.get(i);
						if (!info.isInWhiteOrCare && !"".equals(info.phonenumber)) {
							user = new User();
							user.phone = info.phonenumber;
							user.relation = info.phonename;
							user.name = SPUtils.getString(getApplicationContext(), user.phone, null);
							if (user.name == null) {
								user.name = ContactUtils.getContactName(this, user.phone);
							}
							isFamilyNumber(user);
							isMonitorNumber(user);
							isSosNumber(user);
							data3.add(user);
						}
					}

					for (int i = 0; i < sosList.size(); i++) {
						info = sosList.get(i);
						if (!info.isInWhiteOrCare && !"".equals(info.phonenumber)) {
							user = new User();
							user.phone = info.phonenumber;
							user.relation = info.phonename;
							user.name = SPUtils.getString(getApplicationContext(), user.phone, null);
							if (user.name == null) {
								user.name = ContactUtils.getContactName(this, user.phone);
							}
							isFamilyNumber(user);
							isMonitorNumber(user);
							isSosNumber(user);
							data3.add(user);
						}
					}

					// Clearing the replies means a later load in which one request fails shows the
					// network prompt instead of mixing in stale lists. The is*Number methods need
					// these lists, and the shown code calls them only inside this block.
					whiteList = null;
					ownerAndCareList = null;
					familyList = null;
					monitorList = null;
					sosList = null;
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
					adapter3.notifyDataSetChanged();
					// The follower divider is hidden when there are no followers. The white-list
					// divider is hidden only when a non-owner has no rows to see there.
					if (data2.size() == 0) {
						care_number_divider.setVisibility(View.GONE);
					} else {
						care_number_divider.setVisibility(View.VISIBLE);
					}
					if (terminal.isowner == 0 && data3.size() == 0) {
						white_number_divider.setVisibility(View.GONE);
					} else {
						white_number_divider.setVisibility(View.VISIBLE);
					}
					// Free follower places are nine minus the current followers, but never more
					// than the free white-list places. Example: whitenum 10 with 7 rows in data3
					// and 2 followers gives 7, capped to 3.
					int care_number_count = 9 - data2.size();
					int white_number_count = config.whitenum - data3.size();
					// Adding white-list numbers is offered only to the owner, and only while
					// white-list space remains.
					if (terminal.isowner == 1 && white_number_count > 0) {
						white_number_add_btn.setVisibility(View.VISIBLE);
					} else {
						white_number_add_btn.setVisibility(View.GONE);
					}
					if (care_number_count > white_number_count) {
						care_number_count = white_number_count;
					}
					care_number_count_tv.setText(new StringBuilder(String.valueOf(care_number_count)).toString());
					white_number_count_tv.setText(new StringBuilder(String.valueOf(white_number_count)).toString());
					family_number_count_tv.setText(family_number_count + "");
					monitor_number_count_tv.setText(monitor_number_count + "");
					sos_number_count_tv.setText(sos_number_count + "");
				} else {
					PromptManager.toast(getApplicationContext(), "请先打开手表完成初始化");
				}
			} else {
				PromptManager.toast(getApplicationContext(), "请检查网络连接");
			}
		} else {
			PromptManager.toast(getApplicationContext(), "请检查网络连接");
		}
	}

	/**
	 * Puts user into the family slot given by the matching entry's one-based idx, when idx is
	 * within keynum. Example: idx 2 with keynum 4 sets isFamily to 1, fills familyNumbers[1] and
	 * lowers the free count by one. A match past the limit is ignored and leaves the entry
	 * unflagged. Every matching entry is applied, so a number listed twice fills two slots and
	 * keeps the last index.
	 */
	public void isFamilyNumber(User user) {
		for (ContactInfo info : familyList) {
			if (user.phone.equals(info.phonenumber)) {
				if (info.idx <= config.keynum) {
					user.isFamily = info.idx - 1;
					familyNumbers[user.isFamily] = user;
					family_number_count--;
					info.isInWhiteOrCare = true;
				}
			}
		}
	}

	/**
	 * Same rule as isFamilyNumber for the monitor slots, bounded by monitornum.
	 */
	private void isMonitorNumber(User user) {
		for (ContactInfo info : monitorList) {
			if (user.phone.equals(info.phonenumber)) {
				if (info.idx <= config.monitornum) {
					user.isMonitor = info.idx - 1;
					monitorNumbers[user.isMonitor] = user;
					monitor_number_count--;
					info.isInWhiteOrCare = true;
				}
			}
		}
	}

	/**
	 * Same rule as isFamilyNumber for the SOS slots, bounded by emergencynum.
	 */
	private void isSosNumber(User user) {
		for (ContactInfo info : sosList) {
			if (user.phone.equals(info.phonenumber)) {
				if (info.idx <= config.emergencynum) {
					user.isSos = info.idx - 1;
					sosNumbers[user.isSos] = user;
					sos_number_count--;
					info.isInWhiteOrCare = true;
				}
			}
		}
	}

	/**
	 * The wait dialog shown here is dismissed by subThreadCount when the last load reply arrives.
	 * The owner sync runs alongside and does not count toward threadCount.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_setting);
		terminal = getIntent().getParcelableExtra("terminal");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		waitdialog.show();
		initData();
		syncIsowner();
	}

	/**
	 * Starts one load round. Five queries always go out, and the config query is added when no
	 * config is cached or the cached one has keynum -1. threadCount must be set before any request
	 * is sent, since each reply decrements it.
	 */
	private void initData() {
		threadCount = 5;
		if (GlobalParams.configs.get(terminal.terminalid) == null) {
			threadCount++;
			NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), this);
		} else {
			config = GlobalParams.configs.get(terminal.terminalid);
			if (config.keynum == -1) {
				threadCount++;
				NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), this);
			}
		}

		NetUtils.loadData(mHandler, new QueryWhiteListParams(GlobalParams.userkey, terminal.terminalid), this);
		NetUtils.loadData(mHandler, new GetAllUserTerminalParams(GlobalParams.userkey, GlobalParams.userid,
				terminal.terminalid), this);
		NetUtils.loadData(mHandler, new QueryFamilyParams(GlobalParams.userkey, terminal.terminalid), this);
		NetUtils.loadData(mHandler, new QueryMonitorNumberParams(GlobalParams.userkey, terminal.terminalid), this);
		NetUtils.loadData(mHandler, new QuerySosParams(GlobalParams.userkey, terminal.terminalid), this);
	}
	
	/**
	 * Fetches the user's terminal list. Its reply is handled under 1004 and only updates the owner
	 * flag and UI mode; it is not part of the load count.
	 */
	private void syncIsowner(){
		NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey,GlobalParams.userid),getApplicationContext());
	}

	/**
	 * The wait dialog cannot be closed by touching outside it, so it stays up until the code
	 * dismisses it.
	 */
	private void initTitleAndDialog() {

		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		waitdialog.setCanceledOnTouchOutside(false);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("家庭成员");

		ImageView title_bar_right_image = (ImageView) findViewById(R.id.title_bar_right_iv);
		title_bar_right_image.setBackgroundResource(R.drawable.family_setting_help);
		// The shared title bar keeps its right button invisible until a screen uses it.
		title_bar_right_image.setVisibility(View.VISIBLE);
		title_bar_right_image.setOnClickListener(this);
	}

	/**
	 * Owners and non-owners differ in the long-click menus, the bottom bar and the flag passed to
	 * each adapter; the owner list always uses the name-only menu. The 1004 and 1038 branches
	 * switch the same settings later.
	 */
	private void initView() {
		initTitleAndDialog();
		monitor_number_count_tv = (TextView) findViewById(R.id.monitor_number_count_tv);
		sos_number_count_tv = (TextView) findViewById(R.id.sos_number_count_tv);
		family_number_count_tv = (TextView) findViewById(R.id.family_number_count_tv);
		care_number_count_tv = (TextView) findViewById(R.id.care_number_count_tv);
		white_number_count_tv = (TextView) findViewById(R.id.white_number_count_tv);
		mScrollView = (PullRefreshScrollView) findViewById(R.id.scrollview);
		mScrollView.setCanRefresh(true);
		// An owner with unsaved slot edits saves them first, and the reload follows in
		// subThreadCount2. Anyone else reloads directly. isUserRefresh makes ownerProcessData
		// end the pull animation and stops updateInfo from showing the wait dialog.
		mScrollView.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				isUserRefresh = true;
				if(terminal.isowner==1){
					// updateInfo needs the slot arrays, so a save is tried only after a load has
					// built them and an edit is pending.
					if(familyNumbers!=null&&sosNumbers!=null&&monitorNumbers!=null&&isEdit){
						updateThreadCount+=3;
						updateInfo();
					}else{
						initData();
					}
				}else{
					initData();
				}
				syncIsowner();
				
			}
		});
		// The list content is inflated separately and handed to the pull-to-refresh container. All
		// list views and the add button are then looked up inside it.
		View content = LayoutInflater.from(this).inflate(R.layout.family_setting_scroll_content, null);
		mScrollView.setView(content);
		white_number_divider = content.findViewById(R.id.white_number_divider);
		care_number_divider = content.findViewById(R.id.care_number_divider);
		white_number_add_btn = content.findViewById(R.id.white_number_add_btn);
		white_number_add_btn.setOnClickListener(this);
		initListView(content);
		owner_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(1));
		if (terminal.isowner == 1) {
			care_number_lv.setOnItemLongClickListener(new CareNumberOnItemLongClickListener());
			white_number_lv.setOnItemLongClickListener(new WhiteNumberOnItemLongClickListener());
			adapter1 = new MyAdapter(data1, this, true);
			owner_lv.setAdapter(adapter1);
			adapter2 = new MyAdapter(data2, this, true);
			care_number_lv.setAdapter(adapter2);
			adapter3 = new MyAdapter(data3, this, true);
			white_number_lv.setAdapter(adapter3);
		} else {
			care_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(2));
			white_number_lv.setOnItemLongClickListener(new ownerNumberOnItemLongClickListener(3));
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			adapter1 = new MyAdapter(data1, this, false);
			owner_lv.setAdapter(adapter1);
			adapter2 = new MyAdapter(data2, this, false);
			care_number_lv.setAdapter(adapter2);
			adapter3= new MyAdapter(data3, this, false);
			white_number_lv.setAdapter(adapter3);
		}
	}

	/**
	 * Each list gets a swipe listener over its own data list. Opening a row toward the right calls
	 * its number, opening it toward the left opens an SMS, and the row then closes at once.
	 */
	private void initListView(View lvParent) {
		care_number_lv = (SwipeListView) lvParent.findViewById(R.id.care_number_lv);
		white_number_lv = (SwipeListView) lvParent.findViewById(R.id.white_number_lv);
		owner_lv = (SwipeListView) lvParent.findViewById(R.id.owner_lv);

		owner_lv.setSwipeListViewListener(new BaseSwipeListViewListener() {

			private TextView back_right_tv;
			private TextView back_left_tv;
			// Row whose back labels are cached; -1 forces a lookup on the first move.
			private int prePosition = -1;

			@Override
			public void onOpened(int position, boolean toRight) {
				User user = data1.get(position);
				if (toRight) {
					call(user.phone);
				} else {
					msg(user.phone);
				}
				owner_lv.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
				// The back labels are looked up only when the swiped row changes. A rightward drag
				// shows the call label on the left, a leftward drag shows the SMS label on the
				// right, and an x of zero leaves the labels as they are.
				if (position != prePosition) {
					View view = owner_lv.getChildAt(position);
					back_left_tv = (TextView) view.findViewById(R.id.back_left_tv);
					back_right_tv = (TextView) view.findViewById(R.id.back_right_tv);
				}
				prePosition = position;
				if (x > 0) {
					back_left_tv.setText("拨打电话");
					back_right_tv.setText("");
				} else if (x < 0) {
					back_left_tv.setText("");
					back_right_tv.setText("发送短信");
				}
			}
		});
		// Same swipe handling as the owner list, over data2.
		care_number_lv.setSwipeListViewListener(new BaseSwipeListViewListener() {
			private TextView back_right_tv;
			private TextView back_left_tv;
			private int prePosition = -1;

			@Override
			public void onOpened(int position, boolean toRight) {
				User user = data2.get(position);

				if (toRight) {
					call(user.phone);
				} else {
					msg(user.phone);
				}
				care_number_lv.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
				if (position != prePosition) {
					View view = care_number_lv.getChildAt(position);
					back_left_tv = (TextView) view.findViewById(R.id.back_left_tv);
					back_right_tv = (TextView) view.findViewById(R.id.back_right_tv);
				}
				prePosition = position;
				if (x > 0) {
					back_left_tv.setText("拨打电话");
					back_right_tv.setText("");
				} else if (x < 0) {
					back_left_tv.setText("");
					back_right_tv.setText("发送短信");
				}

			}
		});
		// Same swipe handling as the owner list, over data3.
		white_number_lv.setSwipeListViewListener(new BaseSwipeListViewListener() {
			private TextView back_right_tv;
			private TextView back_left_tv;
			private int prePosition = -1;

			@Override
			public void onOpened(int position, boolean toRight) {

				User user = data3.get(position);
				if (toRight) {
					call(user.phone);
				} else {
					msg(user.phone);
				}
				white_number_lv.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
				if (position != prePosition) {
					View view = white_number_lv.getChildAt(position);
					back_left_tv = (TextView) view.findViewById(R.id.back_left_tv);
					back_right_tv = (TextView) view.findViewById(R.id.back_right_tv);
				}
				prePosition = position;
				if (x > 0) {
					back_left_tv.setText("拨打电话");
					back_right_tv.setText("");
				} else if (x < 0) {
					back_left_tv.setText("");
					back_right_tv.setText("发送短信");
				}

			}
		});
	}

	/**
	 * Reports the screen's resume and pause to Umeng analytics so page sessions are counted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Opens the messaging app addressed to phone; nothing is sent automatically.
	 */
	private void msg(String phone) {
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		startActivity(mIntent);
	}

	/**
	 * ACTION_CALL dials straight away, which on Android requires the CALL_PHONE permission.
	 */
	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			// If the owner has unsaved slot edits after a completed load, the edits are saved
			// first and the screen closes from subThreadCount2. Otherwise it closes at once.
			if (loadDataComplete && isEdit && terminal.isowner == 1 && !isRunning) {
				isRunning = true;
				isBackCommit = true;
				updateThreadCount += 3;
				updateInfo();
			} else {
				finish();
			}
			break;
		case R.id.title_bar_right_iv:
			intent = new Intent(this, FamilySettingHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.white_number_add_btn:
			// Adds a white-list number after checking it is not already an owner, follower or
			// data3 row. The name is kept only locally, keyed by phone; the server gets the phone
			// and relation.
			editDialog = new MyEditDialog3(this, "添加白名单", new EditDialogCallBack2() {
				@Override
				public void inputOver(String relation, String name, String phone) {
					int errorType = checkDuplicate(phone);
					if (errorType == 0) {
						waitdialog.show();
						NetUtils.loadData(mHandler, new SaveWhiteListParams(GlobalParams.userkey, GlobalParams.userid,
								terminal.terminalid, phone, relation), getApplicationContext());
						SPUtils.saveString(getApplicationContext(), phone, name);
					} else if (errorType == 1) {
						PromptManager.toast(getApplicationContext(), "该号码已经是管理员");
					} else if (errorType == 2) {
						PromptManager.toast(getApplicationContext(), "该号码已经是关注人");
					} else {
						PromptManager.toast(getApplicationContext(), "该号码已经是白名单");
					}
				}
			}, inputMethodManager);
			editDialog.show();
			break;
		}
	}

	/**
	 * Hardware back behaves like the title-bar arrow. Other keys return false so normal key
	 * handling continues.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (loadDataComplete && isEdit && terminal.isowner == 1 && !isRunning) {
				isRunning = true;
				isBackCommit = true;
				updateThreadCount += 3;
				updateInfo();
			} else {
				finish();
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Sends the current slot arrays to the server. familyNumbers, sosNumbers and monitorNumbers
	 * must already exist, which means a load has completed, and callers must add three to
	 * updateThreadCount first. The dialog is skipped during a pull refresh, which has its own
	 * indicator.
	 */
	private void updateInfo() {
		if (!waitdialog.isShowing()&&!isUserRefresh)
			waitdialog.show();

		// empty slots are sent as blank entries
		User user = new User();
		// A single blank User is shared by every empty slot in all three arrays, so each array is
		// sent at its full length.
		user.phone = "";
		user.relation = "";
		for (int i = 0; i < familyNumbers.length; i++) {
			if (familyNumbers[i] == null) {
				familyNumbers[i] = user;
			}
		}
		for (int i = 0; i < sosNumbers.length; i++) {
			if (sosNumbers[i] == null) {
				sosNumbers[i] = user;
			}
		}
		for (int i = 0; i < monitorNumbers.length; i++) {
			if (monitorNumbers[i] == null) {
				monitorNumbers[i] = user;
			}
		}

		NetUtils.loadData(mHandler, new SaveFamilyParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid,
				familyNumbers), this);
		NetUtils.loadData(mHandler,
				new SaveSosParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid, sosNumbers), this);
		NetUtils.loadData(mHandler, new SaveMonitorNumberParams(GlobalParams.userkey, GlobalParams.userid,
				terminal.terminalid, monitorNumbers), this);
		// The edit flag is cleared when the saves are sent, not when they succeed.
		isEdit = false;
	}

	/**
	 * Toggles a number as a monitor number. Checking takes the lowest free slot; for example [A,
	 * null, null] gives index 1. With no free slot it shows a prompt and returns false, changing
	 * nothing. Unchecking frees the slot recorded in user.isMonitor, so the user must currently
	 * hold one. Either way isEdit is set, so the change is saved on back or refresh.
	 */
	public boolean updateMonitorCount(boolean isChecked, User user) {
		boolean result = true;
		if (isChecked) {
			int index = getMonitorOrder();
			if (index != -1) {
				monitor_number_count--;
				user.isMonitor = index;
				monitorNumbers[index] = user;
			} else {
				PromptManager.toast(getApplicationContext(), "无法添加更多的监护号码");
				return false;
			}
		} else {
			monitorNumbers[user.isMonitor] = null;
			user.isMonitor = -1;
			monitor_number_count++;
		}
		monitor_number_count_tv.setText(monitor_number_count + "");
		isEdit = true;
		return result;
	}

	/**
	 * Same as updateMonitorCount for the SOS slots and sos_number_count.
	 */
	public boolean updateSosCount(boolean isChecked, User user) {
		boolean result = true;
		if (isChecked) {
			int index = getSosOrder();
			if (index != -1) {
				sos_number_count--;
				user.isSos = index;
				sosNumbers[index] = user;
			} else {
				PromptManager.toast(getApplicationContext(), "无法添加更多的紧急号码");
				return false;
			}
		} else {
			sosNumbers[user.isSos] = null;
			user.isSos = -1;
			sos_number_count++;
		}
		sos_number_count_tv.setText(sos_number_count + "");
		isEdit = true;
		return result;
	}

	/**
	 * Same as updateMonitorCount for the family slots and family_number_count.
	 */
	public boolean updateFamilyCount(boolean isChecked, User user) {
		boolean result = true;
		if (isChecked) {
			int index = getFamilyOrder();
			if (index != -1) {
				family_number_count--;
				user.isFamily = index;
				familyNumbers[index] = user;
			} else {
				PromptManager.toast(getApplicationContext(), "无法添加更多的亲情号码");
				return false;
			}
		} else {
			familyNumbers[user.isFamily] = null;
			user.isFamily = -1;
			family_number_count++;
		}
		family_number_count_tv.setText(family_number_count + "");
		isEdit = true;
		return result;
	}

	/**
	 * Index of the first free monitor slot, or -1 when all slots are taken or the array is empty.
	 */
	public int getMonitorOrder() {
		int result = -1;
		for (int i = 0; i < monitorNumbers.length; i++) {
			if (monitorNumbers[i] == null) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as getMonitorOrder over sosNumbers.
	 */
	public int getSosOrder() {
		int result = -1;
		for (int i = 0; i < sosNumbers.length; i++) {
			if (sosNumbers[i] == null) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as getMonitorOrder over familyNumbers.
	 */
	public int getFamilyOrder() {
		int result = -1;
		for (int i = 0; i < familyNumbers.length; i++) {
			if (familyNumbers[i] == null) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 carries a picked contact. The first phone row for that contact is read,
		// spaces are stripped, and the name and number fill the open edit dialog. A cursor with no
		// rows is reported as refused contacts access, and a null cursor is ignored.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
						"contact_id=" + ContentUris.parseId(uri), null, null);
				String number = null;
				String name = "";
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						number = cursor.getString(0).replaceAll(" ", "");
						name = cursor.getString(1);
					}
					cursor.close();
					if (number == null) {

						String app_name = getResources().getString(R.string.app_name);
						PromptManager.toast(getApplicationContext(), app_name + "访问通讯录被拒绝");
					} else {
						// The result is dropped if the edit dialog has been closed in the
						// meantime.
						if (editDialog.isShowing()) {
							editDialog.setContent(null, name, number, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 1 if phone belongs to an owner, 2 if to a follower, 3 if it is already in data3, and
	 * 0 if it is new. The lists are checked in that order, so the first match wins.
	 */
	private int checkDuplicate(String phone) {
		for (User user : data1) {
			if (user.phone.equals(phone)) {
				return 1;
			}
		}
		for (User user : data2) {
			if (user.phone.equals(phone)) {
				return 2;
			}
		}
		for (User user : data3) {
			if (user.phone.equals(phone)) {
				return 3;
			}
		}
		return 0;
	}

	/**
	 * Owner-mode menu for followers with three buttons: rename (stored locally only), hand over
	 * ownership, and remove the follower.
	 */
	private class CareNumberOnItemLongClickListener implements AdapterView.OnItemLongClickListener, MultiDialogCallBack {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The user is kept in careSelectUser because the dialog callbacks and the later reply
			// handlers read it from there. When no local name exists, the phone is shown instead.
			careSelectUser = data2.get(position);
			String showName = "".equals(careSelectUser.name) ? careSelectUser.phone : careSelectUser.name;
			MyMultiDialog mydialog = new MyMultiDialog(FamilySettingActivity.this, showName, this, 3);
			mydialog.setBtnName("编辑", "移交管理员", "解除关注");
			mydialog.show();
			// Returning false leaves the long click unconsumed.
			return false;
		}

		/**
		 * The new name is stored only on this device, keyed by phone, and ownerProcessData prefers
		 * it on later loads.
		 */
		@Override
		public void onClick1() {
			String showName = "".equals(careSelectUser.name) ? careSelectUser.phone : careSelectUser.name;
			new ContactEditDialog(FamilySettingActivity.this, showName, new EditDialogCallBack() {
				@Override
				public void inputOver(String content) {
					careSelectUser.name = content;
					adapter2.notifyDataSetChanged();
					SPUtils.saveString(getApplicationContext(), careSelectUser.phone, content);
				}
			}, careSelectUser.name, careSelectUser.phone).show();
		}

		/**
		 * The transfer needs the terminal's imei from config. Without a config, the user is told
		 * to retry and the config is requested again.
		 */
		@Override
		public void onClick2() {
			if (config != null) {
				waitdialog.show();
				NetUtils.loadData(mHandler, new ChangeTerminalOwnerParams(GlobalParams.userkey, GlobalParams.userid,
						terminal.terminalid, config.imei, careSelectUser.phone), getApplicationContext());
			} else {
				PromptManager.toast(getApplicationContext(), "请稍后重试");
				NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid),
						getApplicationContext());
			}

		}

		/**
		 * The removal reply arrives as message 1051, which reads careSelectUser.
		 */
		@Override
		public void onClick3() {
			waitdialog.show();
			NetUtils.loadData(mHandler, new KickTermimalUserParams(careSelectUser.phone, GlobalParams.userkey,
					GlobalParams.userid, terminal.terminalid), getApplicationContext());
		}

	}

	/**
	 * Owner-mode menu for white-list rows with edit and delete. The dialog is built with two
	 * buttons, so the third callback does nothing.
	 */
	private class WhiteNumberOnItemLongClickListener implements AdapterView.OnItemLongClickListener, MultiDialogCallBack {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			whiteSelectUser = data3.get(position);
			String showName = "".equals(whiteSelectUser.name) ? whiteSelectUser.phone : whiteSelectUser.name;
			MyMultiDialog mydialog = new MyMultiDialog(FamilySettingActivity.this, showName, this, 2);
			mydialog.setBtnName("编辑", "删除", null);
			mydialog.show();
			return false;
		}

		/**
		 * An edit changes the row locally first, then sends an update identified by phoneid. The
		 * name again goes only to local storage.
		 */
		@Override
		public void onClick1() {
			String showName = "".equals(whiteSelectUser.name) ? whiteSelectUser.phone : whiteSelectUser.name;
			editDialog = new MyEditDialog3(FamilySettingActivity.this, showName, new EditDialogCallBack2() {
				@Override
				public void inputOver(String relation, String name, String phone) {
					whiteSelectUser.name = name;
					whiteSelectUser.relation = relation;
					whiteSelectUser.phone = phone;
					adapter3.notifyDataSetChanged();
					NetUtils.loadData(mHandler, new UpdateWhiteListParams(GlobalParams.userkey, GlobalParams.userid,
							terminal.terminalid, whiteSelectUser.phone, whiteSelectUser.relation,
							whiteSelectUser.phoneid), FamilySettingActivity.this);
					SPUtils.saveString(getApplicationContext(), phone, name);
				}
			}, inputMethodManager);
			editDialog.show();
			editDialog.setContent(whiteSelectUser.relation, whiteSelectUser.name, whiteSelectUser.phone, true);
		}

		/**
		 * Deletion is by phoneid; the 1024 reply then removes the row and saves the slots.
		 */
		@Override
		public void onClick2() {
			waitdialog.show();
			NetUtils.loadData(mHandler, new DeleteWhiteListParams(GlobalParams.userkey, GlobalParams.userid,
					terminal.terminalid, whiteSelectUser.phoneid), getApplicationContext());
		}

		@Override
		public void onClick3() {
		}
	}

	/**
	 * Name-only menu, always used for the owner list and used for the other two lists when the
	 * user is not the owner. type picks which data list the position refers to.
	 */
	private class ownerNumberOnItemLongClickListener implements AdapterView.OnItemLongClickListener, MultiDialogCallBack {
		private int type;

		public ownerNumberOnItemLongClickListener(int type) {
			this.type = type;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (type == 1) {
				ownerSelectUser = data1.get(position);
			} else if (type == 2) {
				ownerSelectUser = data2.get(position);
			} else {
				ownerSelectUser = data3.get(position);
			}

			currentLongClickType = type;
			String showName = "".equals(ownerSelectUser.name) ? ownerSelectUser.phone : ownerSelectUser.name;
			MyMultiDialog mydialog = new MyMultiDialog(FamilySettingActivity.this, showName, this, 1);
			mydialog.setBtnName("编辑", null, null);
			mydialog.show();
			return false;
		}

		/**
		 * Renames the user locally and refreshes the adapter for the list the long click came
		 * from.
		 */
		@Override
		public void onClick1() {
			String showName = "".equals(ownerSelectUser.name) ? ownerSelectUser.phone : ownerSelectUser.name;
			new ContactEditDialog(FamilySettingActivity.this, showName, new EditDialogCallBack() {
				@Override
				public void inputOver(String content) {
					ownerSelectUser.name = content;
					if (currentLongClickType == 1) {
						adapter1.notifyDataSetChanged();
					} else if (currentLongClickType == 2) {
						adapter2.notifyDataSetChanged();
					} else {
						adapter3.notifyDataSetChanged();
					}
					SPUtils.saveString(getApplicationContext(), ownerSelectUser.phone, content);
				}
			}, ownerSelectUser.name, ownerSelectUser.phone).show();
		}

		@Override
		public void onClick2() {
		}

		@Override
		public void onClick3() {
		}

	}

	/**
	 * Linear search of the shared terminal list by id; returns null when no entry matches.
	 */
	private TerminalListResult idToTerminal(String id) {
		TerminalListResult result = null;
		for (TerminalListResult terminal : GlobalParams.terminalList) {
			if (terminal.terminalid.equals(id)) {
				result = terminal;
				break;
			}
		}
		return result;
	}

	/**
	 * Frees every slot in the three arrays that holds u's phone, matching by phone rather than by
	 * object. This keeps the removed number out of the next updateInfo.
	 */
	private void remove(User u) {
		for (int i = 0; i < familyNumbers.length; i++) {
			if (familyNumbers[i] != null)
				if (familyNumbers[i].phone.equals(u.phone)) {
					familyNumbers[i] = null;
				}
		}

		for (int i = 0; i < sosNumbers.length; i++) {
			if (sosNumbers[i] != null)
				if (sosNumbers[i].phone.equals(u.phone)) {
					sosNumbers[i] = null;
				}
		}

		for (int i = 0; i < monitorNumbers.length; i++) {
			if (monitorNumbers[i] != null)
				if (monitorNumbers[i].phone.equals(u.phone)) {
					monitorNumbers[i] = null;
				}
		}
	}

	/**
	 * Set at the start of a pull refresh. ownerProcessData clears it once it has ended the refresh
	 * animation, and while it is set updateInfo leaves the wait dialog hidden.
	 */
	private boolean isUserRefresh;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.isDestroy = true;
	}
}
