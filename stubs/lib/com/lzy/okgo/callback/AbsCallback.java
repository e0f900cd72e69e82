// Stand-in for OkGo's callback (not served by any registry): only the members TaldaDex calls.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /** Runs off the main thread with the raw OkHttp response. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** Runs on the main thread. */
    public abstract void onSuccess(Response<T> response);

    /** Runs on the main thread; logs the failure. */
    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }
}
