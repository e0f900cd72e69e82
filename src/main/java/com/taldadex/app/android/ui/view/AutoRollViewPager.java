/*
 * Shows a banner of one centre-cropped image per BannerInfo, with a row of dots along the bottom
 * that marks the current page. setItems rebuilds the page and dot lists together and refreshes the
 * adapter, which serves pages straight from that list; each page change repaints the dots.
 * Auto-rolling is a self-reposting runnable on a main-thread handler. It runs only while the view
 * is attached and allowAutoRoll is set, so setAllowAutoRoll, onAttachedToWindow and
 * onDetachedFromWindow each start or cancel it.
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.BannerInfo;
import com.taldadex.app.android.util.GlideUtil;
import com.taldadex.app.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：自动轮播的广告栏，底部带指示点
 */
public class AutoRollViewPager extends RelativeLayout {

    /**
     * Milliseconds between automatic advances, and also the wait before the first one.
     */
    static final long ROLL_DELAY = 4000;

    Context context;
    ViewPager viewPager;
    LinearLayout ll_dots;
    /**
     * Pages and dots are index-aligned: entry i of each belongs to item i of the last setItems
     * list.
     */
    List<ImageView> pageViews = new ArrayList<>();
    List<View> dotViews = new ArrayList<>();
    /**
     * One listener is shared by every page and receives the clicked ImageView, so getCurrentIndex
     * tells which item was tapped.
     */
    OnClickListener onClickListener;
    boolean allowAutoRoll = false;
    boolean isAttached = false;
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps past the end: with 3 pages, index 2 moves to (2 + 1) % 3 = 0. With fewer than
            // 2 pages it only reschedules itself, so the chain keeps ticking until it is removed.
            if (pageViews.size() >= 2) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageViews.size());
            }
            handler.postDelayed(this, ROLL_DELAY);
        }
    };

    public AutoRollViewPager(Context context) {
        this(context, null);
    }

    public AutoRollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        // The pager is added before the dot row, so the dots are drawn over the images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ll_dots = new LinearLayout(context);
        ll_dots.setOrientation(LinearLayout.HORIZONTAL);
        ll_dots.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(ll_dots, params);
    }

    /**
     * 设置广告数据，每条一页
     */
    public void setItems(List<BannerInfo> items) {
        // Everything is cleared first, so a second call replaces the banner instead of appending
        // to it.
        pageViews.clear();
        dotViews.clear();
        ll_dots.removeAllViews();
        int dotSize = Util.dip2px(context, 6);
        int dotMargin = Util.dip2px(context, 3);
        for (BannerInfo info : items) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.displayImage(getContext(), info.imgUrl, imageView, R.drawable.ico_default);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            pageViews.add(imageView);

            View dot = new View(context);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.setMargins(dotMargin, 0, dotMargin, 0);
            ll_dots.addView(dot, dotParams);
            dotViews.add(dot);
        }
        // Because getItemPosition answers POSITION_NONE, this rebuilds every page from the new
        // list.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        // Painted directly instead of being left to onPageSelected, so the first dot is lit even
        // if the pager reports no page change.
        updateDots(0);
    }

    private void updateDots(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The selected dot is solid white and the others are white at alpha 0x80, about half
            // opacity. A position outside the list, as with no items, lights none.
            drawable.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            dotViews.get(i).setBackground(drawable);
        }
    }

    /**
     * 设置是否自动滚动
     */
    public void setAllowAutoRoll(boolean allowAutoRoll) {
        this.allowAutoRoll = allowAutoRoll;
        // Removing first keeps repeated calls from stacking several roll chains. When the view is
        // detached, the flag is only stored and onAttachedToWindow starts the roll.
        handler.removeCallbacks(rollRunnable);
        if (allowAutoRoll && isAttached) {
            handler.postDelayed(rollRunnable, ROLL_DELAY);
        }
    }

    /**
     * 设置点的bottomMargin，单位dp
     */
    public void setDotContainerMarginBottom(int dp) {
        LayoutParams params = (LayoutParams) ll_dots.getLayoutParams();
        // Edits the RelativeLayout params set in initView and assigns them again so the new margin
        // is laid out; 10dp at density 2 is 20px.
        params.bottomMargin = Util.dip2px(context, dp);
        ll_dots.setLayoutParams(params);
    }

    public void setOnclick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        setAllowAutoRoll(allowAutoRoll);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // Stops the chain so no posts stay queued for a detached view; allowAutoRoll is kept, so
        // reattaching resumes rolling.
        handler.removeCallbacks(rollRunnable);
    }

    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same prebuilt ImageView is reused each time. destroyItem must remove it before
            // it can be added again, because a view has only one parent.
            ImageView imageView = pageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据刷新后旧页面全部重建
            return POSITION_NONE;
        }
    }
}
