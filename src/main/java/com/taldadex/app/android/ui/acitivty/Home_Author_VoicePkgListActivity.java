/*
 * Shows one author's voice packages in a two-column grid, with a follow toggle and load-more
 * paging. getData requests page 1 with the current pageSize, hands the content to a single adapter
 * created once in initView, and sets the follow icon from isAttention. Pulling up to load more
 * enlarges pageSize and reloads, so a bigger first page replaces the whole list instead of being
 * appended. Tapping a package opens VoiceDetailActivity with the group id that the adapter
 * reports.
 */
package com.taldadex.app.android.ui.acitivty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.Home_VoiceListAdapter;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CommResponce;
import com.taldadex.app.android.responce.Home_GetVoicePackageListByAuthorIdResonce;
import com.taldadex.app.android.tool.CommToast;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import de.greenrobot.event.EventBus;

/**
 * 类描述：作者的声音包列表页
 */
public class Home_Author_VoicePkgListActivity extends BaseActivity implements BaseRefreshListener {

    RecyclerView recyclerview;
    Home_VoiceListAdapter voiceListAdapter;
    ImageView iv_guanzhu;
    Home_GetVoicePackageListByAuthorIdResonce resonce;
    int pageSize = 50;
    int currentPage = 1;
    String authorId, authorName;
    PullToRefreshLayout pulltorefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_author_pkglist);
        setStatusColor();
        authorId = getIntent().getStringExtra("authorId");
        authorName = getIntent().getStringExtra("authorName");
        initView();
        getData();
    }

    private void initView() {
        setTitle(authorName);
        setLeftImgClickListener();
        iv_guanzhu = findViewById(R.id.iv_guanzhu);
        iv_guanzhu.setOnClickListener(this);
        // Kept hidden until the first successful load, so onClick, which reads
        // resonce.data.isAttention, never runs while resonce is still null.
        iv_guanzhu.setVisibility(View.GONE);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));
        voiceListAdapter = new Home_VoiceListAdapter(mContext, onVoiceClick);
        recyclerview.setAdapter(voiceListAdapter);

        pulltorefresh = findViewById(R.id.pulltorefresh);
        // Only pull-up loading is enabled; pull-down refresh is switched off.
        pulltorefresh.setCanLoadMore(true);
        pulltorefresh.setCanRefresh(false);
        pulltorefresh.setRefreshListener(this);
    }

    private void getData() {
        ApiManager.voiceGroupByAuthor(mContext, currentPage + "", pageSize + "", authorId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce response) {
                // finishLoadMore runs on both success and failure so the loading indicator always
                // stops, including after the first load from onCreate.
                pulltorefresh.finishLoadMore();
                resonce = (Home_GetVoicePackageListByAuthorIdResonce) response;
                // setData receives the full content of each response, in line with loadMore
                // re-requesting everything from page 1.
                voiceListAdapter.setData(resonce.data.page.content);
                iv_guanzhu.setVisibility(View.VISIBLE);
                if (resonce.data.isAttention) {
                    iv_guanzhu.setImageResource(R.drawable.img_collected);
                } else {
                    iv_guanzhu.setImageResource(R.drawable.img_collect);
                }
            }

            @Override
            public void onFailure(BaseResponce response) {
                pulltorefresh.finishLoadMore();

            }
        });
    }

    /**
     * The adapter reports the tapped package's group id. The cast expects a String, which becomes
     * the groupId extra.
     */
    CommCallBack onVoiceClick = new CommCallBack() {
        @Override
        public void onResult(Object o) {
            Intent toDetail = new Intent(mContext, VoiceDetailActivity.class);
            toDetail.putExtra("groupId", (String) o);
            startActivity(toDetail);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_guanzhu:
                if (resonce.data.isAttention) {
                    cancelCollect();
                } else {
                    collect();
                }
                break;
        }
    }

    private void collect() {
        ApiManager.follow(mContext, authorId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // Only a true result counts as success. The broadcast tells other screens that the
                // follow set changed, and the reload updates the icon here.
                if (((CommResponce) responce).result) {
                    CommToast.showToast(mContext, "关注成功");
                    EventBus.getDefault().post(new EventBus_ChangeCollect());
                    getData();
                } else {
                    CommToast.showToast(mContext, "关注失败，请重试");
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }

    private void cancelCollect() {
        ApiManager.cancel(mContext, authorId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (((CommResponce) responce).result) {
                    CommToast.showToast(mContext, "取消关注成功");
                    EventBus.getDefault().post(new EventBus_ChangeCollect());
                    getData();
                } else {
                    CommToast.showToast(mContext, "取消失败，请重试");
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }


    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        pageSize = pageSize + 50;
        getData();
    }
}
