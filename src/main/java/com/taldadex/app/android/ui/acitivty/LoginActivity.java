/*
 * Login screen offering two routes: a phone number plus SMS code, or QQ/WeChat authorization
 * through ShareSDK. Both routes finish the same way on success: they store AccessToken and UserID
 * in preferences, post EventBus_LoginSuccess, call openLog(2, null) and close the activity. The
 * send-code button and a one-second Handler countdown share the num field. The button is disabled
 * while a code request is pending and while the countdown runs. onDestroy cancels any pending
 * tick.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taldadex.app.android.R;
import com.taldadex.app.android.event.EventBus_LoginSuccess;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.LoginResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.view.MultiStateView;
import com.taldadex.app.android.util.OpenLogUtils;
import com.taldadex.app.android.util.Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * View fields are assigned in initView and read by the click and network callbacks.
     */
    EditText et_phone;
    EditText et_yzm;
    TextView tv_login, tv_sendcode;
    ImageView btn_login_qq, btn_login_weixin;
    MultiStateView multiplestatusView;
    private ImageView mClose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mClose = findViewById(R.id.activity_login_close);
        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Forces the content state so the form is visible at once, whatever state the layout
        // starts in.
        multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        tv_login = findViewById(R.id.tv_login);
        tv_sendcode = findViewById(R.id.tv_sendcode);
        btn_login_qq = findViewById(R.id.btn_login_qq);
        btn_login_weixin = findViewById(R.id.btn_login_weixin);

        // Every clickable view reports to this activity, and onClick dispatches by view id.
        mClose.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        btn_login_qq.setOnClickListener(this);
        btn_login_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base implementation runs before the id switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_login_close:
                finish();
                break;
            case R.id.btn_login_qq:
                //QQ登录
                doThridLogin(QQ.NAME);
                break;
            case R.id.btn_login_weixin:
                //微信登录
                doThridLogin(Wechat.NAME);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_sendcode:
                sendCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * Seconds left in the send-code countdown; it is reset to 60 when it reaches 0 so the next
     * send restarts the full wait.
     */
    int num = 60;
    Handler handler = new Handler();
    // 验证码倒计时，每秒执行一次
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            num--;
            if (num == 0) {
                tv_sendcode.setEnabled(true);
                tv_sendcode.setText("发送验证码");
                num = 60;
            } else {
                tv_sendcode.setText(num + "s");
                tv_sendcode.setEnabled(false);
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * The phone must be non-empty and pass Util.isChinaPhoneLegal before any request is made.
     */
    private void sendCaptcha() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommToast.showToast(mContext, "请输入手机号");
            return;
        }
        if (!Util.isChinaPhoneLegal(phone)) {
            CommToast.showToast(mContext, "手机号格式不对哦~");
            return;
        }
        // Disabled before the request so repeated taps cannot send several codes. An error
        // response or a failure re-enables it, while success hands control to the countdown.
        tv_sendcode.setEnabled(false);
        ApiManager.sendCaptcha(mContext, phone, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.error != null) {
                    tv_sendcode.setEnabled(true);
                    CommToast.showToast(mContext, responce.error.message);
                    return;
                }
                // post, not postDelayed, so the first tick updates the label immediately.
                handler.post(runnable);
                CommToast.showToast(mContext, "发送成功");
                et_yzm.requestFocus();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                tv_sendcode.setEnabled(true);
            }
        });
    }

    /**
     * Only checks that both fields are non-empty; unlike sendCaptcha, the phone format is not
     * validated here.
     */
    private void login() {
        String phone = et_phone.getText().toString().trim();
        String captcha = et_yzm.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommToast.showToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            CommToast.showToast(mContext, "请输入验证码");
            return;
        }
        ApiManager.login(mContext, phone, captcha, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.error != null) {
                    CommToast.showToast(mContext, responce.error.message);
                } else {
                    // The cast relies on this call delivering a LoginResponce when there is no
                    // error; any other subtype would throw ClassCastException.
                    LoginResponce loginResponce = (LoginResponce) responce;
                    // The same two preference keys are written by the third-party path, so both
                    // routes leave identical login state.
                    SharePreference.putValue(mContext, "AccessToken", loginResponce.data.accessToken);
                    SharePreference.putValue(mContext, "UserID", loginResponce.data.id);
                    CommToast.showToast(mContext, "登录成功");
                    // Posted before finish so subscribers learn of the login while this screen is
                    // closing.
                    EventBus.getDefault().post(new EventBus_LoginSuccess());
                    OpenLogUtils.newInstance(LoginActivity.this).openLog(2, null);
                    finish();
                }
            }

            // A transport failure leaves the form as it is, so the user can simply tap login
            // again.
            @Override
            public void onFailure(BaseResponce responce) {

            }
        });
    }

    private void doThridLogin(final String name) {
        final Platform plat = ShareSDK.getPlatform(name);
        // Clears any stored authorization for the platform so the user authorizes afresh each
        // time.
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> data) {
                //获取到用户信息后执行登录的动作
                if (action == Platform.ACTION_USER_INFOR) {
                    // User details are read from the platform's stored record rather than from the
                    // data map passed to onComplete.
                    String userId = plat.getDb().getUserId();
                    Log.i("userId:" + userId);
                    String userName = plat.getDb().getUserName();
                    Log.i("userName:" + userName);
                    String userIcon = plat.getDb().getUserIcon();
                    Log.i("userIcon:" + userIcon);
                    String userGender = plat.getDb().getUserGender();
                    // "m" maps to "1"; any other value, including null, maps to "0".
                    String gender = "m".equals(userGender) ? "1" : "0";
                    Log.i("gender:" + gender);
                    // platform.getName() is sent so the server knows which platform the userId
                    // belongs to.
                    ApiManager.ThridLogin(mContext, platform.getName(), userId, userName, userIcon, gender, new OkHttpCallBack() {
                        @Override
                        public void onSuccess(BaseResponce responce) {
                            if (responce.error != null) {
                                CommToast.showToast(mContext, responce.error.message);
                            } else {
                                LoginResponce loginResponce = (LoginResponce) responce;
                                SharePreference.putValue(mContext, "AccessToken", loginResponce.data.accessToken);
                                SharePreference.putValue(mContext, "UserID", loginResponce.data.id);
                                CommToast.showToast(mContext, "登录成功");
                                EventBus.getDefault().post(new EventBus_LoginSuccess());
                                OpenLogUtils.newInstance(LoginActivity.this).openLog(2, null);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(BaseResponce responce) {

                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Errors and cancellations only show a toast; nothing is retried.
                CommToast.showToast(mContext, "授权失败");
                Log.i(throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int action) {
                CommToast.showToast(mContext, "取消授权");
            }
        });
        plat.isClientValid();
        // If the platform still reports valid authorization, it returns with a toast and requests
        // no user info.
        if (plat.isAuthValid()) {
            CommToast.showToast(mContext, "已经授权过了");
            return;
        }
        // Passing null requests the current user's info, and the result arrives in onComplete with
        // ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops pending countdown ticks from touching views after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
