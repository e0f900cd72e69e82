/*
 * Builds the grid of apps for using one voice. It keeps only the two listed package names among
 * the installed apps, chooses what to play and how long to wait, and hands them to
 * AppListSimpleAdapter with the 更多 cell turned on.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.AppListSimpleAdapter;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用语音：选择要打开的应用（微信、QQ、更多），打开后延迟播放语音（已下载的播放文件，未下载的播放链接）
 */
public class UseVoiceDialog extends Dialog {

    public UseVoiceDialog(Context context, VoiceInfo voice, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_use_voice);
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : Util.getAppList(context)) {
            if ("com.tencent.mm".equals(info.packageName) || "com.tencent.mobileqq".equals(info.packageName)) {
                apps.add(info);
            }
        }
        String url = voice.url;
        // The download task key is the id, an underscore and the voice name; a voice with id 12
        // named hi looks for task 12_hi.
        String tag = voice.id + "_" + voice.voiceName;
        if (OkDownload.getInstance().hasTask(tag)) {
            Progress progress = OkDownload.getInstance().getTask(tag).progress;
            // Only a finished download replaces the remote url with the local file; a task that is
            // still running or paused keeps the url.
            if (progress.status == Progress.FINISH) {
                url = progress.filePath;
            }
        }
        int delayTime = 0;
        // The delay applies only when this setting is on, and then defaults to 3 seconds;
        // otherwise the voice plays at once.
        if (SharePreference.getBoolValue(context, "IS_OPEN_PlayoutDelay", false)) {
            delayTime = SharePreference.getIntValue(context, "PlayoutDelay_Time", 3);
        }
        AppListSimpleAdapter adapter = new AppListSimpleAdapter(context, apps, url, true);
        adapter.setDelayTime(delayTime);
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerview.setAdapter(adapter);
    }
}
