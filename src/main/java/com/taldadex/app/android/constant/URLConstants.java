/*
 * Builds the base of the share link from the configured server host.
 */
package com.taldadex.app.android.constant;

import com.taldadex.app.android.manager.Config;

public class URLConstants {

    /**
     * 分享链接，后面接语音包id
     */
    public static final String ShareUrl = Config.SERVER_HOST + "/share/";
}
