/*
 * Shows the user's collected authors in a two-column grid and opens an author's detail screen when
 * one is tapped. The hosting fragment calls getData once the view exists. The reply replaces the
 * adapter's author list and switches the pull layout between its empty and content views. Pulling
 * to load more enlarges the requested page size rather than advancing the page, so each load
 * fetches the whole list again from page 0. Pull-to-refresh is turned off, which is why refresh
 * has no body.
 */
package com.taldadex.app.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.Home_VoiceListAdapter;
import com.taldadex.app.android.bean.AuthorInfo;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CollectAuthorResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.ui.acitivty.Collect_AuthorDetail_Activity;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class Home_Collect_AuthorFragment extends BaseFragment implements BaseRefreshListener {
    Context mContext;
    RecyclerView recyclerview;
    PullToRefreshLayout pulltorefresh;
    Home_VoiceListAdapter voiceListAdapter;
    View rootView;
    /**
     * currentPage stays 0, and only pageSize grows, in steps of 50.
     */
    int pageSize = 50, currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_shoucang_author, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {
        pulltorefresh = rootView.findViewById(R.id.pulltorefresh);
        pulltorefresh.setCanLoadMore(true);
        // With refresh disabled, load-more is the only gesture that triggers a reload.
        pulltorefresh.setCanRefresh(false);
        pulltorefresh.setRefreshListener(this);

        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));
        // onAuthorClick is a field initialised at construction, so it is already set when it is
        // handed to the adapter here.
        voiceListAdapter = new Home_VoiceListAdapter(mContext, onAuthorClick);
        voiceListAdapter.setTopMargin(0);
        recyclerview.setAdapter(voiceListAdapter);
    }

    /**
     * Needs initView to have run, because both callbacks use pulltorefresh and the adapter.
     */
    public void getData() {
        ApiManager.collectAuthor(mContext, "" + currentPage, "" + pageSize, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // The load-more spinner is stopped on success and on failure alike.
                pulltorefresh.finishLoadMore();
                CollectAuthorResponce collectAuthorResponce = (CollectAuthorResponce) responce;
                voiceListAdapter.setAuthorData(collectAuthorResponce.data);
                // 2 shows the empty view, 0 the content
                if (collectAuthorResponce.data == null || collectAuthorResponce.data.size() == 0)
                    pulltorefresh.showView(2);
                else
                    pulltorefresh.showView(0);

            }

            @Override
            public void onFailure(BaseResponce responce) {
                pulltorefresh.finishLoadMore();
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        // Widens the single request instead of paging: after two pulls pageSize is 150, getData
        // asks for page 0 with 150 items, and the adapter's list is replaced with the result.
        pageSize = pageSize + 50;
        getData();

    }

    CommCallBack onAuthorClick = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            // Clicks that carry anything other than an AuthorInfo are ignored.
            if (result instanceof AuthorInfo) {
                AuthorInfo authorInfo = (AuthorInfo) result;
                Intent intent = new Intent(mContext, Collect_AuthorDetail_Activity.class);
                intent.putExtra("authorId", authorInfo.id);
                intent.putExtra("authorName", authorInfo.name);
                startActivity(intent);
            }
        }
    };

}
