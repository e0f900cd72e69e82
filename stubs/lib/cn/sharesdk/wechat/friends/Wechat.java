// Stand-in for ShareSDK's WeChat platform (a sign-in and sharing service, not served): a local WeChat account.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "微信用户");
    }
}
