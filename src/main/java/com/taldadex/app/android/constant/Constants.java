/*
 * Holds the absolute folder on external storage where voice downloads go.
 */
package com.taldadex.app.android.constant;

import android.os.Environment;

public class Constants {

    /**
     * 语音下载目录
     */
    public static final String DOWNLOAD_VIOCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldaDex/voice/";
}
