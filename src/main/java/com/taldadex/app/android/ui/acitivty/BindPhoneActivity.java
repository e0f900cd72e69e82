/*
 * Binds a phone number to the account through a two-step form: the user requests an SMS code, then
 * submits the phone and code together. Sending a code disables the send button. Once the server
 * confirms, a one-second countdown starts; it is driven by the shared handler, the num counter and
 * the runnable, and it re-enables the button when it reaches zero. Submitting calls the bind API;
 * on a reply without an error it returns result code 114 to the caller and closes.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.util.Util;

/**
 * 类描述：绑定手机号
 */

public class BindPhoneActivity extends BaseActivity {

    EditText et_phone, et_yzm;
    TextView tv_login, tv_sendcode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        setStatusColor();
        initView();
    }

    private void initView() {
        setTitle("绑定手机号");
        setLeftImgClickListener();
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        tv_login = findViewById(R.id.tv_login);
        tv_sendcode = findViewById(R.id.tv_sendcode);
        tv_login.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_sendcode:
                sendCaptcha();
                break;
        }
    }

    /**
     * Checks the phone before any request. Empty input, or a number rejected by
     * Util.isChinaPhoneLegal, stops here with a toast and leaves the button enabled.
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
        // Disabled before the request goes out, so repeated taps cannot send several codes while
        // the reply is pending.
        tv_sendcode.setEnabled(false);
        ApiManager.sendCaptcha(mContext, phone, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.error != null) {
                    tv_sendcode.setEnabled(true);
                    CommToast.showToast(mContext, responce.error.message);
                    return;
                }
                // Starts the countdown. The first run happens right away, turning num from 60 into
                // 59 and showing "59s".
                handler.post(runnable);
                CommToast.showToast(mContext, "发送成功");
                et_yzm.requestFocus();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                // allow another attempt after a failed request
                tv_sendcode.setEnabled(true);
            }
        });
    }

    /**
     * Seconds left on the countdown. Every run of runnable shares it, and it is reset to 60 when
     * the countdown ends so the next send starts from the top.
     */
    int num = 60;
    Handler handler = new Handler();
    /**
     * Ticks once per second by reposting itself. Trace: the first run takes num from 60 to 59 and
     * shows "59s", and so on. The run that takes num from 1 to 0 restores the pink, enabled button
     * instead of reposting, so about 59 seconds pass between success and re-enable.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            num--;
            if (num == 0) {
                tv_sendcode.setEnabled(true);
                tv_sendcode.setBackgroundResource(R.drawable.shape_round_pink);
                tv_sendcode.setText("发送验证码");
                num = 60;
            } else {
                tv_sendcode.setText(num + "s");
                tv_sendcode.setEnabled(false);
                tv_sendcode.setBackgroundResource(R.drawable.shape_round_grey);
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Only checks that both fields are non-empty; the phone format check in sendCaptcha is not
     * repeated here.
     */
    private void login() {
        String phone = et_phone.getText().toString().trim();
        String code = et_yzm.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommToast.showToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            CommToast.showToast(mContext, "请输入验证码");
            return;
        }
        ApiManager.userBind(mContext, "0", phone, code, "", new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // A reply can reach onSuccess yet carry an error object. Its message is shown and
                // the screen stays open so the user can try again.
                if(null!=responce.error){
                    CommToast.showToast(mContext, responce.error.message);
                }else{
                    CommToast.showToast(mContext, "绑定成功");
                    setResult(114);
                    finish();
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
