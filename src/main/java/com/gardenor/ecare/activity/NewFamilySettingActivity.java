/*
 * Shows and edits the people linked to one terminal: watcher accounts, with the admin first,
 * followed by whitelist phone entries, in a pull-to-refresh list with a count of free slots out of
 * 16. initData sends two queries whose replies reach mHandler, which stores each list and
 * decrements threadCount; once both are back, processData merges them into familyMembers and the
 * adapter redraws. Long-press dialogs and title-bar buttons send add, edit, delete, kick,
 * admin-transfer and terminal-delete requests, and a successful reply usually calls initData again
 * so the list reloads. The terminal's isowner flag is kept in step with GlobalParams.terminalList
 * by syncIsowner, the ownership-change reply and the settings screen's result.
 */
package com.gardenor.ecare.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ecare.extra.ContactUtils;
import com.gardenor.ecare.extra.dialog.CommitDialogCallBack;
import com.gardenor.ecare.extra.dialog.EditDialogCallBack;
import com.gardenor.ecare.extra.dialog.EditDialogCallBack2;
import com.gardenor.ecare.extra.dialog.MultiDialogCallBack;
import com.gardenor.ecare.extra.dialog.MyCommitDialog;
import com.gardenor.ecare.extra.dialog.MyEditDialog;
import com.gardenor.ecare.extra.dialog.MyEditDialog2;
import com.gardenor.ecare.extra.dialog.MyMultiDialog;
import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.DeleteTerminalParams;
import com.gardenor.ecare.extra.net.DeleteWhiteListParams;
import com.gardenor.ecare.extra.net.KickTermimalUserParams;
import com.gardenor.ecare.extra.net.QueryWatcherListParams;
import com.gardenor.ecare.extra.net.QueryWatcherListResult;
import com.gardenor.ecare.extra.net.QueryWhiteListParams;
import com.gardenor.ecare.extra.net.QueryWhiteListResult;
import com.gardenor.ecare.extra.net.SaveWhiteListParams;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.TerminalListParams;
import com.gardenor.ecare.extra.net.UpdateUserTerminalInfo2Params;
import com.gardenor.ecare.extra.net.UpdateWhiteListParams;
import com.gardenor.ecare.extra.view.PullRefreshListView;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles the title-bar buttons itself through onClick; list rows are handled by listeners set up
 * in initView.
 */
