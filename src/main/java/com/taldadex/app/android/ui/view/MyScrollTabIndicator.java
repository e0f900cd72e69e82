/*
 * Builds a horizontally scrollable row of text tabs from a list of titles and moves a small
 * fixed-size marker beneath them. setData inflates one child per title into childViews, so
 * setSelect, setSelectedPosition and setOnscroll must run after it, with an index inside that
 * list. Selecting restyles the previous and new tab and smooth-scrolls the strip, while
 * setOnscroll places the marker from a pager-style position and fractional offset. A click stores
 * the index, notifies the listener with click=true, then applies the selection; refresh re-sends
 * the stored index with click=false.
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：标题滚动指示器
 */
public class MyScrollTabIndicator extends RelativeLayout {

    Context context;
    LinearLayout ll_container;
    View view_selected_new;
    View rootView;
    HorizontalScrollView scrollView;

    OnTabChangedListener onTabChangedListener;
    /**
     * Both color strings are parsed with Color.parseColor every time a tab is styled, so they must
     * stay in a form it accepts.
     */
    public String normalTextColor = "#666666";
    public String selectTextColor = "#FF7CA0";
    /**
     * A size of 0 means no size is applied and the tab layout's own text size stays in effect;
     * setTextSize sets both values.
     */
    public float normalTextSize = 0;
    public float selectedTextSize = 0;
    public int bottomViewWidth = 8;

