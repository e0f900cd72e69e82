/*
 * Keeps the login state in SharePreference under the keys "AccessToken", "UserID" and "UserInfo",
 * and a non-empty stored token counts as logged in. Logging out resets the token and user id to
 * empty strings and then posts EventBus_LoginOut. ApiManager and OkHttpManager use isLogin and
 * getAccessToken to gate calls and to add the Authorization header.
 */
package com.taldadex.app.android.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldadex.app.android.TaldaDexApplication;
import com.taldadex.app.android.bean.UserInfo;
import com.taldadex.app.android.event.EventBus_LoginOut;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.acitivty.LoginActivity;

import de.greenrobot.event.EventBus;

public class LoginManager {

    public static boolean isLogin() {
        String token = SharePreference.getStringValue(TaldaDexApplication.applicationContext, "AccessToken", "");
        return !TextUtils.isEmpty(token);
    }

    public static void loginOut() {
        // Both values are cleared before the post, so event handlers run after the reset.
        SharePreference.putValue(TaldaDexApplication.applicationContext, "AccessToken", "");
        SharePreference.putValue(TaldaDexApplication.applicationContext, "UserID", "");
        EventBus.getDefault().post(new EventBus_LoginOut());
    }

    public static String getAccessToken() {
        return SharePreference.getStringValue(TaldaDexApplication.applicationContext, "AccessToken", "");
    }


    public static void putUserInfo(UserInfo userInfo) {
        SharePreference.putObjectValue(TaldaDexApplication.applicationContext, "UserInfo", userInfo);
    }

    public static UserInfo getUserInfo() {
        return (UserInfo) SharePreference.getObjectValue(TaldaDexApplication.applicationContext, UserInfo.class, "UserInfo");
    }

    public static void showLogin(Context context) {
        CommToast.showToast(context, "请先登录哦~");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
