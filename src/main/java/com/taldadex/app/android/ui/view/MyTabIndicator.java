/*
 * Lays out a row of text tabs, each optionally with a count badge, colored from styled XML
 * attributes, and slides a colored indicator bar beneath them. Attributes are read once in
 * initView before the layout is inflated; setData then builds one child per title into childViews,
 * which setNums, setSelectedPosition and setOnscroll index into, so they must follow it with
 * positions in range. Selecting resets the previous tab and highlights the new one, and
 * setOnscroll moves the bar from a pager position and offset. A click applies the selection before
 * notifying the listener, and refresh re-sends the stored index.
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：自定义标题指示器
 */
public class MyTabIndicator extends LinearLayout {

    Context context;
    LinearLayout ll_container;
    View view_selected_new;
    View rootView;

    OnTabChangedListener onTabChangedListener;
    int textDefaultColor;
    int textSelectedColor;
    int indicatorColor;
    float indicatorWidth;

    public MyTabIndicator(Context context) {
        // Passes null attributes, so every styled value falls back to the defaults below.
        this(context, null);
    }

    public MyTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context,attrs);
    }

    List<RelativeLayout> childViews = new ArrayList<>();
    RelativeLayout preSelectView = null;

    /**
     * Fallback colors, used only when the matching XML attribute is absent and parsed once in
     * initView.
     */
    String selectTextColor = "#FD598B";
    String normalTextColor = "#333333";
    String indicatorDefaultColor = "#FD7397";
    /**
     * When true the selected tab is drawn bold at 18 sp; otherwise selection changes only its
     * color.
     */
    boolean isTextSelectedBlod = false;

    private void initView(Context context,AttributeSet attrs) {
        // Attributes are read before inflating so the indicator color is ready when the bar is
        // found; after recycle the array must not be used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MyTabIndicator);
        textSelectedColor = typedArray.getColor(R.styleable.MyTabIndicator_tab_textSelectedColor, Color.parseColor(selectTextColor));
        textDefaultColor = typedArray.getColor(R.styleable.MyTabIndicator_tab_textDefaultColor,Color.parseColor(normalTextColor));
        indicatorColor = typedArray.getColor(R.styleable.MyTabIndicator_tab_indicatorColor,Color.parseColor(indicatorDefaultColor));
        // Indicator width in pixels, defaulting to 16 dp converted with Util.dip2px.
        indicatorWidth = typedArray.getDimension(R.styleable.MyTabIndicator_tab_indicatorWidth, Util.dip2px(context,16));
        isTextSelectedBlod = typedArray.getBoolean(R.styleable.MyTabIndicator_tab_textSelectedBold,false);
        typedArray.recycle();

        rootView = View.inflate(context, R.layout.widget_mytabindicator, this);
        ll_container = rootView.findViewById(R.id.ll_container);
        view_selected_new = rootView.findViewById(R.id.view_selected_new);
        // Only the color is set here; the bar's size and position come from setOnscroll.
        view_selected_new.setBackgroundColor(indicatorColor);
    }

    int currentSelectIndex = 0;
    /**
     * 加载数据
     *
     * @param data
     */
    public void setData(List<String> data, boolean fullscreen,List<String>...number){
        childViews.clear();
        currentSelectIndex = 0;
        ll_container.removeAllViews();
        for (int i=0;i<data.size();i++){
            RelativeLayout relativeLayout;
            // Full-screen tabs share the width equally through zero width and weight 1; otherwise
            // each tab wraps its content with 15 dp side padding. Both branches inflate the same
            // layout.
            if (fullscreen) {
                relativeLayout = (RelativeLayout) View.inflate(context, R.layout.widget_tab_fullscreen, null);
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                relativeLayout.setLayoutParams(layoutParams);
            }else{
                relativeLayout = (RelativeLayout) View.inflate(context, R.layout.widget_tab_fullscreen, null);
                relativeLayout.setPadding(Util.dip2px(context, 15), 0, Util.dip2px(context, 15), 0);
            }
            TextView textView = relativeLayout.findViewById(R.id.title);
            textView.setText(data.get(i));
            textView.setTextColor(textDefaultColor);
            // Applies the normal 16 sp non-bold style so every tab starts unselected.
            setTextSelectedBold(textView,false);
            TextView number_textView = relativeLayout.findViewById(R.id.count);
            if (number.length>0){
                if (!TextUtils.isEmpty(number[0].get(i))){
                    number_textView.setVisibility(VISIBLE);
                    number_textView.setText(number[0].get(i));
                }else{
                    number_textView.setVisibility(GONE);
                }
            }

            final  int finalI = i;
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is restyled before the listener is called, so the callback sees the
                    // new selection already shown.
                    currentSelectIndex = finalI;
                    setSelectedPosition(finalI);
                    if (onTabChangedListener != null){
                        onTabChangedListener.onTabChanged(finalI);
                    }
                }
            });
            childViews.add(relativeLayout);
            ll_container.addView(relativeLayout);
        }
    }
    /**
     * Updates badges on tabs already built; numbers may be shorter than the tab list, but an entry
     * past the last tab throws IndexOutOfBoundsException.
     */
    public void setNums(List<String> numbers){
        for (int i=0;i<numbers.size();i++){
            TextView number_textView = (TextView) childViews.get(i).findViewById(R.id.count);
            if (!TextUtils.isEmpty(numbers.get(i))){
                number_textView.setVisibility(VISIBLE);
                number_textView.setText(numbers.get(i));
            }else{
                number_textView.setVisibility(GONE);
            }
        }
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener){
        this.onTabChangedListener = onTabChangedListener;
    }

    public void setSelectedPosition(int position){
        // Storing the index here means refresh reports programmatic selections as well as clicks.
        currentSelectIndex = position;
        // Resets the previous tab first so only one tab shows selected styling.
        if (preSelectView != null){
            TextView textView = preSelectView.findViewById(R.id.title);
            textView.setTextColor(textDefaultColor);
            setTextSelectedBold(textView,false);
        }
        RelativeLayout relativeLayout = childViews.get(position);
        TextView textView = relativeLayout.findViewById(R.id.title);
        textView.setTextColor(textSelectedColor);
        setTextSelectedBold(textView,isTextSelectedBlod);
        preSelectView = relativeLayout;
    }


    public void refresh(){
        if (onTabChangedListener != null){
            onTabChangedListener.onTabChanged(currentSelectIndex);
        }
    }

    /**
     * Both branches set size and typeface, so a tab always ends up either 18 sp bold or 16 sp
     * normal, overriding any text size from the tab layout.
     */
    private void setTextSelectedBold(TextView textView,boolean isBlod){
        if (isBlod){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextSize(18);
        }else{
            textView.setTextSize(16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }




    public interface OnTabChangedListener{
        void onTabChanged(int selectedPosition);
    }

    public void setOnscroll(int position, float positionOffset) {
        if (childViews.size() == 0){
            return;
        }
        RelativeLayout preView = childViews.get(position);
        TextView preTextView = preView.findViewById(R.id.title);
        float x;
        float width;
        if (position == childViews.size() - 1) {
            // The last tab has no next tab, so the offset is ignored and the bar is centered under
            // the title using indicatorWidth in float math.
            x = preView.getLeft() + preTextView.getLeft()+(preTextView.getWidth()-indicatorWidth)/2  ;
            width = preTextView.getWidth();
        }else{
            RelativeLayout nextView = childViews.get(position + 1);
            TextView nextTextView = nextView.findViewById(R.id.title);
            // Distance from the bar's centered spot under this title to its spot under the next
            // title. Example: tab width 100, next title left 15 width 80, this title left 15 width
            // 60, indicator 48 gives 100 + (15 + 16 - 6 - 15) = 110.
            float left = preView.getWidth()+(nextTextView.getLeft()+(nextTextView.getWidth()-indicatorWidth)/2-(preTextView.getWidth()-indicatorWidth)/2-preTextView.getLeft());
            // Linear interpolation between the two spots; with the numbers above, tab left 0 and
            // offset 0.5 give 0 + 15 + 55 + 6 = 76.
            x = preView.getLeft() + preTextView.getLeft()+positionOffset*left+(preTextView.getWidth()-indicatorWidth)/2 ;
            width = preTextView.getWidth()+left*positionOffset+(nextTextView.getWidth()-preTextView.getWidth())*positionOffset;
            width = nextView.findViewById(R.id.title).getWidth()+(preTextView.getWidth() -nextView.findViewById(R.id.title).getWidth())*(1-positionOffset);
            width = preTextView.getWidth();
        }

        // The bar is indicatorWidth by 2 dp; only its left margin moves, and x is truncated to
        // int.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) indicatorWidth, Util.dip2px(getContext(), 2) );
        layoutParams.setMargins((int) x, 0, 0, 0);
        view_selected_new.setLayoutParams(layoutParams);
    }
}
