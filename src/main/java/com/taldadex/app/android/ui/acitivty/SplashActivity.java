/*
 * Full-screen launch screen that opens MainActivity three seconds after start, once the permission
 * check is settled. When the phone-state and storage permissions are already held, it installs the
 * crash handler, schedules the jump and sends an open log right away. Otherwise it asks for them,
 * and the callback schedules the jump whether they are granted or denied. The delayed jump travels
 * through a Handler message so the activity can finish itself when the message arrives.
 */
package com.taldadex.app.android.ui.acitivty;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.taldadex.app.android.CrashHandler;
import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class SplashActivity extends BaseActivity
{
    private final static int START_ACTIVITY_MAIN = 1;
    private final static int START_ACTIVITY_GUIDE = 2;
    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so the pending delayed message does not keep it
     * reachable; if it has been collected by the time the message arrives, the message is dropped.
     * START_ACTIVITY_MAIN starts MainActivity and finishes the splash, so pressing back does not
     * return here.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<SplashActivity> mActivity;

        MyHandler(SplashActivity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            SplashActivity activity = this.mActivity.get();
            if (null != activity)
            {
                switch (msg.what)
                {
                    case START_ACTIVITY_MAIN:
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the window is set up
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CrashHandler.getInstance().init(this);
            goToNextActivity();
            openLog();
        } else {
            requestPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void goToNextActivity() {
        Message message = Message.obtain();
        message.what = START_ACTIVITY_MAIN;
        handler.sendMessageDelayed(message, 3000);
    }


    private void openLog() {
        // Sends the IMEI from Util and the value 0 to ApiManager.openLog. Both callbacks are
        // empty, so the outcome never affects navigation.
        ApiManager.openLog(this, Util.getIMEI(this), 0, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
            }

            @Override
            public void onFailure(BaseResponce baseResponce) {
            }
        });
    }

    PermissionUtils.FullCallback callBack = new PermissionUtils.FullCallback() {
        @Override
        public void onGranted(List<String> permissionsGranted) {
            CrashHandler.getInstance().init(SplashActivity.this);
            goToNextActivity();
            openLog();
        }

        @Override
        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Denial still leads to MainActivity after the same delay, but no open log is
                // sent.
                goToNextActivity();
        }
    };

    public void requestPermission(String... permissions) {
        // The callback is attached before request() so that the result is delivered to callBack.
        PermissionUtils utils = PermissionUtils.permission(permissions);
        utils.callback(callBack);
        utils.request();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(START_ACTIVITY_MAIN);
        super.onDestroy();
    }
}
