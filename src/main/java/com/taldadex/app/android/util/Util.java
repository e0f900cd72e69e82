/*
 * Stateless helpers that each read one fact from a Context or check a string.
 */
package com.taldadex.app.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Util {

    /**
     * 设备号，读不到时为空
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, like a null id, yields an empty string.
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isChinaPhoneLegal(String str) {
        // Requires a 1, then a digit from 3 to 9, then nine more digits: "13900139000" passes, and
        // "12900139000" fails on its second digit.
        return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network counts as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 已安装并可以打开的应用
     */
    public static List<PackageInfo> getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            Intent intent = pm.getLaunchIntentForPackage(info.packageName);
            // Only packages that have a launch intent are kept.
            if (intent != null) {
                list.add(info);
            }
        }
        return list;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimension is looked up by name; if no identifier is found, the result is 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
