/*
 * Shows and edits the profile of one user tracked through a terminal, and lets an owner hand the
 * terminal over to another follower. It reads a "terminal" parcelable from the intent and looks up
 * the profile in GlobalParams.dict. It shows any cached config at once and then asks the server
 * for a fresh one. Every server reply comes back to mHandler as a message keyed by a request code,
 * carrying the raw reply string. Field edits change only the text views and set isEdited; pressing
 * back sends all fields in one update request and finishes once it succeeds. A new avatar is
 * picked from the album or taken with the camera and cropped, then rounded and uploaded on a
 * background thread, and its local path is cached per userterminalid.
 */
package com.gardenor.ecare.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ecare.extra.MyBitMapUtils;
import com.gardenor.ecare.extra.net.ChangeTerminalOwnerParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListParams;
import com.gardenor.ecare.extra.net.GetUserTerminalListResult;
import com.gardenor.ecare.extra.net.TerminalConfigParams;
import com.gardenor.ecare.extra.net.UpdateUserTerminalInfoParams;
import com.gardenor.icare.old.R;
import com.gardenor.location.dialog.WaitDialog;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.ConstantValues;
import com.gardenor.location.extra.DensityUtil;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.MyLogger;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;
import com.gardenor.location.extra.net.TerminalConfigResult;
import com.gardenor.location.extra.net.TerminalListResult;
import com.gardenor.location.utils.ImageUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 终端用户资料编辑
 */
