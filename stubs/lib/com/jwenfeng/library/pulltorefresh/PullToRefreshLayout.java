// Stand-in for the pull-to-refresh library's layout (not served by any registry): only the members TaldaDex calls; load more when a RecyclerView child is scrolled to its end.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {
    private boolean canLoadMore = true;
    private boolean loadingMore;
    private BaseRefreshListener refreshListener;
    private View contentView;
    private TextView emptyView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The first child is the content; a RecyclerView asks for more once a user scroll reaches its end. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && canLoadMore && !loadingMore && refreshListener != null
                            && !recyclerView.canScrollVertically(1)) {
                        loadingMore = true;
                        refreshListener.loadMore();
                    }
                }
            });
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Pull-down refresh is not offered here; every caller turns it off. */
    public void setCanRefresh(boolean canRefresh) {
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Lets the next scroll to the end ask for more again. */
    public void finishLoadMore() {
        loadingMore = false;
    }

    /** 0 shows the content, 2 the empty view. */
    public void showView(int type) {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setText("暂无数据");
            emptyView.setGravity(Gravity.CENTER);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        emptyView.setVisibility(type == 2 ? VISIBLE : GONE);
        if (contentView != null) {
            contentView.setVisibility(type == 2 ? GONE : VISIBLE);
        }
    }
}
