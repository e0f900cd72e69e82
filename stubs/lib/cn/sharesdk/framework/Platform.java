// Stand-in for ShareSDK's platform (a sign-in and sharing service, not served): authorizes a local account and reports shares, so TaldaDex's login, binding and share code runs.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final String localUserName;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name, String localUserName) {
        this.name = name;
        this.localUserName = localUserName;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Clears the authorization. */
    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null, null);
    }

    /** There is no client app to sign in through, so this changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /** Authorizes the platform's local account and reports it with action 8. */
    public void showUser(String account) {
        db.set(name.toLowerCase() + "_local_user", localUserName, "", "m");
        HashMap<String, Object> info = new HashMap<>();
        info.put("userId", db.getUserId());
        info.put("userName", db.getUserName());
        info.put("userIcon", db.getUserIcon());
        info.put("userGender", db.getUserGender());
        complete(ACTION_USER_INFOR, info);
    }

    /** Reports the share as done with action 9. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, null);
    }

    private void complete(final int action, final HashMap<String, Object> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, data);
                }
            }
        });
    }

    /** What a share sends: a web page's title, text, image and link. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