public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener {
    TextView title_bar_name;
    WaitDialog waitdialog;
    // 名字
    TextView peopleName_text;
    // 头像
    ImageView headImage;

    TextView imei_textview;// IMEI
    TextView serviceTo_textview;// 服务期至

    RelativeLayout personCodelayout, serviceTolayout;

    // 编辑按钮
    ImageView peopleEdit_button;
    // 出生日期
    RelativeLayout birthdaylayout;
    TextView peopleBirthday_textview;

    // 年级
    RelativeLayout gradelayout;
    TextView peopleGrade_textview;

    // 关系
    RelativeLayout relationlayout;
    TextView peopleRelation_textview;

    // 手机号码
    RelativeLayout mobilelayout;
    TextView peopleMobile_textview;

    // IMEI
    RelativeLayout imeilayout;
    /**
     * Set to this activity in onCreate; displayImage uses it to convert 60 dp into pixels.
     */
    Context context;
    /**
     * Output file for the camera capture, assigned in getImgaeFromCamera and read back in
     * onActivityResult for request 2 to start the crop.
     */
    File tempFile = null;

    /**
     * Set true by MyEditDialog and the date picker whenever a field changes. The back key checks
     * it to choose between saving and finishing, and the 1037 handler clears it after a successful
     * save.
     */
    boolean isEdited = false;

    // 入参
    private TerminalListResult terminal;

    /**
     * Profile entry from GlobalParams.dict keyed by terminalid. It supplies the fields setData
     * shows, and the height, weight and gender that are sent back unchanged on save.
     */
    private QueryUserTerminalInfoResult info;

    private InputMethodManager inputMethodManager;

    /**
     * Rebound each time a MyEditDialog builds its view, so message 10 and the dialog buttons
     * always act on the field of the newest dialog.
     */
    private EditText myEdit;

    /**
     * Stays null until a 1046 reply with code 0 is parsed, and after that it is never null (empty
     * when the server gives no list). The handover click handler treats null as "not loaded yet".
     */
    private List<String> userList;

    /**
     * Filled first from the SharedPreferences cache in showTemp, then from the 1005 reply. It
     * supplies imei, qrcode and machinetype, and setData needs it to be non-null.
     */
    private TerminalConfigResult terminalConfig;

    /**
     * Width and height in pixels asked of both crop intents; with aspect 1:1 the result is a
     * square of crop by crop.
     */
    int crop = 100;

    /**
     * Runs on the main thread. NetUtils.loadData posts server replies here, and RoundImageRunnable
     * posts message 1000 after a successful upload. In cases 1005 and 1037 a null msg.obj is taken
     * as no reply and shown as a network prompt.
     */
    private MyHandler mHandler = new MyHandler() {
        @SuppressWarnings("unchecked")
        @SuppressLint("InflateParams")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:// 输入法
                    // myEdit must already point at the field of the edit dialog that is currently
                    // showing.
                    inputMethodManager.showSoftInput(myEdit, InputMethodManager.SHOW_FORCED);
                    break;

                case 1000:// 上传头像图片结果
                    waitdialog.dismiss();
                    // obj is the local path of the rounded image that was just uploaded.
                    String newImagePath = (String) msg.obj;
                    displayImage(newImagePath);

                    // 保存
                    SPUtils.saveString(getApplicationContext(), terminal.userterminalid + "icon", newImagePath);
                    GlobalParams.isInfoModified = true;
                    break;
                case 1005:// 获取终端信息返回
                    waitdialog.dismiss();
                    String configReply = (String) msg.obj;
                    if (configReply != null) {
                        // Only reply code 0 goes on; any other code is dropped without a prompt,
                        // leaving the cached values on screen.
                        int code = NetUtils.firstParse(configReply);
                        if (code == 0) {
                            terminalConfig = NetUtils.secondParse(TerminalConfigResult.class, configReply);
                            // Written under "TerminalConfigParams" + userterminalid, the key
                            // showTemp reads on the next start.
                            SPUtils.saveString(getApplicationContext(), "TerminalConfigParams" + terminal.userterminalid,
                                    new Gson().toJson(terminalConfig));
                            setData();
                        }
                    } else {
                        PromptManager.toast(getApplicationContext(), "请检查网络连接");
                    }
                    break;
                case 1037:// 保存返回
                    waitdialog.dismiss();
                    String saveReply = (String) msg.obj;
                    if (saveReply != null) {
                        int code = NetUtils.firstParse(saveReply);
                        if (code == 0) {
                            // A successful save clears isEdited so the next back press just
                            // finishes, and clears isRunning so another save may start. The
                            // activity finishes only if the back key started this save.
                            isEdited = false;
                            PromptManager.toast(getApplicationContext(), "资料保存成功");
                            GlobalParams.isInfoModified = true;
                            isRunning = false;
                            if (isBackCommit) {
                                finish();
                            }
                        }
                    } else {
                        PromptManager.toast(getApplicationContext(), "请检查网络连接");
                    }
                    // Reset on every reply, success or not, so a later save from the back key has
                    // to set it again.
                    isBackCommit = false;
                    break;
                // Reply to GetUserTerminalListParams. This request is sent without showing the
                // wait dialog, so there is nothing to dismiss here.
                case 1046:
                    String userListReply = (String) msg.obj;
                    if (userListReply != null) {
                        int code = NetUtils.firstParse(userListReply);
                        if (code == 0) {
                            GetUserTerminalListResult queryResult = NetUtils.secondParse(
                                    GetUserTerminalListResult.class, userListReply);

                            // Each entry is later looked up as a phone number in getContactName
                            // and sent as the new owner in ChangeTerminalOwnerParams.
                            userList = queryResult.terminaluserlist;
                            if (userList == null) {
                                userList = new ArrayList<String>();
                            }
                        }
                    }
                    break;
                case 1038://变更管理员
                    waitdialog.dismiss();
                    String ownerReply = (String) msg.obj;
                    if (ownerReply != null) {
                        int code = NetUtils.firstParse(ownerReply);
                        if (code == 0) {
                            PromptManager.toast(getApplicationContext(), "移交管理员成功");
                            // After a successful handover the row and its divider are hidden, so a
                            // handover cannot be started again from this screen.
                            findViewById(R.id.peopleinfo_change_terminal_rl).setVisibility(View.GONE);
                            findViewById(R.id.peopleinfo_change_terminal_divider).setVisibility(View.GONE);
                            GlobalParams.isListModified = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * True while a save request from the back key is in flight, which keeps a second update from
     * being sent. The 1037 handler clears it on success.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peopleinfo);
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView has to run before initData, because initData's showTemp and setData write into
        // the views and initData shows waitdialog, which initView creates.
        initView();
        initData();

    }

    /**
     * Binds every view and attaches this activity as the click listener. imeilayout gets no
     * listener, so the IMEI row only displays.
     */
    private void initView() {
        waitdialog = new WaitDialog(this, R.style.wait_dialog);
        waitdialog.setCanceledOnTouchOutside(false);

        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        // Left blank until setData puts the user's name here.
        title_bar_name.setText("");

        peopleName_text = (TextView) findViewById(R.id.peopleName_text);

        headImage = (ImageView) findViewById(R.id.peopleHead_image);
        headImage.setOnClickListener(this);

        // 编辑
        peopleEdit_button = (ImageView) findViewById(R.id.peopleEdit_button);
        peopleEdit_button.setOnClickListener(this);

        // 出生年月
        birthdaylayout = (RelativeLayout) findViewById(R.id.birthdaylayout);
        birthdaylayout.setOnClickListener(this);

        // 年级
        gradelayout = (RelativeLayout) findViewById(R.id.gradelayout);
        gradelayout.setOnClickListener(this);

        // 关系
        relationlayout = (RelativeLayout) findViewById(R.id.relationlayout);
        relationlayout.setOnClickListener(this);

        // 手机号码
        mobilelayout = (RelativeLayout) findViewById(R.id.mobilelayout);
        mobilelayout.setOnClickListener(this);

        // IMEI
        imeilayout = (RelativeLayout) findViewById(R.id.imeilayout);
        imei_textview = (TextView) findViewById(R.id.imei_textview);
        serviceTo_textview = (TextView) findViewById(R.id.serviceTo_textview);
        personCodelayout = (RelativeLayout) findViewById(R.id.personCodelayout);
        personCodelayout.setOnClickListener(this);
        serviceTolayout = (RelativeLayout) findViewById(R.id.serviceTolayout);
        serviceTolayout.setOnClickListener(this);

        peopleBirthday_textview = (TextView) findViewById(R.id.peopleBirthday_textview);
        peopleGrade_textview = (TextView) findViewById(R.id.peopleGrade_textview);
        peopleRelation_textview = (TextView) findViewById(R.id.peopleRelation_textview);
        peopleMobile_textview = (TextView) findViewById(R.id.peopleMobile_textview);
    }

    private void initData() {
        terminal = getIntent().getParcelableExtra("terminal");
        info = GlobalParams.dict.get(terminal.terminalid);

        // For owners (isowner 1) the follower list is fetched up front, so the handover list can
        // open without waiting.
        if (terminal.isowner == 1) {// 是管理员
            NetUtils.loadData(mHandler,
                    new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid), this);

            findViewById(R.id.peopleinfo_change_terminal_rl).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through the preconditions for changeOwner in order. If the list is not
                    // loaded, it is fetched again. If the list is empty, a prompt names the
                    // machine type, using 0 when the config is missing. If the config is missing,
                    // it is fetched again because the handover request needs its imei. Only when
                    // all are present does the list dialog open.
                    if (userList == null) {
                        PromptManager.toast(getApplicationContext(), "请稍后重试");
                        NetUtils.loadData(mHandler,
                                new GetUserTerminalListParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid),
                                PeopleInfoActivity.this);
                    } else if (userList.isEmpty()) {
                        PromptManager.toast(getApplicationContext(),
                                "没有其他用户关注该" + CommonUtils.getMachineName(terminalConfig == null ? 0 : terminalConfig.machinetype));
                    } else if (terminalConfig == null) {
                        // The new owner is sent with the watch's imei, which comes from the config.
                        PromptManager.toast(getApplicationContext(), "请稍后重试");
                        NetUtils.loadData(mHandler, new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid),
                                PeopleInfoActivity.this);
                    } else {
                        changeOwner();
                    }
                }
            });
        } else {// 非管理员
            // Users who do not own the terminal never see the handover row.
            findViewById(R.id.peopleinfo_change_terminal_rl).setVisibility(View.GONE);
            findViewById(R.id.peopleinfo_change_terminal_divider).setVisibility(View.GONE);
        }

        // 显示缓存内容
        showTemp();
        // The wait dialog appears over the cached values while fresh config loads, and the 1005
        // handler dismisses it.
        waitdialog.show();
        NetUtils.loadData(mHandler,
                new TerminalConfigParams(GlobalParams.userkey, terminal.terminalid), PeopleInfoActivity.this);
    }

    /**
     * Uses the config JSON saved by the 1005 handler. When nothing is cached, the fields stay
     * empty until the server replies.
     */
    private void showTemp() {
        String cachedJson = SPUtils.getString(getApplicationContext(),
                "TerminalConfigParams" + terminal.userterminalid, null);
        if (!TextUtils.isEmpty(cachedJson)) {
            terminalConfig = new Gson().fromJson(cachedJson, TerminalConfigResult.class);
            setData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 修改头像
            case R.id.peopleHead_image:
                (new ChooseHeadImageDialog(this)).show();
                break;

            // 修改用户名
            case R.id.peopleEdit_button:
                // Dialog.show runs the dialog's onCreate at once, so myEdit already points at its
                // field. Message 10, posted with zero delay, runs on a later pass of the message
                // loop and forces the soft keyboard up. The type maps as 1 grade, 2 relation, 3
                // name, 4 mobile.
                new MyEditDialog(this, 3).show();
                mHandler.sendEmptyMessageDelayed(10, 0);
                break;

            // 出生年月
            case R.id.birthdaylayout:
                // Only updates the birthday text; like the other edits, it reaches the server when
                // back is pressed.
                showDateDialog();
                break;

            // 年级
            case R.id.gradelayout:
                new MyEditDialog(this, 1).show();
                mHandler.sendEmptyMessageDelayed(10, 0);
                break;

            // 关系
            case R.id.relationlayout:
                new MyEditDialog(this, 2).show();
                mHandler.sendEmptyMessageDelayed(10, 0);
                break;

            // 手机号码
            case R.id.mobilelayout:
                new MyEditDialog(this, 4).show();
                mHandler.sendEmptyMessageDelayed(10, 0);
                break;

            // 二维码
            case R.id.personCodelayout:
                // The QR screen opens only once a config is loaded. Request code 200 is the one
                // onActivityResult checks when that screen returns.
                if (terminalConfig != null) {
                    Intent i = new Intent(this, PersonQRCodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("qrcode", terminalConfig.qrcode);
                    bundle.putString("terminalId", terminal.terminalid);
                    bundle.putString("terminalName", info.name);
                    bundle.putInt("isowner", terminal.isowner);
                    bundle.putString("imei", terminalConfig.imei);
                    i.putExtras(bundle);
                    startActivityForResult(i, 200);
                }
                break;
            case R.id.serviceTolayout:
                // Opened without a result, so nothing here reacts to a renewal.
                Intent intent = new Intent(this, ServiceRenewActivity.class);
                intent.putExtra("terminalid", terminal.terminalid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * True only for a save started by the back key; it tells the 1037 handler to finish after
     * success.
     */
    private boolean isBackCommit;

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (true). Any other key returns false and is left to the system.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With unsaved edits and no save in flight, the five text fields plus height,
                // weight and gender from info go out in one request, and the screen stays until
                // the reply. In every other case, including a second back press while a save is
                // running, the activity finishes at once.
                if (isEdited && !isRunning) {
                    isRunning = true;
                    isBackCommit = true;
                    waitdialog.show();
                    String birth = peopleBirthday_textview.getText().toString();
                    String grade = peopleGrade_textview.getText().toString();
                    String mobile = peopleMobile_textview.getText().toString();
                    String name = peopleName_text.getText().toString();
                    String relation = peopleRelation_textview.getText().toString();
                    NetUtils.loadData(mHandler, new UpdateUserTerminalInfoParams(GlobalParams.userkey, terminal.userterminalid, birth,
                            grade, mobile, name, relation, info.height, info.weight, info.gender), this);
                } else {
                    finish();
                }
                break;
            default:
                flag = false;
        }
        return flag;
    }

    /**
     * Seeds the picker from the birthday text, which is expected to be yyyy-MM-dd, or from today
     * when the text is empty. The picker counts months from 0, so a stored month of 03 becomes
     * index 2.
     */
    public void showDateDialog() {
        String temp = peopleBirthday_textview.getText().toString();

        int year, month, day;
        if (TextUtils.isEmpty(temp)) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] initday = temp.split("-");
            year = Integer.parseInt(initday[0]);
            month = Integer.parseInt(initday[1]) - 1;
            day = Integer.parseInt(initday[2]);
        }

        DatePickerDialog date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Turns the 0-based month back to 1-based and pads both parts to two digits. For
                // example, index 2 becomes 3, written "03", and day 7 becomes "07".
                monthOfYear += 1;
                String month = monthOfYear < 10 ? "0" + monthOfYear : String.valueOf(monthOfYear);
                String day = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                peopleBirthday_textview.setText(year + "-" + month + "-" + day);
                isEdited = true;
            }
        }, year, month, day);

        date.show();
    }

    /**
     * Asks the picker to crop to a crop-by-crop square and to return the bitmap in the result
     * extras under "data". Request 1 is handled in onActivityResult.
     */
    protected void getImageFormAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1);
    }

    private void getImgaeFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Every capture writes to the same tempImage.jpg under TEMP_PATH, replacing the previous
        // one.
        tempFile = new File(ConstantValues.TEMP_PATH + "/" + "tempImage" + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, 2); // 采用ForResult打开
    }

    /**
     * Crops the captured file with the same square settings as the album path. Request 3 is
     * handled like request 1.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // 去除人脸识别
        startActivityForResult(intent, 3);// 剪切完毕，提交
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the QR screen started with request 200 returns result code 300, this activity
        // finishes too. Other results are handled only when RESULT_OK.
        if (requestCode == 200 && resultCode == 300) {
            finish();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 从相册获得图片
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            // 50 << 10 is 51200. getByteCount is the bitmap's size in memory, not
                            // its file size, so a 100 by 100 bitmap at 4 bytes per pixel (40000
                            // bytes) passes. A rejected image returns before the wait dialog is
                            // shown.
                            if (bitmap.getByteCount() > 50 << 10) {
                                PromptManager.toast(getApplicationContext(), "请选择50k以内的图片上传");
                                return;
                            }
                            // A random UUID file name gives each upload a new path. The wait
                            // dialog shows before the thread starts and is dismissed when message
                            // 1000 is handled or when the upload fails.
                            String newImagePath = ConstantValues.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
                            waitdialog.show();
                            new Thread(new RoundImageRunnable(bitmap, newImagePath)).start();
                        }
                    }
                    break;
                case 2:// 从照相机获得图片
                    // tempFile was set by getImgaeFromCamera, which started this request.
                    startPhotoZoom(Uri.fromFile(tempFile));// 开始图片裁剪
                    break;
                case 3:// 获得裁剪过的图片
                    Bundle extras2 = data.getExtras();
                    if (extras2 != null) {
                        Bitmap bitmap = extras2.getParcelable("data");
                        if (bitmap != null) {
                            if (bitmap.getByteCount() > 50 << 10) {
                                PromptManager.toast(getApplicationContext(), "请选择50k以内的图片上传");
                                return;
                            }
                            String newImagePath = ConstantValues.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
                            waitdialog.show();
                            new Thread(new RoundImageRunnable(bitmap, newImagePath)).start();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs off the main thread. It rounds the bitmap and saves it to newImagePath, then uploads
     * that file for terminal.userterminalid. Only a result of 100 with a live handler leads to
     * message 1000, where the path is cached and shown.
     */
    private class RoundImageRunnable implements Runnable {
        private Bitmap bitmap;
        private String newImagePath;

        public RoundImageRunnable(Bitmap bitmap, String newImagePath) {
            this.bitmap = bitmap;
            this.newImagePath = newImagePath;
        }

        @Override
        public void run() {
            // 圆角处理
            MyBitMapUtils.roundAndSaveBitmap(bitmap, newImagePath);
            // 上传
            int result = NetUtils.uploadPic(GlobalParams.userkey, terminal.userterminalid, newImagePath);
            if (result == 100 && mHandler != null && !mHandler.isDestroy) {
                MyLogger.jLog().i("上传图片完成");
                Message msg = Message.obtain();
                msg.what = 1000;
                msg.obj = newImagePath;
                mHandler.sendMessage(msg);
            } else {
                // On any other result or a destroyed handler, no message is posted, so the path is
                // not cached and the old avatar stays.
                waitdialog.dismiss();
                MyLogger.jLog().i("上传图片失败");
            }
        }
    }

    /**
     * Needs both terminalConfig and info to be set. The avatar path comes from the userterminalid
     * + "icon" key, with GlobalParams.defaultIconPath when none is stored.
     */
    private void setData() {
        imei_textview.setText(terminalConfig.imei);
        peopleName_text.setText(info.name);
        title_bar_name.setText(info.name);
        peopleBirthday_textview.setText(info.birthday);
        peopleGrade_textview.setText(info.grade);
        peopleRelation_textview.setText(info.relation);
        peopleMobile_textview.setText(info.mobile);
        serviceTo_textview.setText(info.expire);
        String imagePath = SPUtils.getString(getApplicationContext(), terminal.userterminalid + "icon",
                GlobalParams.defaultIconPath);
        displayImage(imagePath);
    }

    private void displayImage(String imagePath) {
        // 按60dp大小下采样加载头像
        int size = DensityUtil.dip2px(context, 60);
        // Loads the file at imagePath as a bitmap of size by size pixels. Both setData and the
        // 1000 handler call this.
        Bitmap image = ImageUtils.getImageBitmap(size, size, imagePath);
        headImage.setImageBitmap(image);
    }

    /**
     * Bottom-anchored chooser with album, camera and cancel. The album and camera buttons act on
     * touch-up only and return false so normal touch handling goes on. Each checks that external
     * storage is mounted before starting its intent and then dismisses.
     */
    public class ChooseHeadImageDialog extends Dialog {
        Context context;

        Button button_album, button_camera;

        public ChooseHeadImageDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.mybuttondialog);
            setDialogAttributes();
            initDialogView();
        }

        /**
         * 设置dialog属性
         */
        public void setDialogAttributes() {
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            // The width comes from the shared GlobalParams.dialogWidth.
            lp.width = GlobalParams.dialogWidth;
            dialogWindow.setAttributes(lp);
            // A BitmapDrawable with no bitmap draws nothing, so only the dialog's own layout is
            // visible.
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        /**
         * 对dialog布局进行初始化
         */
        public void initDialogView() {
            button_album = (Button) findViewById(R.id.button_album);
            button_album.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            getImageFormAlbum();
                        } else {
                            Toast.makeText(getApplicationContext(), "请确认已插入SD卡", Toast.LENGTH_LONG).show();
                        }
                        dismiss();
                    }
                    return false;
                }
            });

            button_camera = (Button) findViewById(R.id.button_camera);
            button_camera.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            getImgaeFromCamera();
                        } else {
                            Toast.makeText(getApplicationContext(), "请确认已插入SD卡", Toast.LENGTH_LONG).show();
                        }
                        dismiss();
                    }
                    return false;
                }
            });

            findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * One dialog serves four text fields, chosen by type: 1 grade, 2 relation, 3 name, 4 mobile.
     * The title shows the user's name highlighted, and the field starts with the current text.
     * Confirming writes into the activity's text view only; nothing is sent to the server from
     * here.
     */
    public class MyEditDialog extends Dialog {
        Context context;

        TextView titleText;

        Button cancelBtn, sureBtn;
        int type = -1;

        public MyEditDialog(Context context, int type) {
            super(context);
            this.context = context;
            this.type = type;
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
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            // The dialog is the screen width minus 100 px; a 1080 px wide screen gives 980.
            int width = wm.getDefaultDisplay().getWidth();
            lp.width = width - 100;
            dialogWindow.setAttributes(lp);
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        public void initDialogView() {
            // Rebinds the activity field, so message 10 raises the keyboard on this dialog's edit
            // box.
            myEdit = (EditText) findViewById(R.id.myEdit);
            titleText = (TextView) findViewById(R.id.titleText);

            String s = "";
            SpannableStringBuilder style = null;
            if (type == 1) {
                s = "请输入" + info.name + "的年级";
                style = new SpannableStringBuilder(s);
                // The span starts after the 3-character prefix "请输入" and covers the name; a
                // 2-character name gives the range 3 to 5.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), 3, 3 + info.name.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // s is reused: after it builds the title it becomes the pre-fill text from the
                // matching view.
                s = peopleGrade_textview.getText().toString();
            } else if (type == 2) {
                s = "请输入您与" + info.name + "的关系";
                style = new SpannableStringBuilder(s);
                // Here the prefix "请输入您与" has 5 characters, so the span starts at 5.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), 5, 5 + info.name.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                s = peopleRelation_textview.getText().toString();
            } else if (type == 3) {
                s = "请输入" + info.name + "的新名称";
                style = new SpannableStringBuilder(s);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), 3, 3 + info.name.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                s = peopleName_text.getText().toString();
            } else if (type == 4) {
                s = "请输入" + info.name + "的手机号码";
                style = new SpannableStringBuilder(s);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text1)), 3, 3 + info.name.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                s = peopleMobile_textview.getText().toString();
                // Only the mobile field switches to a phone keyboard.
                myEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            titleText.setText(style);
            myEdit.setText(s);
            // Puts the cursor at the end of the pre-filled text.
            myEdit.setSelection(s.length());

            cancelBtn = (Button) findViewById(R.id.cancelBtn);
            cancelBtn.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                        dismiss();
                    }
                    return false;
                }
            });

            sureBtn = (Button) findViewById(R.id.sureBtn);
            sureBtn.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Input is trimmed first. All-blank input only shows a prompt and leaves
                        // the dialog open.
                        String temp = myEdit.getText().toString().trim();
                        if (!"".equals(temp)) {
                            if (type == 1) {
                                peopleGrade_textview.setText(temp);
                            } else if (type == 2) {
                                peopleRelation_textview.setText(temp);
                            } else if (type == 3) {
                                peopleName_text.setText(temp);
                            } else if (type == 4) {
                                peopleMobile_textview.setText(temp);
                            }
                            isEdited = true;
                            inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
                            dismiss();
                        } else {
                            Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Row views cached in the row's tag by MyAdapter, so a reused row skips findViewById.
     */
    public static class ListViewHolder {
        public TextView dialog_listview_textview;
        public ImageView dialog_listview_imageview;
    }

    /**
     * 变更终端管理员,选择用户
     */
    private void changeOwner() {
        // The display list has the same order as userList, so a tapped position maps back to
        // userList.get(position). That raw entry, not the shown contact name, is sent as the new
        // owner.
        final List<String> contactNameList = getContactName(userList);
        final Dialog dialog = new Dialog(this, R.style.list_dialog);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView dialog_listview = (ListView) rootView.findViewById(R.id.dialog_listview);
        dialog_listview.setAdapter(new MyAdapter(contactNameList));

        dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes and the wait dialog shows before the handover request, which
                // carries the imei from terminalConfig. Its reply is handled as message 1038.
                dialog.dismiss();
                waitdialog.show();
                NetUtils.loadData(
                        mHandler,
                        new ChangeTerminalOwnerParams(GlobalParams.userkey, GlobalParams.userid, terminal.terminalid,
                                terminalConfig.imei, userList.get(position)), PeopleInfoActivity.this);
            }
        });
        Button cancle = (Button) rootView.findViewById(R.id.dialog_dismiss);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ((TextView) rootView.findViewById(R.id.dialog_title)).setText("请指定新的管理员");

        dialog.show();
    }

    // 按号码查通讯录姓名，查不到时用号码本身
    private List<String> getContactName(List<String> phoneList) {
        // Runs one PhoneLookup query per number and returns a list of the same size and order as
        // the input. Each cursor is closed before the next lookup.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < phoneList.size(); i++) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneList.get(i)));
            Cursor cursor = getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                list.add(cursor.getString(0));
            } else {
                list.add(phoneList.get(i));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Shows one centred name per row. getItemId returns 0 for every row, so only the click
     * position identifies the choice.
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
            ListViewHolder viewHolder = null;
            if (convertView == null) {
                // The icon is hidden and the text centred with 10 dp margins only when a row is
                // first inflated; a reused row keeps those settings.
                viewHolder = new ListViewHolder();

                convertView = View.inflate(getApplicationContext(), R.layout.dialog_listview_item, null);
                viewHolder.dialog_listview_imageview = (ImageView) convertView.findViewById(R.id.dialog_listview_imageview);
                viewHolder.dialog_listview_textview = (TextView) convertView.findViewById(R.id.dialog_listview_textview);

                convertView.setTag(viewHolder);

                viewHolder.dialog_listview_imageview.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.dialog_listview_textview.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int temp = DensityUtil.dip2px(getApplicationContext(), 10);
                layoutParams.setMargins(0, temp, 0, temp);
                viewHolder.dialog_listview_textview.setLayoutParams(layoutParams);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }
            viewHolder.dialog_listview_textview.setText(list.get(position));
            return convertView;
        }
    }
}
