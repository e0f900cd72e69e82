// Stand-in for ShareSDK's QQ platform (a sign-in and sharing service, not served): a local QQ account.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "QQ用户");
    }
}
