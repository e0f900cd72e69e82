/*
 * Reads the app's own version name from the package manager, returning an empty string if the
 * package is not found.
 */
package com.taldadex.app.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileUtils {

    /**
     * 清单里的版本名
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
