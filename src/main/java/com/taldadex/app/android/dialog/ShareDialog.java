/*
 * Shares a voice package as a web page through one chosen platform. Once the platform reports a
 * completed share, it asks the server to unlock the package given as groupId. setShareData must
 * run before a button is pressed, since share and shareUnlock read these fields. After an unlock,
 * the app-wide bus gets EventBus_ShareSuccess carrying the same groupId.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taldadex.app.android.R;
import com.taldadex.app.android.event.EventBus_ShareSuccess;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.tool.CommToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 分享语音包到微信或QQ，分享成功后解锁该语音包
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    /**
     * groupId is the package id sent for unlocking; the other four fill the share parameters.
     */
    String groupId, title, content, imgUrl, shareUrl;

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_share);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setShareData(String groupId, String title, String content, String imgUrl, String shareUrl) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every button, including cancel, before any share starts.
        dismiss();
        if (v.getId() == R.id.tv_wechat) {
            share(Wechat.NAME);
        } else if (v.getId() == R.id.tv_qq) {
            share(QQ.NAME);
        }
    }

    private void share(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Web-page type, so shareUrl is set both as the page link and as the title link.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(content);
        sp.setImageUrl(imgUrl);
        sp.setUrl(shareUrl);
        sp.setTitleUrl(shareUrl);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                shareUnlock();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                CommToast.showToast(mContext, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                CommToast.showToast(mContext, "取消分享");
            }
        });
        platform.share(sp);
    }

    private void shareUnlock() {
        ApiManager.shareUnlock(mContext, groupId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.result) {
                    CommToast.showToast(mContext, "分享成功，已解锁");
                    EventBus_ShareSuccess event = new EventBus_ShareSuccess();
                    // Carries the id from setShareData, not one from the response.
                    event.groupId = groupId;
                    EventBus.getDefault().post(event);
                } else {
                    // When the server refuses, its message is shown and no event is posted.
                    CommToast.showToast(mContext, responce.error.message);
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }
}
