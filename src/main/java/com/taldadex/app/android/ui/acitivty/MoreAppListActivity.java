/*
 * Shows the installed apps in a five-column grid. Two fixed package names are moved to the front,
 * and this app's own package is left out. onCreate reads the intent extras, builds the list in
 * initView and registers with EventBus, and onDestroy unregisters it, so a message with code 100
 * closes the screen only while it exists. The url and delayTime extras are handed on to the
 * adapter.
 */
package com.taldadex.app.android.ui.acitivty;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.AppListSimpleAdapter;
import com.taldadex.app.android.event.EventBusCode;
import com.taldadex.app.android.event.EventBusMessage;
import com.taldadex.app.android.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoreAppListActivity extends BaseActivity
{
    RecyclerView recyclerview;
    String url = "";
    int delayTime = 0;
    float volume = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapplist);
        setStatusColor();
        url = getIntent().getStringExtra("url");
        delayTime = getIntent().getIntExtra("delayTime", 0);
        volume = getIntent().getFloatExtra("volume",1.0f);
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView()
    {
        setTitle("更多");
        setLeftImgClickListener();
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 5));
        List<PackageInfo> packageInfos = Util.getAppList(mContext);
        List<PackageInfo> topInfos = new ArrayList<>();
        // The loop edits packageInfos in place. After each removal, i is decremented so the
        // element that slid into the same index is still checked. Example: for [A, X, B] with X
        // matched at i=1, X moves to topInfos, the list becomes [A, B], i drops to 0, and the next
        // pass checks B at index 1.
        for (int i = 0; i < packageInfos.size(); i++) {
            if ("com.tencent.mm".equals(packageInfos.get(i).packageName)) {
                topInfos.add(packageInfos.get(i));
                packageInfos.remove(packageInfos.get(i));
                i--;
            } else if ("com.tencent.mobileqq".equals(packageInfos.get(i).packageName)) {
                topInfos.add(packageInfos.get(i));
                packageInfos.remove(packageInfos.get(i));
                i--;
            } else if (getApplication().getPackageName().equals(packageInfos.get(i).packageName)) {
                packageInfos.remove(packageInfos.get(i));
                i--;
            }
        }
        // Matched apps come first in the order they were found, followed by the remaining apps in
        // their original order.
        topInfos.addAll(packageInfos);
        AppListSimpleAdapter adapter = new AppListSimpleAdapter(mContext, topInfos, url, false);
        adapter.setDelayTime(delayTime);

        recyclerview.setAdapter(adapter);
    }

    public void onEventMainThread(EventBusMessage message)
    {
        //关闭当前页面
        if(message.getCode() == EventBusCode.ADD_THIRD_APP)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
