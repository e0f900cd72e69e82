/*
 * Shows a vertical list of VoiceInfo items, filtered by a list type, for a host that pushes data
 * in. The host calls setType, setIsLocked, setShareData and setSelectCallback, which store their
 * values in fields and forward them to the adapter only once it exists. initView applies the
 * stored values when the view is built. setData keeps the full list, and filterList rebuilds
 * currentVoiceList from it; the adapter holds that same list. Load-more is allowed only for
 * TYPE_ALL, and it asks for more data by posting an event rather than fetching.
 */
package com.taldadex.app.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.VoiceListAdapter;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.event.EventBus_DownLoadSuccess;
import com.taldadex.app.android.event.EventBus_VoiceDetailLoadMore;
import com.taldadex.app.android.interface_.CommCallBack;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;


public class VoiceListFragment extends BaseFragment implements BaseRefreshListener {

    View rootView;
    Context mContext;

    RecyclerView recyclerview;
    /**
     * Full list from setData, kept as the caller's reference; null until the first call.
     */
    List<VoiceInfo> allVoiceList;
    /**
     * Created in the constructor so setData can filter before the view exists; the adapter
     * receives this same instance, which filterList clears and refills.
     */
    List<VoiceInfo> currentVoiceList;
    int currentListType = TYPE_Default;//分类显示的类型
    public static int TYPE_Default = 0;//默认
    public static int TYPE_ALL = 1;//全部
    public static int TYPE_DOWNED = 2;//已经下载的
    public static int TYPE_COLEECTED = 3;//已收藏的
    public static int TYPE_Batch = 4;//可批量选择的

    VoiceListAdapter adapter;//适配器
    PullToRefreshLayout pulltorefresh;
    CommCallBack callback;

    boolean isLocked = false;//是否锁定

    String title = "";
    String content = "";
    String imgUrl = "";
    String shareUrl = "";
    String groupId = "";


    public VoiceListFragment() {
        currentVoiceList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_voicelist, container, false);

        // Built here rather than in onViewCreated, so the adapter exists as soon as onCreateView
        // returns.
        initView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        pulltorefresh = rootView.findViewById(R.id.pulltorefresh);
        pulltorefresh.setCanLoadMore(true);
        pulltorefresh.setCanRefresh(false);
        pulltorefresh.setRefreshListener(this);

        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new VoiceListAdapter(mContext, currentVoiceList, false);
        // Stored settings are applied here, which covers setters called before the view existed.
        if (currentListType == TYPE_Batch) {
            adapter.setShowType(1);
            adapter.setSelectCallback(callback);
        }
        adapter.setIsLocked(isLocked);
        adapter.setShareData(groupId, title, content, imgUrl, shareUrl);
        recyclerview.setAdapter(adapter);

        // Only TYPE_ALL may load more, overriding the true set above.
        if (currentListType == TYPE_ALL) {
            pulltorefresh.setCanLoadMore(true);
        } else {
            pulltorefresh.setCanLoadMore(false);
        }

        // Shows state 2 while the list is empty and state 0 once it has items, as filterList does.
        if (currentVoiceList.size() == 0) {
            pulltorefresh.showView(2);
        } else {
            pulltorefresh.showView(0);
        }
    }

    /**
     * Changes the adapter only for TYPE_Batch; the filter, load-more flag and empty state follow
     * the new type only at the next filterList or initView.
     */
    public void setType(int type) {
        currentListType = type;
        if (adapter != null) {
            if (currentListType == TYPE_Batch) {
                adapter.setShowType(1);
            }
        }
    }

    public void setData(List<VoiceInfo> list) {
        // Stops the load-more spinner whenever new data arrives; pulltorefresh is still null
        // before the view exists.
        if (pulltorefresh != null) {
            pulltorefresh.finishLoadMore();
        }
        allVoiceList = list;
        filterList();
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
        if (adapter != null) {
            adapter.setIsLocked(isLocked);
        }
    }

    public void setShareData(String groupId, String title, String content, String imgUrl, String shareUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.shareUrl = shareUrl;
        this.groupId = groupId;
        if (adapter != null) {
            adapter.setShareData(groupId, title, content, imgUrl, shareUrl);
        }
    }

    public void setSelectCallback(CommCallBack callback) {
        this.callback = callback;
        if (adapter != null) {
            adapter.setSelectCallback(callback);
        }
    }

    private void filterList() {
        currentVoiceList.clear();
        if (allVoiceList == null) {
            // 尚未设置数据，列表保持为空
        } else if (currentListType == TYPE_DOWNED) {//筛选下载成功的文件
            // For each download record, every voice whose id + "_" + voiceName equals the record's
            // tag is kept if the record is FINISH. For id 7 and name "a", the tag must be "7_a".
            // Result order follows the download records.
            List<Progress> progressList = DownloadManager.getInstance().getAll();
            for (int i = 0; i < progressList.size(); i++) {
                Progress progress = progressList.get(i);
                for (int j = 0; j < allVoiceList.size(); j++) {
                    VoiceInfo info = allVoiceList.get(j);
                    String uid = info.id + "_" + info.voiceName;
                    if (uid.equals(progress.tag)) {//根据tag找到该下载文件对应的语音文件
                        if (progress.status == Progress.FINISH) {//下载状态，成功
                            currentVoiceList.add(info);
                        }
                    }
                }
            }

        } else if (currentListType == TYPE_COLEECTED) {//已收藏
            for (int i = 0; i < allVoiceList.size(); i++) {//根据isCollect 是不是0来区别
                VoiceInfo info = allVoiceList.get(i);
                // Anything other than the string "0", including null, counts as collected.
                if (!"0".equals(info.isCollect)) {//非零，即是已收藏的
                    currentVoiceList.add(info);
                }
            }

        } else {
            currentVoiceList.addAll(allVoiceList);
        }
        // Before initView, the adapter and pulltorefresh are both null, so filtering only updates
        // currentVoiceList, and initView shows it later.
        if (adapter != null) {
            adapter.setData(currentVoiceList);
            if (currentVoiceList.size() == 0) {
                pulltorefresh.showView(2);
            } else {
                pulltorefresh.showView(0);
            }
        }
    }

    /**
     * 下载成功后重新筛选列表
     *
     * @param voiceEvent
     */
    public void onEventMainThread(EventBus_DownLoadSuccess voiceEvent) {
        // Re-filters the same allVoiceList so a finished download shows in the downloaded list
        // without new data.
        filterList();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        // Posts a request for more data; this fragment fetches nothing itself, and the spinner
        // stops on the next setData.
        EventBus.getDefault().post(new EventBus_VoiceDetailLoadMore());
    }


}
