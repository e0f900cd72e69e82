// Stand-in for OkGo's request base (not served by any registry): only the members TaldaDex calls, over OkHttp 3.14.9.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();

    public Request(String url) {
        this.url = url;
    }

    /** Groups the request under a tag (the app passes its Context). */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    /** Sets the method and body of the OkHttp request. */
    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    public okhttp3.Request buildRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        headers.applyTo(builder);
        return method(builder).build();
    }

    /**
     * Runs the call on OkHttp's threads; convertResponse runs there too. onSuccess, or onError for
     * an IO error, an HTTP error status or a throwing convertResponse, then runs on the main thread.
     */
    public void execute(final AbsCallback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body = null;
                Throwable error = null;
                try {
                    if (response.isSuccessful()) {
                        body = callback.convertResponse(response);
                    } else {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                deliver(callback, body, error);
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final T body, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response<T> response = new Response<T>(body, error);
                if (error == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
