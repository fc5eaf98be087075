/*
 * Runs a four-step sign-up flow in a pager that cannot be swiped. Step one takes a username and
 * requests a verification code. Step two takes the code. Step three takes a password, registers,
 * logs in and fetches the terminal list, and step four shows the new credentials. Pages are
 * appended to the shared pages list only when their step is first reached, and the step pagers
 * call back into nextPage and getValidCodeAgain. Network replies arrive in mHandler and
 * validcodeHandler by message code, and loadingPage records which request is pending or which
 * stage failed, so a retry resends only that stage.
 */
package com.gardenor.ecare.extra.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardenor.ecare.extra.net.GetValidCodeParams;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.ecare.extra.net.RegisterParams;
import com.gardenor.ecare.extra.net.TerminalListParams;
import com.gardenor.ecare.extra.pedometer.BasePager;
import com.gardenor.ecare.extra.viewpager.MyViewPager;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.MyHandler;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.PromptManager;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.extra.net.TerminalListResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Label of the add-watch button, set in onCreate. nextPage(4) compares the step-four button
     * text with it to pick the activity result.
     */
    public static String ADD_ACT;
    /**
     * Open-app prefix plus the app name. It is used as the step-four button label when the account
     * already has terminals.
     */
    public String MAIN_ACT;
    private TextView title_bar_name;
    private MyViewPager mViewPager;
    private RegisterParams registerParams;
    /**
     * Request state: 1 or 3 while that step's request is in flight, -1 when idle, -2 after login
     * failed, and -3 after the terminal-list fetch failed. nextPage ignores any call whose step
     * equals it.
     */
    private int loadingPage;

    /**
     * Handles the code, register, login and terminal-list replies, identified by what 1000, 1001,
     * 1002 and 1004.
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    // 获取验证码的结果
                    String result = (String) msg.obj;
                    if (result != null) {
                        int resultCode = NetUtils.firstParse(result);
                        if (resultCode == 0) {
                            // The step-two pager is added only once. After a back-to-start reset
                            // the existing one is reused, so index 1 always holds a
                            // RegisterStep2Pager.
                            if (pages.size() < 2) {
                                pages.add(new RegisterStep2Pager(RegisterActivity.this));
                                adapter.notifyDataSetChanged();
                            }
                            // The username is shown on step two only when the locale equals
                            // simplified Chinese.
                            if (Locale.SIMPLIFIED_CHINESE.equals(getResources().getConfiguration().locale)) {
                                ((RegisterStep2Pager) pages.get(1)).setUsername(registerParams.getUsername());
                            }
                            mViewPager.setCurrentItem(1);
                            title_bar_name.setText(getString(R.string.input_validcode));
                            // Starts the resend countdown. The first tick runs at once, so the
                            // button first shows 59.
                            validcodeHandler.sendEmptyMessage(1);
                        }
                        else if (resultCode == 2) {
                            PromptManager.toast(getApplicationContext(), getString(R.string.username_exists));
                        }
                    } else {
                        PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
                    }
                    // Every 1000 reply returns to idle, so step one can request again and the back
                    // button works.
                    loadingPage = -1;
                    break;
                }
                case 1001: {
                    // 注册的结果
                    String result = (String) msg.obj;
                    if (result != null) {
                        int resultCode = NetUtils.firstParse(result);
                        if (resultCode == 0) {
                            // Registration succeeded, so log in with the same credentials through
                            // this handler. The break leaves loadingPage at 3, which keeps the
                            // step-three button ignored and back blocked until login replies.
                            NetUtils.loadData(this, new LoginParams(registerParams.getUsername(),
                                    registerParams.getUserpwd()), getApplicationContext());
                            break;
                        } else if (resultCode == 6) {
                            PromptManager.toast(getApplicationContext(), getString(R.string.validcode_wrong));
                        } else {
                            PromptManager.toast(getApplicationContext(), getString(R.string.wid_error));
                        }
                    } else {
                        PromptManager.toast(getApplicationContext(), getString(R.string.app_no_connection));
                    }
                    // Back to idle, so the next step-three click resubmits registration with
                    // whatever password is typed then.
                    loadingPage = -1;
                    break;
                }
                case 1002: {
                    // 登录的结果
                    String result = (String) msg.obj;
                    if (result != null) {
                        int resultCode = NetUtils.firstParse(result);
                        if (resultCode == 0) {
                            // The credentials, key and id go into preferences and GlobalParams
                            // before the terminal-list request, which reuses them and the -3 retry
                            // reads them back.
                            LoginResult result2 = NetUtils.secondParse(LoginResult.class, result);
                            SPUtils.saveString(getApplicationContext(), "username", registerParams.getUsername());
                            SPUtils.saveString(getApplicationContext(), "password", registerParams.getUserpwd());
                            SPUtils.saveString(getApplicationContext(), "userkey", result2.userkey);
                            SPUtils.saveString(getApplicationContext(), "userid", result2.userid);
                            // 更新全局变量
                            GlobalParams.isLogin = true;
                            GlobalParams.userid = result2.userid;
                            GlobalParams.userkey = result2.userkey;
                            // 登录成功后获取终端列表
                            NetUtils.loadData(this, new TerminalListParams(result2.userkey, result2.userid),
                                    getApplicationContext());
                        } else {
                            // With -2, the next step-three click resends only the login, using the
                            // stored credentials rather than the newly typed password.
                            loadingPage = -2;
                        }
                    } else {
                        loadingPage = -2;
                    }
                    break;
                }
                case 1004: {
                    // 获取到终端列表，去到正式的设置页面或者提示激活
                    String result = (String) msg.obj;
                    if (result != null) {
                        int resultCode = NetUtils.firstParse(result);
                        if (resultCode == 0) {
                            Type type = new TypeToken<List<TerminalListResult>>() {
                            }.getType();
                            List<TerminalListResult> list = NetUtils.secondParse(type, result);
                            RegisterStep4Pager lastPage = new RegisterStep4Pager(RegisterActivity.this);
                            // With no terminals, the final button offers adding a watch; otherwise
                            // it opens the app. That label later decides the result code.
                            if (list.isEmpty()) {
                                lastPage.setData(ADD_ACT, registerParams.getUsername(), registerParams.getUserpwd());
                            } else {
                                lastPage.setData(MAIN_ACT, registerParams.getUsername(), registerParams.getUserpwd());
                            }
                            // The page is appended after the three earlier pages, which is why the
                            // pager moves to index 3.
                            pages.add(lastPage);
                            adapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(3);
                            title_bar_name.setText(getString(R.string.register_success));
                        } else {
                            // With -3, the next step-three click refetches only the terminal list,
                            // using the ids saved in GlobalParams.
                            loadingPage = -3;
                        }
                    } else {
                        loadingPage = -3;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Drives the resend countdown shown on step two, and handles the replies to a resend request.
     */
    private MyHandler validcodeHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: lasttime starts at 60. Each tick decrements it, updates page 1 and
                    // reschedules itself one second later. At 0 the page re-enables resend, and
                    // the following tick takes it to -1, resets it to 60 and stops.
                    lasttime--;
                    if (lasttime >= 0) {
                        ((RegisterStep2Pager) pages.get(1)).refreshLasttime(lasttime);
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        lasttime = 60;
                    }
                    break;

                case 1000:
                    String result = (String) msg.obj;
                    if (result != null) {
                        int resultCode = NetUtils.firstParse(result);
                        if (resultCode == 0) {
                            // A successful resend restarts the countdown from lasttime, which is
                            // 60 once a loop has finished.
                            this.sendEmptyMessage(1);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * This is the same list object the adapter holds, so appending a page and calling
     * notifyDataSetChanged is enough to show it.
     */
    private List<BasePager> pages;
    private RegisterPagerAdapter adapter;
    /**
     * Seconds left before resend is allowed.
     */
    private int lasttime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        initView();
        // Starts idle, with a full 60-second countdown ready.
        loadingPage = -1;
        lasttime = 60;
        MAIN_ACT = getString(R.string.open_app_prefix) + getString(R.string.app_name);
        ADD_ACT = getString(R.string.add_watch);
    }

    private void initView() {
        // 返回按钮
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        // 标题
        title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.new_user));
        // ViewPager逻辑
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        // Swiping is off, so only the setCurrentItem calls move between steps.
        mViewPager.setScrollable(false);
        pages = new ArrayList<BasePager>();
        pages.add(new RegisterStep1Pager(this));
        adapter = new RegisterPagerAdapter(pages);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_iv:
                // 如果当前的界面是第四个界面，则把账号和密码返回给调用方
                int currentPage = mViewPager.getCurrentItem();
                // On step one, back leaves the activity.
                if (currentPage == 0) {
                    finish();
                } else if (currentPage == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("username", registerParams.getUsername());
                    intent.putExtra("password", registerParams.getUserpwd());
                    setResult(2, intent);
                    finish();
                } else {
                    // 注册中点返回时不允许做动作
                    if (loadingPage == -1) {
                        validcodeHandler.removeMessages(1);
                        lasttime = 60;
                        for (int i = 0; i < pages.size(); i++) {
                            pages.get(i).clear();
                        }
                        mViewPager.setCurrentItem(0);
                        title_bar_name.setText(getString(R.string.new_user));
                    }
                }
                break;
        }
    }

    public void nextPage(int page, String nextParam) {
        // Steps 1 and 3 set loadingPage to their own number, so repeated clicks are dropped until
        // a reply changes it.
        if (loadingPage != page) {
            switch (page) {
                case 1://获取验证码
                    // A new RegisterParams is created for each code request, so entering another
                    // username after going back replaces all earlier fields.
                    registerParams = new RegisterParams();
                    registerParams.setUsername(nextParam);
                    loadingPage = 1;
                    NetUtils.loadData(mHandler, new GetValidCodeParams(nextParam), getApplicationContext());
                    break;
                case 2://保存验证码，进入设置密码界面
                    // Leaving step two stops the countdown ticks. lasttime keeps its current
                    // value.
                    validcodeHandler.removeMessages(1);
                    registerParams.setValidcode(nextParam);
                    if (pages.size() < 3) {
                        pages.add(new RegisterStep3Pager(this));
                        adapter.notifyDataSetChanged();
                    }
                    mViewPager.setCurrentItem(2);
                    title_bar_name.setText(getString(R.string.register));
                    break;
                case 3:
                    // While loadingPage is 3, this case is never reached, because of the guard
                    // above.
                    if (loadingPage == -1) {
                        registerParams.setUserpwd(nextParam);
                        loadingPage = 3;
                        NetUtils.loadData(mHandler, registerParams, getApplicationContext());
                    } else if (loadingPage == -2) {
                        loadingPage = 3;
                        NetUtils.loadData(mHandler, new LoginParams(registerParams.getUsername(),
                                registerParams.getUserpwd()), getApplicationContext());
                    } else if (loadingPage == -3) {
                        loadingPage = 3;
                        NetUtils.loadData(mHandler, new TerminalListParams(GlobalParams.userkey,
                                GlobalParams.userid), getApplicationContext());
                    }
                    break;
                case 4:
                    // Result 200 when the button showed the add-watch label; 100 otherwise.
                    if (ADD_ACT.equals(nextParam)) {
                        setResult(200);
                        finish();
                    } else {
                        setResult(100);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * 再次获取验证码
     */
    public void getValidCodeAgain() {
        // The request is routed to validcodeHandler rather than mHandler, so a reply only restarts
        // the countdown and leaves the page and loadingPage alone.
        NetUtils.loadData(validcodeHandler, new GetValidCodeParams(registerParams.getUsername()),
                getApplicationContext());
    }

    /**
     * Exposes each BasePager's root view as the pager item, reading the shared pages list live.
     */
    private static class RegisterPagerAdapter extends PagerAdapter {

        private List<BasePager> pages;

        public RegisterPagerAdapter(List<BasePager> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This works because instantiateItem returns the root view itself as the key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The pager object and its input stay in the list.
            container.removeView(pages.get(position).getRootView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags both handlers and drops any pending countdown tick once the activity is gone.
        mHandler.isDestroy = true;
        validcodeHandler.isDestroy = true;
        validcodeHandler.removeMessages(1);
    }
}
