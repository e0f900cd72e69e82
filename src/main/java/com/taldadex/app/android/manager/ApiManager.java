/*
 * Collects one static method per server endpoint, and none of them returns a value. Each method
 * builds its URL from Config.SERVER_HOST plus a fixed path, puts path segments into a list and/or
 * fills a request object, and passes both to OkHttpManager.okHttpRequest with the Gson target
 * class for the reply. OkHttpManager appends the list entries to the URL in list order and
 * serializes the request object as the JSON body, so the order of the list.add calls here defines
 * the URL shape. Results arrive only through the OkHttpCallBack, and OkHttpManager attaches the
 * login token rather than these methods.
 */
package com.taldadex.app.android.manager;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.request.AttentionAuthorRequest;
import com.taldadex.app.android.request.BatchRequest;
import com.taldadex.app.android.request.CreateTagRequest;
import com.taldadex.app.android.request.EditTagNameRequest;
import com.taldadex.app.android.request.Home_GetVoiceListRequest;
import com.taldadex.app.android.request.LoginRequest;
import com.taldadex.app.android.request.OpenLogRequest;
import com.taldadex.app.android.request.SendCaptchaRequest;
import com.taldadex.app.android.request.SortRequestInfo;
import com.taldadex.app.android.request.ThridLoginRequest;
import com.taldadex.app.android.request.UserBindRequest;
import com.taldadex.app.android.request.VersionRequest;
import com.taldadex.app.android.responce.CollectAuthorDetailResponce;
import com.taldadex.app.android.responce.CollectAuthorResponce;
import com.taldadex.app.android.responce.CommResponce;
import com.taldadex.app.android.responce.CreateTagResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.responce.GetBannerResponce;
import com.taldadex.app.android.responce.GetUserInfoResponce;
import com.taldadex.app.android.responce.GetVoiceByTagRespnce;
import com.taldadex.app.android.responce.Home_GetVoicePackageListByAuthorIdResonce;
import com.taldadex.app.android.responce.Home_GetVoicePackageListByTypeResonce;
import com.taldadex.app.android.responce.Home_ListAllResonce;
import com.taldadex.app.android.responce.LoginResponce;
import com.taldadex.app.android.responce.OpenLogResponse;
import com.taldadex.app.android.responce.VersionResponse;
import com.taldadex.app.android.responce.VoiceGroupDetailsResponce;
import com.taldadex.app.android.util.Util;
import com.lzy.okgo.model.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class ApiManager {

    public static void openLog(Context context, String imei, int type, final OkHttpCallBack callBack) {
        // Sends the device imei and the caller's type in the body, with os fixed at 1 for this
        // endpoint, and parses the reply as OpenLogResponse.
        String url = Config.SERVER_HOST + "/v1/userLog/create";
        OpenLogRequest openLogRequest = new OpenLogRequest();
        openLogRequest.imei = imei;
        openLogRequest.os = 1;
        openLogRequest.type = type;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, openLogRequest, OpenLogResponse.class, callBack);
    }

    public static void checkVersion(Context context, String versionNo, final OkHttpCallBack callBack) {
        // Sends the given versionNo in a JSON body; what to do with the VersionResponse is up to
        // the callback.
        String url = Config.SERVER_HOST + "/v1/appVersion/force";
        VersionRequest requestInfo = new VersionRequest();
        requestInfo.versionNo = versionNo;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, requestInfo, VersionResponse.class, callBack);
    }

    /**
     * 主界面获取全部列表
     */
    public static void listAll(Context context, final OkHttpCallBack callBack) {
        // GET with neither path segments nor body, so the request URL is exactly SERVER_HOST plus
        // this path.
        String url = Config.SERVER_HOST + "/v1/voiceGroupLabel/listAll";
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, null, null, Home_ListAllResonce.class, callBack);
    }

    /**
     * 根据类型id，获取列表
     */
    public static void getVoicePackageListByTypeId(Context context, String pageIndex, String pageSize, String typeId, String type, final OkHttpCallBack callBack) {
        // The paging values go in the path, while the type id and type travel in the JSON body as
        // the fields id and position.
        List<String> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        Home_GetVoiceListRequest request = new Home_GetVoiceListRequest();
        request.id = typeId;
        request.position = type;
        // With pageIndex "1" and pageSize "20", the final URL becomes
        // SERVER_HOST/v1/voice/recommend/list/1/20.
        String url = Config.SERVER_HOST + "/v1/voice/recommend/list";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, request, Home_GetVoicePackageListByTypeResonce.class, callBack);
    }


    /**
     * 根据组合编号 获取单个组合的信息
     */
    public static void voiceGroupDetails(Context context, String pageIndex, String pageSize, String groupId, final OkHttpCallBack callBack) {
        // Segments are appended in this order, so the arguments "1", "20", "g7" produce
        // SERVER_HOST/v1/voice/voiceGroupDetails/1/20/g7. The group id comes last here, unlike
        // getVoiceByTagId and collectDetails, which put the id first.
        List<String> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        list.add(groupId);
        String url = Config.SERVER_HOST + "/v1/voice/voiceGroupDetails";
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, VoiceGroupDetailsResponce.class, callBack);
    }

    /**
     * 作者关注
     */
    public static void follow(Context context, String authorId, final OkHttpCallBack callBack) {
        // Checks for a stored access token first. When none is stored, it opens the login screen
        // and returns without sending a request or invoking callBack, so callers get no callback
        // in that case.
        if (!LoginManager.isLogin()) {
            LoginManager.showLogin(context);
            return;
        }
        AttentionAuthorRequest request = new AttentionAuthorRequest();
        // The author id is nested inside a CommObjectInfo, so the JSON body carries it as
        // author.id rather than as a top-level field.
        request.author = new CommObjectInfo();
        request.author.id = authorId;
        String url = Config.SERVER_HOST + "/v1/userFollowAuthor/follow";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, request, CommResponce.class, callBack);
    }

    /**
     * 登录
     */
    public static void login(Context context, String phoneNum, String code, final OkHttpCallBack callBack) {
        // Sends the phone number and captcha with os "0" and the value of Util.getIMEI; this
        // method stores nothing from the LoginResponce itself.
        LoginRequest requestInfo = new LoginRequest();
        requestInfo.mobile = phoneNum;
        requestInfo.captcha = code;
        requestInfo.os = "0";
        requestInfo.ii = Util.getIMEI(context);
        String url = Config.SERVER_HOST + "/v1/passport/login";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, requestInfo, LoginResponce.class, callBack);
    }

    /**
     * 发送验证码
     */
    public static void sendCaptcha(Context context, String phoneNum, final OkHttpCallBack callBack) {
        // Only the mobile number is sent, and the reply is parsed into the generic CommResponce.
        SendCaptchaRequest request = new SendCaptchaRequest();
        request.mobile = phoneNum;
        String url = Config.SERVER_HOST + "/v1/passport/sendCaptcha";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, request, CommResponce.class, callBack);
    }

    /**
     * 获取用户个人信息
     */
    public static void getUserInfo(Context context, final OkHttpCallBack callBack) {
        // POST with no body object, so an empty body is sent; the only per-user data is the
        // Authorization header that OkHttpManager adds when a token is stored.
        String url = Config.SERVER_HOST + "/v1/user/me";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, null, GetUserInfoResponce.class, callBack);
    }

    /**
     * 添加标签
     */
    public static void createTag(Context context, String tagName, final OkHttpCallBack callBack) {
        // Sends the new tag name; the reply parses as CreateTagResponce rather than the plain
        // CommResponce used by most write calls here.
        CreateTagRequest request = new CreateTagRequest();
        request.name = tagName;
        String url = Config.SERVER_HOST + "/v1/userLabel/create";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, request, CreateTagResponce.class, callBack);
    }

    /**
     * 获取标签列表
     */
    public static void queryAll(Context context, final OkHttpCallBack callBack) {
        String url = Config.SERVER_HOST + "/v1/userLabel/queryAll";
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, null, null, FindUserlabelVoicesResponce.class, callBack);
    }


    /**
     * 加入标签
     */
    public static void batch(Context context, List<CommObjectInfo> labels, List<CommObjectInfo> voices, final OkHttpCallBack callBack) {
        // Both lists go into one BatchRequest body and are serialized by Gson as JSON arrays; no
        // emptiness check is made here.
        String url = Config.SERVER_HOST + "/v1/userLabelFollowVoice/labelFollow/batch";
        BatchRequest request = new BatchRequest();
        request.userLabels = labels;
        request.voices = voices;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, request, CommResponce.class, callBack);
    }

    /**
     * 取消收藏
     */
    public static void cancelFollow(Context context, String labelId, List<CommObjectInfo> voices, final OkHttpCallBack callBack) {
        // Uses both transport styles: the label id becomes a path segment
        // (…/cancelFollow/<labelId>), while the voices go in the body. Only the voices field of
        // BatchRequest is set.
        String url = Config.SERVER_HOST + "/v1/userLabelFollowVoice/cancelFollow";
        List<String> list = new ArrayList<>();
        list.add(labelId);
        BatchRequest requestInfo = new BatchRequest();
        requestInfo.voices = voices;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, requestInfo, CommResponce.class, callBack);
    }

    /**
     * 标签排序
     */
    public static void sort(Context context, List<SortRequestInfo> list, final OkHttpCallBack callBack) {
        // The list itself is the body object, so Gson sends a top-level JSON array of
        // SortRequestInfo entries in the list's order.
        String url = Config.SERVER_HOST + "/v1/userLabel/sort";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, list, CommResponce.class, callBack);
    }

    /**
     * 根据标签id获取语音包
     */
    public static void getVoiceByTagId(Context context, String pageIndex, String pageSize, String labelId, final OkHttpCallBack callBack) {
        // Here the label id is the first segment and paging follows, so "t1", "1", "20" gives
        // …/userLabelFollowVoice/find/t1/1/20; changing the add order changes the URL.
        List<String> list = new ArrayList<>();
        list.add(labelId);
        list.add(pageIndex);
        list.add(pageSize);
        String url = Config.SERVER_HOST + "/v1/userLabelFollowVoice/find";
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, GetVoiceByTagRespnce.class, callBack);
    }

    /**
     * 删除标签
     */
    public static void deleteUserfollowLabel(Context context, String labelId, final OkHttpCallBack callBack) {
        // POST whose only argument is a path segment, so the body sent is an empty string.
        String url = Config.SERVER_HOST + "/v1/userLabelFollowVoice/deleteUserfollowLabel";
        List<String> list = new ArrayList<>();
        list.add(labelId);
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, null, CommResponce.class, callBack);
    }

    /**
     * 获取关注的作者
     */
    public static void collectAuthor(Context context, String pageIndex, String pageSize, final OkHttpCallBack callBack) {
        // The paging values become the last two path segments, for example …/collectAuthor/1/20.
        String url = Config.SERVER_HOST + "/v1/userFollowAuthor/collectAuthor";
        List<String> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, CollectAuthorResponce.class, callBack);
    }

    /**
     * 获取全部作者
     */
    public static void authorList(Context context, String pageIndex, String pageSize, final OkHttpCallBack callBack) {
        // Uses the same path layout and reply class as collectAuthor, so one CollectAuthorResponce
        // type parses both the followed-author and the all-author lists.
        String url = Config.SERVER_HOST + "/v1/author/authorList";
        List<String> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, CollectAuthorResponce.class, callBack);
    }

    /**
     * 查询收藏详情
     */
    public static void collectDetails(Context context, String pageIndex, String pageSize, String id, final OkHttpCallBack callBack) {
        // Puts the id first and then the paging values, the same segment order as getVoiceByTagId.
        String url = Config.SERVER_HOST + "/v1/voice/collectDetails";
        List<String> list = new ArrayList<>();
        list.add(id);
        list.add(pageIndex);
        list.add(pageSize);
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, CollectAuthorDetailResponce.class, callBack);
    }

    /**
     * 获取首页Banner数据
     */
    public static void getBannerList(Context context, String anchor, final OkHttpCallBack callBack) {
        // The first segment is the constant "1" and the anchor argument follows, giving
        // …/v1/activity/list/1/<anchor>.
        String url = Config.SERVER_HOST + "/v1/activity/list";
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add(anchor);
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, GetBannerResponce.class, callBack);
    }

    /**
     * 根据作者id，获取列表
     */
    public static void voiceGroupByAuthor(Context context, String pageIndex, String pageSize, String authorId, final OkHttpCallBack callBack) {
        // POST with the paging values and the author id as path segments and no body object; the
        // author id comes last.
        List<String> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        list.add(authorId);
        String url = Config.SERVER_HOST + "/v1/voice/voiceGroupByAuthor";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, null, Home_GetVoicePackageListByAuthorIdResonce.class, callBack);
    }

    /**
     * 第三方登录
     */
    public static void ThridLogin(Context context, String typeName, String id, String userName, String userImg, String sex, final OkHttpCallBack callBack) {
        // os is "1" here, unlike the "0" used by phone login; name, avatar and gender are copied
        // straight from the arguments.
        ThridLoginRequest requestInfo = new ThridLoginRequest();
        String url = "";
        requestInfo.os = "1";
        requestInfo.ii = Util.getIMEI(context);
        requestInfo.name = userName;
        requestInfo.avatarUrl = userImg;
        requestInfo.gender = sex;
        // typeName is compared with the ShareSDK platform names. Wechat fills wxOpenId and selects
        // wxLogin, QQ fills qqOpenId and selects qqLogin, and the open id goes only into the field
        // for the matching platform.
        if (Wechat.NAME.equals(typeName)) {
            requestInfo.wxOpenId = id;
            url = Config.SERVER_HOST + "/v1/passport/wxLogin";
        } else if (QQ.NAME.equals(typeName)) {
            requestInfo.qqOpenId = id;
            url = Config.SERVER_HOST + "/v1/passport/qqLogin";
        }
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, requestInfo, LoginResponce.class, callBack);
    }

    /**
     * 绑定微信、QQ号
     */
    public static void userBind(Context context, String bindType, String openId, String code, String name, final OkHttpCallBack callBack) {
        // All four binding values travel in the JSON body, and bindType is passed through exactly
        // as given.
        String url = Config.SERVER_HOST + "/v1/user/userBind";
        UserBindRequest request = new UserBindRequest();
        request.bindType = bindType;
        request.openId = openId;
        request.code = code;
        request.name = name;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, request, CommResponce.class, callBack);
    }

    /**
     * 更新播放次数
     */
    public static void updatePlayCount(Context context, String id, final OkHttpCallBack callBack) {
        // GET that carries only the voice id as a path segment, for example …/updatePlayCount/v9;
        // its CommResponce is the only feedback.
        List<String> list = new ArrayList<>();
        list.add(id);
        String url = Config.SERVER_HOST + "/v1/voice/updatePlayCount";
        OkHttpManager.okHttpRequest(context, HttpMethod.GET, url, list, null, CommResponce.class, callBack);
    }

    /**
     * 分享解锁接口
     */
    public static void shareUnlock(Context context, String id, final OkHttpCallBack callBack) {
        // POST with the voice id in the path and an empty body.
        List<String> list = new ArrayList<>();
        list.add(id);
        String url = Config.SERVER_HOST + "/v1/voice/shareUnlock";
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, null, CommResponce.class, callBack);
    }

    /**
     * 编辑标签title
     */
    public static void edit(Context context, String id, String name, final OkHttpCallBack callBack) {
        // Sends both the tag id and the new name in the body, unlike deleteUserfollowLabel, which
        // puts the id in the path.
        String url = Config.SERVER_HOST + "/v1/userLabel/edit";
        EditTagNameRequest requestInfo = new EditTagNameRequest();
        requestInfo.id = id;
        requestInfo.name = name;
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, null, requestInfo, CommResponce.class, callBack);
    }

    /**
     * 取消关注
     */
    public static void cancel(Context context, String id, final OkHttpCallBack callBack) {
        // The author id goes in the path here, whereas follow nests it in the body and checks the
        // login state first; cancel makes no such check.
        String url = Config.SERVER_HOST + "/v1/userFollowAuthor/cancel";
        List<String> list = new ArrayList<>();
        list.add(id);
        OkHttpManager.okHttpRequest(context, HttpMethod.POST, url, list, null, CommResponce.class, callBack);
    }
}
