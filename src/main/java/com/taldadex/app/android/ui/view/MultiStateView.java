/*
 * Wraps one content view and shows exactly one of four states: that content, a spinner, a
 * tap-to-retry error text or an empty-data text. The three state views are built in the
 * constructor but join the layout only in onFinishInflate, after the first XML child has been
 * taken as the content. setViewState then toggles visibility so that only the requested state
 * shows. Taps on the error text go to whatever listener is set at that moment.
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 功能描述：多状态布局，包裹一个内容视图，可切换 内容/加载中/加载失败/无数据
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    View contentView;
    View loadingView;
    TextView errorView;
    TextView emptyView;
    OnClickListener onRetryListener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = createText(context, "加载失败，点击重试");
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.onClick(v);
                }
            }
        });
        emptyView = createText(context, "暂无数据");
    }

    private TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first XML child is treated as content; with no child, setViewState leaves
            // content alone.
            contentView = getChildAt(0);
        }
        addState(loadingView);
        addState(errorView);
        addState(emptyView);
    }

    private void addState(View view) {
        // Each state view keeps its own size, is centred, and starts hidden, so the content shows
        // until setViewState is called.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, params);
    }

    public void setViewState(ViewState state) {
        if (contentView != null) {
            contentView.setVisibility(state == ViewState.CONTENT ? VISIBLE : GONE);
        }
        loadingView.setVisibility(state == ViewState.LOADING ? VISIBLE : GONE);
        errorView.setVisibility(state == ViewState.ERROR ? VISIBLE : GONE);
        emptyView.setVisibility(state == ViewState.EMPTY ? VISIBLE : GONE);
    }

    public void setOnRetryListener(OnClickListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }
}
