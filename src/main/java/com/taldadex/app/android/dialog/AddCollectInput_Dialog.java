/*
 * Reuses the input dialog to name a new collection tag: the trimmed, non-empty name goes to the
 * server, and on success the callback gets the created TagInfo rather than the text.
 */
package com.taldadex.app.android.dialog;

import android.content.Context;

import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CreateTagResponce;
import com.taldadex.app.android.tool.CommToast;

/**
 * 新建收藏夹：创建成功后把新的 TagInfo 交给回调
 */
public class AddCollectInput_Dialog extends CommInput_Dialog {

    public AddCollectInput_Dialog(Context context, int themeResId) {
        super(context, "新建收藏夹", "请输入收藏夹名称", themeResId);
    }

    @Override
    protected void onInput(String text) {
        ApiManager.createTag(mContext, text, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.result) {
                    if (callBack != null) {
                        callBack.onResult(((CreateTagResponce) responce).data);
                    }
                    // Only a successful create closes the dialog; a server error or a failed
                    // request keeps it open with the name, so the user can retry.
                    dismissWithAnim();
                } else {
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
