/*
 * Callback that OkHttpManager invokes with a parsed BaseResponce; in every failure path
 * OkHttpManager passes null to onFailure.
 */
package com.taldadex.app.android.interface_;

import com.taldadex.app.android.responce.BaseResponce;

public interface OkHttpCallBack {

    /**
     * 请求失败回调
     */
    void onFailure(BaseResponce response);

    /**
     * 请求成功回调
     */
    void onSuccess(BaseResponce response);
}
