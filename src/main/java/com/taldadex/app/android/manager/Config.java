package com.taldadex.app.android.manager;

/**
 * Build settings. SERVER_HOST is the app's server: by default the stub server on this machine,
 * or the address given in the system property taldadex.server.
 */
public class Config {

    public static final int IS_ALPHA = 1;
    public static final int IS_BATE = 2;
    public static final int IS_PREVIEW = 3;
    public static final int IS_RELEASE = 4;

    public static int curVersion = IS_ALPHA;

    public static String SERVER_HOST = System.getProperty("taldadex.server", "http://127.0.0.1:8089");
}
