/*
 * Single-method callback that hands back a result of any type as Object.
 */
package com.taldadex.app.android.interface_;

public interface CommCallBack {
    void onResult(Object obj);
}