    public MyScrollTabIndicator(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyScrollTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyScrollTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    List<RelativeLayout> childViews = new ArrayList<>();
    /**
     * Last tab styled as selected, reset to normal on the next selection; it can still point at a
     * view from an earlier setData call until then.
     */
    RelativeLayout preSelectView = null;

    private void initView() {
        // Inflating with this as root attaches the layout directly to this view, so the lookups
        // below search the inflated children.
        rootView = View.inflate(context, R.layout.widget_myscrolltabindicator, this);
        ll_container = rootView.findViewById(R.id.ll_container);
        view_selected_new = rootView.findViewById(R.id.view_selected_new);
        scrollView = rootView.findViewById(R.id.scrollview);
    }

    public void setTextSize(float normalTextSize,float selectedTextSize){
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
    }

    /**
     * Index last chosen by click or setSelect, reset to 0 by setData and reported by refresh.
     */
    int currentSelectIndex = 0;

    /**
     * 加载数据
     *
     * @param data
     */
    public void setData(List<String> data, boolean fullscreen){
        childViews.clear();
        currentSelectIndex = 0;
        ll_container.removeAllViews();
        for (int i=0;i<data.size();i++){
            // Inflated without a parent, so the child receives its layout params from the
            // container's addView.
            RelativeLayout relativeLayout = (RelativeLayout) View.inflate(context, R.layout.widget_myscrolltab, null);
            TextView textView = relativeLayout.findViewById(R.id.title);
            textView.setText(data.get(i));
            textView.setTextColor(Color.parseColor(normalTextColor));
            if (normalTextSize != 0){
                textView.setTextSize(normalTextSize);
            }
            // Copied to a final local so each click listener keeps its own tab index.
            final  int finalI = i;
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the tab is restyled, so during the callback the new
                    // tab still shows normal styling.
                    currentSelectIndex = finalI;
                    if (onTabChangedListener != null){
                        onTabChangedListener.onTabChanged(finalI,true);
                    }
                    setSelectedPosition(finalI);
                    System.gc();
                }
            });
            childViews.add(relativeLayout);
            ll_container.addView(relativeLayout);
        }
        // The marker becomes visible here, but its position is set only by setOnscroll.
        view_selected_new.setVisibility(VISIBLE);
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener){
        this.onTabChangedListener = onTabChangedListener;
    }

    public void setSelect(int index){
        currentSelectIndex = index;
        setSelectedPosition(index);
        System.gc();
    }

    public void setSelectedPosition(int position){
        // Resets the previous tab first so only one tab shows selected styling; reselecting the
        // same index resets and restyles the same view.
        if (preSelectView != null){
            TextView textView = preSelectView.findViewById(R.id.title);
            textView.setTextColor(Color.parseColor(normalTextColor));
            if (normalTextSize != 0){
                textView.setTextSize(normalTextSize);
            }
        }
        // A position outside the tabs built by setData throws IndexOutOfBoundsException.
        RelativeLayout relativeLayout = childViews.get(position);
        TextView textView = relativeLayout.findViewById(R.id.title);
        textView.setTextColor(Color.parseColor(selectTextColor));
        if (selectedTextSize != 0){
            textView.setTextSize(selectedTextSize);
        }
        // scroll so that the selected tab is centered on screen
        int tabCenterX = relativeLayout.getLeft()+relativeLayout.getWidth()/2;
        // Example: a tab at left 600 with width 120 has center 660; on a 1080 px wide display x =
        // 660 - 540 = 120. The whole display width is used, not this view's width, and getLeft is
        // 0 until layout has run.
        int x = tabCenterX - (getContext().getResources().getDisplayMetrics().widthPixels/2);

        if (scrollView != null) {
            scrollView.smoothScrollTo(x, 0);
        }
        preSelectView = relativeLayout;
    }


    public void refresh(){
        if (onTabChangedListener != null){
            onTabChangedListener.onTabChanged(currentSelectIndex,false);
        }
    }

    public interface OnTabChangedListener{
        void onTabChanged(int selectedPosition,boolean click);
    }

    public void setOnscroll(int position, float positionOffset) {
        // Nothing to place before setData has built tabs.
        if (childViews.size() == 0){
            return;
        }
        RelativeLayout preView = childViews.get(position);
        TextView preTextView = preView.findViewById(R.id.title);
        float x;
        float width;
        // The last tab has no next tab to move toward, so the offset is ignored there.
        if (position == childViews.size() - 1) {
            // Centers the 8 dp marker under the title: tab left plus title left plus half the
            // title-minus-marker gap. Example with a 24 px marker: 200 + 20 + (60 - 24) / 2 = 238,
            // using integer division.
            x = preView.getLeft() + preTextView.getLeft()+(preTextView.getWidth()-Util.dip2px(getContext(),8))/2  ;
            width = preTextView.getWidth();
        }else{
            RelativeLayout nextView = childViews.get(position + 1);
            TextView nextTextView = nextView.findViewById(R.id.title);
            // Distance from the marker's centered spot under this title to its spot under the next
            // title. Example: tab width 100, next title left 20 width 80, this title left 20 width
            // 60, marker 24 gives 100 + (20 + 28 - 18 - 20) = 110.
            int left = preView.getWidth()+(nextTextView.getLeft()+(nextTextView.getWidth()-Util.dip2px(getContext(),8))/2-(preTextView.getWidth()-Util.dip2px(getContext(),8))/2-preTextView.getLeft());
            // Linear interpolation: offset 0 gives this tab's spot and offset 1 the next one's;
            // with the numbers above, offset 0.5 gives 238 + 55 = 293.
            x = preView.getLeft() + preTextView.getLeft()+positionOffset*left+(preTextView.getWidth()-Util.dip2px(getContext(),8))/2 ;
            width = preTextView.getWidth()+left*positionOffset+(nextTextView.getWidth()-preTextView.getWidth())*positionOffset;
            width = nextView.findViewById(R.id.title).getWidth()+(preTextView.getWidth()-nextView.findViewById(R.id.title).getWidth())*(1-positionOffset);
            width = preTextView.getWidth();
        }

        // The marker stays 8 dp by 3 dp; only its left margin moves, truncated from x to int.
        LayoutParams layoutParams = new LayoutParams(Util.dip2px(getContext(),8), Util.dip2px(getContext(),3) );
        layoutParams.setMargins((int) x, 0, 0, 0);
        view_selected_new.setLayoutParams(layoutParams);
    }
}
