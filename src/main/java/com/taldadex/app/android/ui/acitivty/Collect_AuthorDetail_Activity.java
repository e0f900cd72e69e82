/*
 * Shows the voice packages of one author in a vertical list and lets the user follow or unfollow
 * that author. The author id and name arrive as intent extras. getData loads up to 50 items,
 * builds a new adapter around them and sets the follow button from isAttention. Follow and
 * unfollow call the API, broadcast EventBus_ChangeCollect on success and then reload. A scroll
 * listener shows a floating header for the adapter's selected item once that row scrolls past the
 * top, and a share-success event on the bus also triggers a reload.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.Collcect_AuthorDetailListAdapter;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.constant.URLConstants;
import com.taldadex.app.android.dialog.ShareDialog;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_ShareSuccess;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CollectAuthorDetailResponce;
import com.taldadex.app.android.responce.CommResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.ui.view.RoundImageView;
import com.taldadex.app.android.util.GlideUtil;

import de.greenrobot.event.EventBus;

/**
 * 类描述：关注作者的声音列表
 */

public class Collect_AuthorDetail_Activity extends BaseActivity {

    RecyclerView mRecyclerView;
    Collcect_AuthorDetailListAdapter adapter;
    LinearLayoutManager layoutManager;
    TextView iv_guanzhu;
    /**
     * Last loaded response. The follow button, the share handler and the scroll handler all read
     * from it, and each reload replaces it.
     */
    CollectAuthorDetailResponce responce;

    /**
     * currentPage never changes here, so only the first 50 items are ever requested.
     */
    int pageSize = 50;
    int currentPage = 1;
    String authorId, authorName;
    private LinearLayout mFloatLayout;
    private RoundImageView mPhoto;
    private TextView mName;
    private TextView mCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_authordetail);
        setStatusColor();
        authorId = getIntent().getStringExtra("authorId");
        authorName = getIntent().getStringExtra("authorName");
        initView();
        getData();
        // Events are delivered to onEventMainThread until onDestroy unregisters this activity.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        setTitle(authorName);
        setLeftImgClickListener();
        mRecyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(ScrollChangeListener);
        mFloatLayout = findViewById(R.id.activity_collect_author_detail_float_title);
        mPhoto = findViewById(R.id.activity_collect_author_detail_photo);
        mName = findViewById(R.id.activity_collect_author_detail_name);
        mCount = findViewById(R.id.activity_collect_author_detail_count);
        mFloatLayout.setOnClickListener(this);
        iv_guanzhu = findViewById(R.id.iv_guanzhu);
        // Hidden until the first successful load, so it cannot be tapped while responce is still
        // null; onClick reads responce.data.isAttention without a null check.
        iv_guanzhu.setVisibility(View.GONE);
        iv_guanzhu.setOnClickListener(this);
    }


    private void getData() {
        ApiManager.collectDetails(mContext, currentPage + "", pageSize + "", authorId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce response) {
                responce = (CollectAuthorDetailResponce) response;
                // A new adapter is built on every load instead of updating the old one, so a
                // selection held by the previous adapter is not carried over, nor its header.
                adapter = new Collcect_AuthorDetailListAdapter(mContext, responce.data.page.content, callBack);
                adapter.setShareClickListener(ShareClickListener);
                mRecyclerView.setAdapter(adapter);
                mFloatLayout.setVisibility(View.GONE);
                iv_guanzhu.setVisibility(View.VISIBLE);
                // The button's selected state and text both follow isAttention, and onClick uses
                // the same flag to choose between cancelCollect and collect.
                if (responce.data.isAttention) {
                    iv_guanzhu.setSelected(true);
                    iv_guanzhu.setText(getResources().getString(R.string.author_attention_yes));
                } else {
                    iv_guanzhu.setSelected(false);
                    iv_guanzhu.setText(getResources().getString(R.string.author_attention_no));
                }
            }

            @Override
            public void onFailure(BaseResponce response) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_guanzhu:
                if (responce.data.isAttention) {
                    cancelCollect();
                } else {
                    collect();
                }
                break;
            case R.id.activity_collect_author_detail_float_title:
                // Remembers the selected row before clearing it to -1, then scrolls back to that
                // row. The -1 also keeps the scroll listener from showing the header again until
                // an item is selected anew.
                int current = adapter.getCurrentSelectIndex();
                adapter.setCurrentSelectIndex(-1);
                adapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(current);
                mFloatLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void collect() {
        ApiManager.follow(mContext, authorId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // A request can complete normally yet report result false. Only a true result
                // broadcasts the change and reloads.
                if (((CommResponce) responce).result) {
                    CommToast.showToast(mContext, "关注成功");
                    // Tells other screens that the set of followed authors changed; the reload
                    // that follows refreshes isAttention here.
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

    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object o) {

        }
    };

    Collcect_AuthorDetailListAdapter.IShareClick ShareClickListener = new Collcect_AuthorDetailListAdapter.IShareClick() {
        @Override
        public void onShare(View v, int position) {
            // position indexes the same content list that was handed to the adapter, so it matches
            // the tapped row. The share link is URLConstants.ShareUrl followed by the package id,
            // and the name fills two of the dialog's text arguments.
            VoicePackageInfo content = responce.data.page.content.get(position);
            ShareDialog shareDialog = new ShareDialog(mContext, R.style.myDialog);
            shareDialog.setShareData(content.id, content.name, content.name, content.coverUrl, URLConstants.ShareUrl + content.id);
            shareDialog.show();
        }
    };

    /**
     * Shows or hides the floating header for the adapter's selected row as the list scrolls. It
     * does nothing while no adapter exists or the index is negative. It also does nothing when the
     * row is off screen, because findViewByPosition then returns null.
     */
    RecyclerView.OnScrollListener ScrollChangeListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (adapter != null) {
                int current = adapter.getCurrentSelectIndex();
                if (current >= 0) {
                    View view = layoutManager.findViewByPosition(current);
                    if (view != null) {
                        int top = view.getTop();
                        Log.i("Detail_Activity", "当前项：current=" + current + "，顶部距离：top=" + top + ",view=" + top);
                        // top <= 0 means the selected row has reached or passed the list's top
                        // edge: at top = -12 the header appears, and at top = 30 it hides. The
                        // visibility checks make each switch happen once, so the cover image loads
                        // only when the header first appears.
                        if (top <= 0) {
                            if (mFloatLayout.getVisibility() == View.GONE) {
                                mFloatLayout.setVisibility(View.VISIBLE);
                                VoicePackageInfo content = responce.data.page.content.get(current);
                                GlideUtil.displayImage(Collect_AuthorDetail_Activity.this, content.coverUrl, mPhoto, R.drawable.ico_default);
                                mName.setText(content.name);
                                mCount.setText(content.voiceCount);
                            }
                        } else {
                            if (mFloatLayout.getVisibility() == View.VISIBLE) {
                                mFloatLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }
        }
    };

    /**
     * EventBus calls this on the main thread after a share succeeds; it reloads the list and the
     * follow state.
     */
    public void onEventMainThread(EventBus_ShareSuccess event) {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
