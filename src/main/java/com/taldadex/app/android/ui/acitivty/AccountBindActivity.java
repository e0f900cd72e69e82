/*
 * Shows which phone, QQ and WeChat accounts are bound to the user and lets the user bind more.
 * getData fetches user info and fills the three labels. Tapping the phone row opens
 * BindPhoneActivity for a result, while the QQ and WeChat rows start ShareSDK authorization
 * through doThridLogin, whose listener sends the third-party id and name to userBind. Both paths
 * end by calling getData again, so the labels reflect the server state.
 */
package com.taldadex.app.android.ui.acitivty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.GetUserInfoResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;

import java.util.HashMap;

public class AccountBindActivity extends BaseActivity {


    LinearLayout ll_phone;
    LinearLayout ll_weixin;
    LinearLayout ll_qq;
    TextView tv_phone;
    TextView tv_weixin;
    TextView tv_qq;

    /**
     * Request code for BindPhoneActivity; onActivityResult matches it to trigger a refresh.
     */
    private int BIND_PHONE = 114;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountbind);

        setStatusColor();

        initView();

        getData();
    }

    private void initView() {
        setTitle("账户绑定");
        setLeftImgClickListener();


        tv_phone = findViewById(R.id.tv_phone);
        tv_weixin = findViewById(R.id.tv_weixin);
        tv_qq = findViewById(R.id.tv_qq);

        ll_phone = findViewById(R.id.ll_phone);
        ll_weixin = findViewById(R.id.ll_weixin);
        ll_qq = findViewById(R.id.ll_qq);

        ll_phone.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);

    }

    /**
     * Only non-empty fields overwrite a label, so an unbound account keeps whatever text the
     * TextView already had; a failed request changes nothing.
     */
    private void getData() {
        ApiManager.getUserInfo(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                GetUserInfoResponce getUserInfoResponce = ((GetUserInfoResponce) responce);
                if (!TextUtils.isEmpty(getUserInfoResponce.data.mobile))
                    tv_phone.setText(getUserInfoResponce.data.mobile);
                if (!TextUtils.isEmpty(getUserInfoResponce.data.qqName))
                    tv_qq.setText(getUserInfoResponce.data.qqName);
                if (!TextUtils.isEmpty(getUserInfoResponce.data.wxName))
                    tv_weixin.setText(getUserInfoResponce.data.wxName);

            }

            @Override
            public void onFailure(BaseResponce responce) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first; this switch then reacts only to the three row
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_phone:
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                startActivityForResult(intent, BIND_PHONE);
                break;

            case R.id.ll_weixin:
                doThridLogin(Wechat.NAME);
                break;

            case R.id.ll_qq:
                doThridLogin(QQ.NAME);
                break;
        }
    }

    /**
     * Clears any stored authorization for the platform and installs the listener before calling
     * showUser, so every tap starts a fresh authorization whose outcome reaches this listener.
     */
    private void doThridLogin(String platName) {
        final Platform plat = ShareSDK.getPlatform(platName);
        // 删除授权
        plat.removeAccount(true);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
                if (action == Platform.ACTION_USER_INFOR) {
                    // Binding proceeds only when action is ACTION_USER_INFOR; any other completed
                    // action is ignored. The user id and name are read from the platform's database
                    // through the captured final plat.
                    String userId = plat.getDb().getUserId();

                    String accountName = plat.getDb().getUserName();

                    // Stays empty if the platform name matches neither QQ nor WeChat.
                    String type = "";
                    if (plat.getName().equals(QQ.NAME)) {
                        //  1 qq  2 微信
                        type = "1";
                    } else if (plat.getName().equals(Wechat.NAME)) {
                        type = "2";
                    }

                    ApiManager.userBind(mContext, type, userId, null, accountName, new OkHttpCallBack() {
                        @Override
                        public void onSuccess(BaseResponce responce) {
                            // A successful response can still carry a server error; only when
                            // error is null is the bind treated as done and the labels refreshed.
                            if (responce.error != null) {
                                CommToast.showToast(mContext, responce.error.message);
                            } else {
                                CommToast.showToast(mContext, "绑定成功");
                                getData();
                            }

                        }

                        @Override
                        public void onFailure(BaseResponce responce) {
                            CommToast.showToast(mContext, "请求失败，请重试");
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                CommToast.showToast(mContext, "授权失败");

                // Logs only the throwable's message, not its stack trace.
                Log.i(t.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int action) {
                CommToast.showToast(mContext, "取消授权");
            }
        });
        plat.isClientValid();
        if (plat.isAuthValid()) {
            // 已经授权过了
            CommToast.showToast(mContext, "已经授权过了");
            return;
        }
        // 获取用户资料
        plat.showUser(null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any result code, so a cancelled phone binding also triggers a reload.
        if (requestCode == BIND_PHONE) {
            //　重新刷新数據
            getData();
        }
    }
}
