package com.taldadex.app.android.util;

import android.app.Activity;

import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;

/**
 * Sends an open log of a given type with the device's IMEI.
 */
public class OpenLogUtils {

    private Activity activity;

    private OpenLogUtils(Activity activity) {
        this.activity = activity;
    }

    public static OpenLogUtils newInstance(Activity activity) {
        return new OpenLogUtils(activity);
    }

    public void openLog(int type, OkHttpCallBack callBack) {
        ApiManager.openLog(activity, Util.getIMEI(activity), type, callBack);
    }
}
