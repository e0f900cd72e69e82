// Stand-in for OkGo's download progress record (not served by any registry): the fields TaldaDex reads plus those the download keeps.
package com.lzy.okgo.model;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String fileName;
    public String filePath;
    public int status = NONE;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    /** The last download error; not stored with the record. */
    public transient Throwable exception;
}