public class NewFamilySettingActivity extends BaseActivity implements
		View.OnClickListener {
	private MyAdapter myAdapter;
	/**
	 * Rows drawn by MyAdapter and rebuilt by processData: the watcher with isowner 1 at index 0,
	 * the other watchers, then whitelist entries. The long-press handler reads index position - 1
	 * of this list.
	 */
	private List<FamilyMember> familyMembers = new ArrayList<FamilyMember>(30);
	private MyEditDialog2 editDialog;
	private WaitDialog waitdialog;
	private ImageView title_bar_right_image;
	private TextView family_count_tv;
	private PullRefreshListView family_listview;
	/**
	 * True while a pull-to-refresh round runs: initData then skips the wait dialog, and
	 * processData ends the pull animation and clears the flag.
	 */
	private boolean isUserRefresh;
	/**
	 * Terminal config taken from the GlobalParams.configs cache or from the 1005 reply. While it
	 * is null, adding members is refused and changeOwner cannot send a transfer, because the
	 * transfer needs config.imei.
	 */
	private TerminalConfigResult config;
	private InputMethodManager inputMethodManager;
	/**
	 * Replies still outstanding in the current load round: set to 2 by initData and decremented by
	 * the 1058 and 1021 branches.
	 */
	private int threadCount;
	/**
	 * Last parsed replies. A failed reply leaves the previous value in place; processData sets
	 * whiteList to null after each merge, but watcherList is kept.
	 */
	private List<QueryWatcherListResult> watcherList;
	private List<QueryWhiteListResult> whiteList;
	private TerminalListResult terminal;
	private String username;
	private UpdateUserTerminalInfo2Params networkParams;
	private String terminalName;
	private String default_relation;
	private String possessiveWord;
	/**
	 * Set just before an admin transfer that must be followed by deleting the terminal for this
	 * user. Branch 1038 reads it and then clears it; changeOwner also clears it when it cannot
	 * send the transfer.
	 */
	private boolean deleteTerminal;
	/**
	 * Index of the isowner-1 watcher inside watcherList, written by getContactName and used to map
	 * a row of the transfer list back to watcherList.
	 */
	private int ownerIndex;

	/**
	 * Receives each reply as a JSON string in msg.obj, keyed by msg.what, with null in the
	 * no-connection branches. A NetUtils.firstParse result of 0 is treated as success everywhere.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1058:// 用户列表
				String jsonStr1 = (String) msg.obj;
				if (jsonStr1 != null) {
					int resultCode = NetUtils.firstParse(jsonStr1);
					if (resultCode == 0) {
						watcherList = NetUtils
								.secondParse(
										new TypeToken<List<QueryWatcherListResult>>() {
										}.getType(), jsonStr1);
					} else {
						// 网络错误
					}
				} else {
					// 无网络连接
				}
				// Counted even when the reply failed, so the round still ends and processData can
				// report the missing list.
				subThreadCount();
				break;
			case 1022:// 添加成员
				String jsonStr4 = (String) msg.obj;
				if (jsonStr4 != null) {
					int result = NetUtils.firstParse(jsonStr4);
					if (result == 0) {
						// Success reloads both lists; the wait dialog stays up until
						// subThreadCount dismisses it at the end of that reload.
						initData();
					} else {
						// 网络错误
						waitdialog.dismiss();
						PromptManager.toast(getApplicationContext(),
								getString(R.string.add_failed));
					}
				} else {
					// 无网络连接
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			case 1023:// 修改成员
				String jsonStr5 = (String) msg.obj;
				if (jsonStr5 != null) {
					int result = NetUtils.firstParse(jsonStr5);
					if (result == 0) {
						initData();
					} else {
						// 网络错误
						waitdialog.dismiss();
						PromptManager.toast(getApplicationContext(),
								getString(R.string.modify_failed));
					}
				} else {
					// 无网络连接
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			case 1051:// 删除成员
				String jsonStr7 = (String) msg.obj;
				if (jsonStr7 != null) {
					int result7 = NetUtils.firstParse(jsonStr7);
					if (result7 == 0) {
						initData();
						
					} else {
						// 网络错误
						waitdialog.dismiss();
						PromptManager.toast(getApplicationContext(),
								getString(R.string.delete_failed));
					}
				} else {
					// 无网络连接
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			case 1021:// 名单
				String jsonStr2 = (String) msg.obj;
				if (jsonStr2 != null) {
					int resultCode = NetUtils.firstParse(jsonStr2);
					if (resultCode == 0) {
						whiteList = NetUtils
								.secondParse(
										new TypeToken<List<QueryWhiteListResult>>() {
										}.getType(), jsonStr2);
					} else {
						// 网络错误
					}
				} else {
					// 无网络连接
				}
				// Same counting as the watcher branch: a failed whitelist reply still ends its
				// half of the round.
				subThreadCount();
				break;

			case 1024:// 删除名单
				String jsonStr3 = (String) msg.obj;
				if (jsonStr3 != null) {
					int resultCode = NetUtils.firstParse(jsonStr3);
					if (resultCode == 0) {
						initData();
					} else {
						// 网络错误
						waitdialog.dismiss();
						PromptManager.toast(getApplicationContext(),
								getString(R.string.delete_failed));
					}
				} else {
					// 无网络连接
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			case 1063:// 修改手表用户
				String jsonStr6 = (String) msg.obj;
				if (jsonStr6 != null) {
					int result = NetUtils.firstParse(jsonStr6);
					if (result == 0) {
						initData();
						// networkParams holds the last update of this user's own relation (null
						// after another member's). The cached entry in GlobalParams.dict is patched
						// so it matches without a refetch.
						if (networkParams != null) {
							QueryUserTerminalInfoResult userTerminalInfoResult = GlobalParams.dict
									.get(networkParams.getTerminalid());
							if (userTerminalInfoResult != null) {
								userTerminalInfoResult.relation = networkParams
										.getRelation();
							}
						}
					} else {
						// 网络错误
						waitdialog.dismiss();
						PromptManager.toast(getApplicationContext(),
								getString(R.string.modify_failed));
					}
				} else {
					// 无网络连接
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			// The dialog is dismissed first whatever the outcome. On success the shared list is
			// flagged as changed and this screen closes; a non-zero result gives no toast.
			case 1007:
				waitdialog.dismiss();
				String jsonStr9 = (String) msg.obj;
				if (jsonStr9 != null) {
					int result9 = NetUtils.firstParse(jsonStr9);
					if (result9 == 0) {
						GlobalParams.isListModified = true;
						finish();
					}
				} else {
					// 无网络连接
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				break;
			// Config reply, cached per terminal id so later visits skip the request.
			case 1005:
				String jsonStr10 = (String) msg.obj;
				if (jsonStr10 != null) {
					int result10 = NetUtils.firstParse(jsonStr10);
					if (result10 == 0) {
						config = NetUtils.secondParse(
								TerminalConfigResult.class, jsonStr10);
						GlobalParams.configs.put(terminal.terminalid, config);
					}
				}
				break;
			// Result of an ownership change. With deleteTerminal set, success chains a terminal
			// delete and the wait dialog stays up for that request. Otherwise the user is no
			// longer admin and the list is reloaded.
			case 1038:
				String jsonStr11 = (String) msg.obj;
				if (jsonStr11 != null) {
					int result11 = NetUtils.firstParse(jsonStr11);
					if (result11 == 0) {
						if (deleteTerminal) {
							NetUtils.loadData(
									mHandler,
									new DeleteTerminalParams(
											GlobalParams.userkey,
											GlobalParams.userid,
											terminal.terminalid),
									getApplicationContext());
						} else {
							// The new isowner is copied into the shared GlobalParams.terminalList
							// entry so both copies agree.
							terminal.isowner = 0;
							idToTerminal(terminal.terminalid).isowner = terminal.isowner;
							initData();
						}
					} else {
						waitdialog.dismiss();
					}
				} else {
					waitdialog.dismiss();
					PromptManager.toast(getApplicationContext(),
							getString(R.string.app_no_connection));
				}
				// Cleared whatever the outcome, so a later ownership reply never triggers a
				// delete.
				deleteTerminal = false;
				break;
			// Terminal-list reply requested by syncIsowner. Only this terminal's entry is used,
			// and isowner is written to both copies only when it differs; the list on screen is
			// not reloaded here.
			case 1004:
				String json5 = (String) msg.obj;
				if (json5 != null && NetUtils.firstParse(json5) == 0) {
					List<TerminalListResult> list = NetUtils.secondParse(
							new TypeToken<List<TerminalListResult>>() {
							}.getType(), json5);
					for (TerminalListResult r : list) {
						if (terminal.terminalid.equals(r.terminalid)) {
							if(terminal.isowner != r.isowner){
								terminal.isowner = r.isowner;
								idToTerminal(terminal.terminalid).isowner = terminal.isowner;
							}	
							break;
						}
					}
				}
				break;
			}
		}

	};

	/**
	 * Ends a load round on the last list reply. For example, threadCount 2 becomes 1 on the first
	 * reply and 0 on the second, which runs processData and then dismisses the wait dialog if it
	 * is showing.
	 */
	synchronized private void subThreadCount() {
		if (--threadCount == 0) {
			processData();
			if (waitdialog.isShowing()) {
				waitdialog.dismiss();
			}
		}
	}

	/**
	 * Order matters: terminal must be read before anything uses terminalid, and initView must
	 * create waitdialog before initData shows it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_family_setting);
		terminal = getIntent().getParcelableExtra("terminal");
		terminalName = CommonUtils.idToName(terminal.terminalid);
		default_relation = getString(R.string.default_relation);
		possessiveWord = getString(R.string.de);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		initData();
		syncIsowner();
		// The config is fetched only on a cache miss; branch 1005 stores the reply.
		config = GlobalParams.configs.get(terminal.terminalid);
		if (config == null)
			NetUtils.loadData(mHandler, new TerminalConfigParams(
					GlobalParams.userkey, terminal.terminalid), this);
	}
	
	/**
	 * Asks for the user's terminal list so branch 1004 can update whether the user still owns this
	 * terminal.
	 */
	private void syncIsowner() {
		NetUtils.loadData(mHandler, new TerminalListParams(
				GlobalParams.userkey, GlobalParams.userid),
				getApplicationContext());
	}
	
	/**
	 * Builds familyMembers from the two replies and updates the refresh time and the free-slot
	 * count.
	 */
	private void processData() {
		String dateStr = getString(R.string.refresh_time)
				+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		if (isUserRefresh) {
			isUserRefresh = false;
			family_listview.onRefreshComplete(dateStr);

		} else {
			family_listview.setRefreshTime(dateStr);

		}
		// With either list missing, the old rows stay on screen and only a toast is shown; the
		// refresh time above is still updated.
		if (whiteList == null || watcherList == null) {
			PromptManager.toast(getApplicationContext(),
					getString(R.string.app_no_connection));
			return;
		}
		familyMembers.clear();
		// The "&" fallback keeps username non-null for the equals checks in the long-press
		// dialogs.
		username = SPUtils.getString(getApplicationContext(),
				"username", "&");
		FamilyMember item;
		for (QueryWatcherListResult watcher : watcherList) {
			item = new FamilyMember();
			item.phonename = watcher.phone.phonename;
			item.phonenumber = watcher.phone.phonenumber;
			item.isowner = watcher.isowner;
			// The user's own watcher row is labelled with R.string.me instead of a contact name.
			if (item.phonenumber.equals(username)) {
				item.displayName = getString(R.string.me);
			} else {
				item.displayName = ContactUtils.getContactName(this,
						item.phonenumber);
			}
			// Inserting at 0 puts the admin at the top whatever its place in the reply.
			if (item.isowner == 1)
				familyMembers.add(0, item);
			else
				familyMembers.add(item);
		}
		for (QueryWhiteListResult white : whiteList) {
			item = new FamilyMember();
			item.phonename = white.phone.phonename;
			item.phonenumber = white.phone.phonenumber;
			item.phoneid = white.phoneid;
			// Whitelist entries get isowner 2, the code MyAdapter and the long-press dialog use
			// for them; phoneid is kept for later edit and delete requests.
			item.isowner = 2;
			item.displayName = ContactUtils.getContactName(this,
					item.phonenumber);
			familyMembers.add(item);
		}
		// Cleared so that a failed whitelist fetch in the next round is caught by the null check
		// above instead of reusing this list.
		whiteList = null;
		myAdapter.notifyDataSetChanged();
		// Sixteen rows in total. For example, 3 watchers and 5 whitelist entries leave 8, and the
		// add button stays visible; at 16 or more rows it is hidden.
		int balance = 16 - familyMembers.size();
		family_count_tv.setText("" + balance);
		if (balance <= 0) {
			title_bar_right_image.setVisibility(View.INVISIBLE);
		} else {
			title_bar_right_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a load round. threadCount must be set before the requests go out, because each reply
	 * decrements it.
	 */
	private void initData() {
		if (!isUserRefresh)
			waitdialog.show();
		threadCount = 2;
		NetUtils.loadData(mHandler, new QueryWatcherListParams(
				GlobalParams.userkey, terminal.terminalid), this);
		NetUtils.loadData(mHandler, new QueryWhiteListParams(
				GlobalParams.userkey, terminal.terminalid), this);
	}

	private void initView() {
		initTitle();
		waitdialog = new WaitDialog(this, R.style.wait_dialog);
		family_listview = (PullRefreshListView) findViewById(R.id.family_listview);
		family_listview.setCanRefresh(true);
		// A pull sets isUserRefresh before calling initData so no wait dialog appears, and it also
		// re-checks ownership.
		family_listview
				.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
					@Override
					public void onRefresh() {
						isUserRefresh = true;
						initData();
						syncIsowner();
					}

					@Override
					public void onLoadMore() {

					}
				});
		myAdapter = new MyAdapter();
		family_listview.setAdapter(myAdapter);
		family_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the familyMembers index, so row 1 maps to
				// familyMembers[0].
				final FamilyMember familyMember = familyMembers.get(position - 1);
				final String title;
				// An empty displayName means no contact matched, so the phone number becomes the
				// dialog title.
				if ("".equals(familyMember.displayName)) {
					title = familyMember.phonenumber;
				} else {
					title = familyMember.displayName;
				}
				// The current user is not the admin, so only their own row can be edited or
				// deleted; any other row just gets a toast. Delete here sends DeleteTerminalParams
				// for this user.
				if (terminal.isowner == 0) {
					MyMultiDialog dialog = new MyMultiDialog(
							NewFamilySettingActivity.this, title,
							new MultiDialogCallBack() {
								@Override
								public void onClick1() {
									if (username
											.equals(familyMember.phonenumber)) {
										new MyEditDialog(
												NewFamilySettingActivity.this,
												title,
												terminalName,
												new EditDialogCallBack() {
													@Override
													public void inputOver(
															String relation) {
														waitdialog.show();
														networkParams = new UpdateUserTerminalInfo2Params(
																GlobalParams.userkey,
																terminal.terminalid,
																familyMember.phonenumber,
																relation);
														NetUtils.loadData(
																mHandler,
																networkParams,
																getApplicationContext());
													}
												}, familyMember.phonename)
												.show();
									} else {
										PromptManager
												.toast(getApplicationContext(),
														getString(R.string.only_admin_can_edit));
									}
								}

								@Override
								public void onClick2() {
									if (username
											.equals(familyMember.phonenumber)) {
										showDeleteTerminalDialog();
									} else {
										PromptManager
												.toast(getApplicationContext(),
														getString(R.string.only_admin_can_delete));
									}
								}

								@Override
								public void onClick3() {
								}
							}, 2);
					dialog.setBtnName(getString(R.string.edit),
							getString(R.string.delete), null);
					dialog.show();
				} else {
					MyMultiDialog dialog;
					switch (familyMember.isowner) {
					case 1:
						dialog = new MyMultiDialog(
								NewFamilySettingActivity.this, title,
								new MultiDialogCallBack() {
									@Override
									public void onClick1() {
										new MyEditDialog(
												NewFamilySettingActivity.this,
												title,
												terminalName,
												new EditDialogCallBack() {
													@Override
													public void inputOver(
															String relation) {
														waitdialog.show();
														networkParams = new UpdateUserTerminalInfo2Params(
																GlobalParams.userkey,
																terminal.terminalid,
																familyMember.phonenumber,
																relation);
														NetUtils.loadData(
																mHandler,
																networkParams,
																getApplicationContext());
													}
												}, familyMember.phonename)
												.show();
									}

									@Override
									public void onClick2() {
										// With other watchers left, the admin first picks a
										// successor in showListDialog, and branch 1038 then
										// deletes the terminal. As the only watcher, the admin
										// deletes it directly.
										if (watcherList.size() > 1)
											showListDialog();
										else
											showDeleteTerminalDialog();
									}

									@Override
									public void onClick3() {

									}
								}, 2);
						dialog.setBtnName(getString(R.string.edit),
								getString(R.string.delete), null);
						dialog.show();
						break;
					// Another watcher: transfer admin, edit their relation, or kick them. The
					// final argument 3 gives the dialog three buttons.
					case 0:
						dialog = new MyMultiDialog(
								NewFamilySettingActivity.this, title,
								new MultiDialogCallBack() {
									@Override
									public void onClick1() {
										changeOwner(familyMember.phonenumber);
									}

									@Override
									public void onClick2() {
										new MyEditDialog(
												NewFamilySettingActivity.this,
												title,
												terminalName,
												new EditDialogCallBack() {
													@Override
													public void inputOver(
															String relation) {
														waitdialog.show();
														// Another member's relation: the own cached
														// relation is left as it is.
														networkParams = null;
														NetUtils.loadData(
																mHandler,
																new UpdateUserTerminalInfo2Params(
																		GlobalParams.userkey,
																		terminal.terminalid,
																		familyMember.phonenumber,
																		relation),
																getApplicationContext());
													}
												}, familyMember.phonename)
												.show();
									}

									@Override
									public void onClick3() {
										waitdialog.show();
										NetUtils.loadData(
												mHandler,
												new KickTermimalUserParams(
														familyMember.phonenumber,
														GlobalParams.userkey,
														GlobalParams.userid,
														terminal.terminalid),
												getApplicationContext());
									}
								}, 3);
						dialog.setBtnName(
								getString(R.string.transfer_admin),
								getString(R.string.edit),
								getString(R.string.delete));
						dialog.show();
						break;
					// A whitelist entry: edit it, with the dialog prefilled with its current name
					// and number, or delete it by phoneid.
					case 2:
						dialog = new MyMultiDialog(
								NewFamilySettingActivity.this, title,
								new MultiDialogCallBack() {
									@Override
									public void onClick1() {
										editDialog = new MyEditDialog2(
												NewFamilySettingActivity.this,
												new EditDialogCallBack2() {
													@Override
													public void inputOver(
															String relation,
															String name,
															String phone) {
														// 修改名单
														waitdialog.show();
														NetUtils.loadData(
																mHandler,
																new UpdateWhiteListParams(
																		GlobalParams.userkey,
																		GlobalParams.userid,
																		terminal.terminalid,
																		phone,
																		relation,
																		familyMember.phoneid),
																getApplicationContext());
													}
												}, inputMethodManager,
												terminalName, title);
										editDialog.show();
										editDialog.setContent(
												familyMember.phonename,
												familyMember.phonenumber);
									}

									@Override
									public void onClick2() {
										waitdialog.show();
										NetUtils.loadData(
												mHandler,
												new DeleteWhiteListParams(
														GlobalParams.userkey,
														GlobalParams.userid,
														terminal.terminalid,
														familyMember.phoneid),
												getApplicationContext());
									}

									@Override
									public void onClick3() {

									}
								}, 2);
						dialog.setBtnName(getString(R.string.edit),
								getString(R.string.delete), null);
						dialog.show();
						break;
					default:
						break;
					}
				}
				return false;
			}
			
		});
		
		family_count_tv = (TextView) findViewById(R.id.family_count_tv);
	}

	/**
	 * An admin transfer needs the terminal's imei from config. Without it, the user is asked to
	 * retry while the config is fetched again, and deleteTerminal is cleared so a pending delete
	 * does not attach to a later plain transfer.
	 */
	private void changeOwner(final String phone) {
		if (config != null) {
			MyCommitDialog dialog = new MyCommitDialog(this, getString(R.string.transfer_admin),
					getString(R.string.confirm_transfer_admin) + phone + " ?",
					new CommitDialogCallBack() {

						@Override
						public void onCommit() {
							waitdialog.show();
							NetUtils.loadData(mHandler,
									new ChangeTerminalOwnerParams(
											GlobalParams.userkey,
											GlobalParams.userid,
											terminal.terminalid, config.imei,
											phone),
									getApplicationContext());
						}

						@Override
						public void onCancel() {
						}
					});
			dialog.show();
		} else {
			PromptManager.toast(getApplicationContext(),
					getString(R.string.try_again_later));
			NetUtils.loadData(
					mHandler,
					new TerminalConfigParams(GlobalParams.userkey,
							terminal.terminalid), getApplicationContext());
			deleteTerminal = false;
		}
	}

	/**
	 * Offers the watchers other than the admin as successors. Picking one starts a transfer that
	 * branch 1038 follows with the terminal delete.
	 */
	private void showListDialog() {
		final List<String> names = getContactName();
		final Dialog dialog = new Dialog(this, R.style.list_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list,
				null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = GlobalParams.dialogWidth;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		listView.setAdapter(new MyUserListAdapter(names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				dialog.dismiss();
				// Maps a dialog row back to watcherList by skipping the admin's slot. For watchers
				// [A, Owner, B], ownerIndex is 1 and names are [A, B]; picking B at position 1
				// gives index 2.
				int index = position;
				if (index >= ownerIndex)
					index++;
				deleteTerminal = true;
				changeOwner(watcherList.get(index).phone.phonenumber);
			}
		});
		view.findViewById(R.id.dialog_dismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(getString(R.string.transfer_admin));
		dialog.show();
	}

	/**
	 * Returns names of the watchers whose isowner is not 1, in watcherList order, with the phone
	 * number used when no contact name is found. As a side effect it records the admin's index in
	 * ownerIndex, which showListDialog relies on.
	 */
	private List<String> getContactName() {
		List<String> names = new ArrayList<String>();
		QueryWatcherListResult queryWatcherListResult;
		String contactName;
		for (int i = 0; i < watcherList.size(); i++) {
			queryWatcherListResult = watcherList.get(i);
			if (queryWatcherListResult.isowner != 1) {
				contactName = ContactUtils.getContactName(this,
						queryWatcherListResult.phone.phonenumber);
				if ("".equals(contactName))
					contactName = queryWatcherListResult.phone.phonenumber;
				names.add(contactName);
			} else {
				ownerIndex = i; // 记录管理员所在的位置
			}
		}
		return names;
	}

	/**
	 * Asks for confirmation, then sends DeleteTerminalParams for this user and terminal.
	 */
	private void showDeleteTerminalDialog() {
		MyCommitDialog dialog = new MyCommitDialog(this,
				getString(R.string.delete_watch),
				getString(R.string.confirm_delete_watch) + terminalName + "?",
				new CommitDialogCallBack() {
					@Override
					public void onCommit() {
						waitdialog.show();
						NetUtils.loadData(
								mHandler,
								new DeleteTerminalParams(GlobalParams.userkey,
										GlobalParams.userid, terminal.terminalid),
								getApplicationContext());
					}

					@Override
					public void onCancel() {

					}
				});
		dialog.show();
	}

	/**
	 * Expects GlobalParams.dict to hold an entry for this terminal, whose gender selects the
	 * title-bar icon.
	 */
	private void initTitle() {
		View titleView = findViewById(R.id.title_bar_left_iv);
		titleView.setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.family_member));
		title_bar_right_image = (ImageView) findViewById(R.id.title_bar_right_iv);
		title_bar_right_image
				.setBackgroundResource(R.drawable.selector_title_add_btn);
		title_bar_right_image.setOnClickListener(this);
		ImageView icon_iv = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		icon_iv.setVisibility(View.VISIBLE);
		Bitmap imageBitmap = ImageUtils.getImageBitmap(this, CommonUtils.getUserTerminalId(terminal.terminalid),
				GlobalParams.dict.get(terminal.terminalid).gender);
		icon_iv.setImageBitmap(imageBitmap);
		TextView name_tv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		name_tv.setVisibility(View.VISIBLE);
		name_tv.setText(terminalName);
		findViewById(R.id.title_bar_right_iv2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_bar_left_iv:
			finish();
			break;
		case R.id.title_bar_right_iv:
			// Adding members needs a loaded config with a non-zero confirmstate. Otherwise an
			// admin is asked to turn the switch on, and anyone else is told the admin has turned
			// it off.
			if (config == null || config.confirmstate == 0) {
				if (terminal.isowner == 1)
					PromptManager.toast(getApplicationContext(),getString(R.string.open_switch));
				else {
					PromptManager.toast(getApplicationContext(), getString(R.string.admin_turn_off_switch));
				}
				return;
			}
			editDialog = new MyEditDialog2(this,
					new EditDialogCallBack2() {
						@Override
						public void inputOver(String relation, String name,
								String phone) {
							// Only a number not already on the list is saved; any existing row,
							// watcher or whitelist, blocks the add.
							if (checkDuplicate(phone) == -1) {
								waitdialog.show();
								NetUtils.loadData(
										mHandler,
										new SaveWhiteListParams(
												GlobalParams.userkey,
												GlobalParams.userid,
												terminal.terminalid, phone,
												relation),
										getApplicationContext());
							} else {
								PromptManager
										.toast(getApplicationContext(),
												getString(R.string.phonenumber_exists));
							}
						}
					}, inputMethodManager, terminalName, getString(R.string.add_member));
			editDialog.show();
			break;
		case R.id.title_bar_right_iv2:
			intent = new Intent(NewFamilySettingActivity.this,
					NewTerminalSettingActivity2.class);
			intent.putExtra("terminal", terminal);
			// An admin with other watchers passes their numbers to the settings screen. The k
			// offset closes the admin's gap: for [A, Owner, B] the array is [A, B], with B written
			// at index 2 - 1.
			if (watcherList != null && watcherList.size() > 1 && terminal.isowner == 1) {
				int k = 0;
				String[] otherWatchers = new String[watcherList.size() - 1];
				QueryWatcherListResult result;
				for (int i = 0; i < watcherList.size(); i++) {
					result = watcherList.get(i);
					if (result.isowner == 0) {
						otherWatchers[i - k] = result.phone.phonenumber;
					} else {
						k = 1;
					}
				}
				intent.putExtra("watcher", otherWatchers);
			} else {
				intent.putExtra("watcher", new String[0]);
			}
			// Its result comes back under request code 99 and is handled in onActivityResult.
			startActivityForResult(intent, 99);
			break;
		}
	}

	/**
	 * Plain list of names for the transfer dialog; each row's TextView is kept as the view's tag
	 * so recycled rows skip findViewById.
	 */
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
			TextView name_tv;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.change_owner_list_item, null);
				name_tv = (TextView) convertView
						.findViewById(R.id.dialog_listview_textview);
				convertView.setTag(name_tv);
			} else {
				name_tv = (TextView) convertView.getTag();
			}
			name_tv.setText(list.get(position));
			return convertView;
		}
	}

	/**
	 * Returns the isowner code of the first row with this exact number, or -1 when no row matches.
	 */
	private int checkDuplicate(String phonenumber) {
		for (FamilyMember item : familyMembers) {
			if (item.phonenumber.equals(phonenumber)) {
				return item.isowner;
			}
		}
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Code 100 carries a contact URI. Its id selects that contact's phone rows, and the
			// first number, with spaces removed, goes into the open edit dialog.
			if (requestCode == 100) {
				Uri uri = data.getData();
				Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI,
						new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=" + ContentUris.parseId(uri), null, null);
				String phonenumber = null;
				if (cursor != null) {
					if (cursor.moveToFirst())
						phonenumber = cursor.getString(0).replaceAll(" ", "");
					cursor.close();
					// A null cursor shows nothing; a cursor with no row leaves phonenumber null
					// and shows the permission error.
					if (phonenumber == null) {
						String appName = this.getResources().getString(R.string.app_name);
						String errorMsg = appName + getString(R.string.permission_error);
						PromptManager.toast(getApplicationContext(), errorMsg);
					} else {
						// The number is used only if the edit dialog is still open.
						if (editDialog.isShowing()) {
							editDialog.setContent(null, phonenumber);
						}
					}
				}
			} else if (requestCode == 99) {
				// Result of the terminal settings screen. "refresh" is handled as losing admin
				// rights, so both isowner copies become 0 and the list reloads; "finish" flags the
				// shared list as changed and closes this screen.
				String operation = data.getStringExtra("operation");
				if ("refresh".equals(operation)) {
					terminal.isowner = 0;
					idToTerminal(terminal.terminalid).isowner = terminal.isowner;
					initData();
				} else if ("finish".equals(operation)) {
					GlobalParams.isListModified = true;
					finish();
				}
			}
		}
	}

	/**
	 * Linear search of GlobalParams.terminalList by id; returns null when no entry matches.
	 */
	private TerminalListResult idToTerminal(String terminalId) {
		for (TerminalListResult terminal : GlobalParams.terminalList) {
			if (terminal.terminalid.equals(terminalId)) {
				return terminal;
			}
		}
		return null;
	}

	/**
	 * Draws familyMembers rows, reusing each row's ViewHolder through the view tag.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return familyMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return familyMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.family_list_item, null);
				holder = new ViewHolder();
				holder.phone_name_tv = (TextView) convertView
						.findViewById(R.id.phone_name_tv);
				holder.phone_number_tv = (TextView) convertView
						.findViewById(R.id.phone_number_tv);
				holder.display_name_tv = (TextView) convertView
						.findViewById(R.id.display_name_tv);
				holder.family_type_tv = (TextView) convertView
						.findViewById(R.id.family_type_tv);
				holder.family_type_iv = (ImageView) convertView
						.findViewById(R.id.family_type_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FamilyMember familyMember = familyMembers.get(position);
			// Relation label: the terminal name plus default_relation when phonename is empty,
			// otherwise the terminal name, possessiveWord and phonename.
			StringBuilder builder = new StringBuilder(terminalName);
			if ("".equals(familyMember.phonename)) {
				builder.append(default_relation);
			} else {
				builder.append(possessiveWord).append(familyMember.phonename);
			}
			holder.phone_name_tv.setText(builder.toString());
			// With no contact name, the number moves into the name slot and the number line is
			// blanked. The larger 27dp top margin, against 15dp, positions the single line
			// differently from the two-line layout.
			if(TextUtils.isEmpty(familyMember.displayName)){
				holder.display_name_tv.setText(familyMember.phonenumber);
				holder.phone_number_tv.setText("");	
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.display_name_tv.getLayoutParams();
				layoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 27);
				holder.display_name_tv.setLayoutParams(layoutParams);
			}else{
				holder.display_name_tv.setText(familyMember.displayName);
				holder.phone_number_tv.setText(familyMember.phonenumber);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.display_name_tv.getLayoutParams();
				layoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 15);
				holder.display_name_tv.setLayoutParams(layoutParams);
			}
			// Style and icon per role code: 1 is bold 16sp admin, 0 is backup admin, 2 is others.
			// Each case resets bold, size and colour, because recycled rows keep the previous
			// row's style.
			switch (familyMember.isowner) {
			case 1:
				holder.family_type_tv.getPaint().setFakeBoldText(true);
				holder.family_type_tv.setTextSize(16);
				holder.family_type_tv.setText(getString(R.string.admin));
				holder.family_type_tv.setTextColor(Color.argb(255, 0, 180, 234));
				holder.family_type_iv.setImageResource(R.drawable.family_type1);
				break;
			case 0:
				holder.family_type_tv.getPaint().setFakeBoldText(false);
				holder.family_type_tv.setTextSize(14);
				holder.family_type_tv.setText(getString(R.string.backup_admin));
				holder.family_type_tv
						.setTextColor(Color.argb(255, 167, 215, 103));
				holder.family_type_iv.setImageResource(R.drawable.family_type2);
				break;
			case 2:
				holder.family_type_tv.getPaint().setFakeBoldText(false);
				holder.family_type_tv.setTextSize(14);
				holder.family_type_tv.setText(getString(R.string.others));
				holder.family_type_tv
						.setTextColor(Color.argb(255, 255, 198, 65));
				holder.family_type_iv.setImageResource(R.drawable.family_type3);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Paired with onResume for Umeng page-session statistics.
	 */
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.isDestroy = true;
	}

	/**
	 * One row of the merged list. isowner is 1 for the admin, 0 for another watcher and 2 for a
	 * whitelist entry; phoneid is set only for whitelist entries.
	 */
	private static class FamilyMember {
		String phonename;
		String phonenumber;
		int isowner;
		String displayName;
		String phoneid;
	}

	/**
	 * Cached row views, stored as the row's tag by MyAdapter.getView.
	 */
	private static class ViewHolder {
		TextView phone_name_tv;
		TextView phone_number_tv;
		TextView display_name_tv;
		TextView family_type_tv;
		ImageView family_type_iv;
	}
}
