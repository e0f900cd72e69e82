package com.taldadex.app.android;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.taldadex.app.android.constant.Constants;

/**
 * The app's Application: keeps the application context for the static helpers and sets up OkGo
 * and the voice downloads.
 */
public class TaldaDexApplication extends Application {

    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        OkGo.getInstance().init(this);
        OkDownload.getInstance().setFolder(Constants.DOWNLOAD_VIOCE_PATH);
    }
}
