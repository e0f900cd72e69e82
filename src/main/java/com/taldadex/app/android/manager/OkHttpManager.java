/*
 * Funnels every request through one path. okHttpRequest appends path segments to the URL, turns
 * the body object into JSON with Gson, and adds an Authorization header when LoginManager reports
 * a stored token. executeByOkHttp then builds an OkGo POST or GET, sends it, and parses the reply
 * text into the requested BaseResponce subclass. The callback gets onSuccess only for a non-null
 * parsed body, and onFailure(null) for a null body, a network error, or an exception while
 * building the request.
 */
package com.taldadex.app.android.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.tool.Log;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @Description : okhttp请求封装
 */


public class OkHttpManager {
    /**
     * 统一的请求方法
     *
     * @param context       Context
     * @param method        请求方法(POST、GET)
     * @param url           地址
     * @param urlParams     请求参数，通过路径请求，比如 http://...../0/100
     * @param bodyParams    请求体参数，通过json方式封装在请求体里面
     * @param responseClass 返回的对象
     * @param callBack      请求成功或者失败回调
     */
    public static void okHttpRequest(Context context,
                                     HttpMethod method,
                                     String url,
                                     List<String> urlParams,
                                     Object bodyParams,
                                     Class<? extends BaseResponce> responseClass,
                                     final OkHttpCallBack callBack) {
        // Each entry is added as "/" + value in list order, so url "…/list" with ["1","20"]
        // becomes "…/list/1/20"; a null entry is written as the text "null".
        if (urlParams != null && urlParams.size() > 0) {
            for (String param : urlParams) {
                url += "/" + param;
            }
        }
        Log.i("url:" + url);
        String params = "";
        // A null body object leaves params as "", which POST still sends as the request body.
        if (bodyParams != null) {
            params = new Gson().toJson(bodyParams);
        }
        Map<String, String> headers = null;
        // The raw token is the header value, with no scheme prefix; when logged out, no headers
        // map is created.
        if (LoginManager.isLogin()) {
            headers = new HashMap<>();
            headers.put("Authorization", LoginManager.getAccessToken());
        }
        // the token itself is not written to the log
        Log.i("参数: headers:" + (headers != null ? "Authorization=***" : "") + "   body:" + params);
        executeByOkHttp(method, context, url, params, headers, responseClass, callBack);
    }


    private static void executeByOkHttp(HttpMethod method,
                                        Context context,
                                        String url,
                                        String params,
                                        Map<String, String> headers,
                                        final Class<? extends BaseResponce> responseClass,
                                        final OkHttpCallBack callBack) {
        try {
            // The JSON body is built for every method but attached only to POST requests; anything
            // other than POST is sent as GET without it.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
            Request request;
            if (HttpMethod.POST == method) {
                // Tagging the request with the context lets OkGo cancel requests by that tag.
                request = OkGo.<BaseResponce>post(url).tag(context).upRequestBody(requestBody);
            } else {
                request = OkGo.<BaseResponce>get(url).tag(context);
            }
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    request.getHeaders().put(key, value);
                }
            }
            request.execute(new AbsCallback<BaseResponce>() {
                @Override
                public BaseResponce convertResponse(Response response) throws Throwable {
                    // A parse failure or a null responseClass leaves result null, which onSuccess
                    // then reports as onFailure(null).
                    BaseResponce result = null;
                    try {
                        String json = response.body().string();
                        Log.i("result:" + json);
                        if (responseClass != null) {
                            result = new Gson().fromJson(json, responseClass);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseResponce> response) {
                    if (null == callBack) {
                        return;
                    }
                    // A null parsed body is routed to onFailure, which therefore receives null.
                    if (response.body() == null) {
                        callBack.onFailure(response.body());
                    } else {
                        callBack.onSuccess(response.body());
                    }

                }

                @Override
                public void onError(com.lzy.okgo.model.Response<BaseResponce> response) {
                    super.onError(response);
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while creating or dispatching the request are reported the same
            // way as network errors, through onFailure(null).
            e.printStackTrace();
            if (null != callBack) {
                callBack.onFailure(null);
            }
        }
    }

}
