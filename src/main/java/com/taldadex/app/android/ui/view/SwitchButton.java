/*
 * Draws a toggle as a rounded track with a white knob that sits left when off and right when on.
 * Every click flips the state through setChecked, which repaints and notifies the listener. Unless
 * the parent fixes the size, it measures 44×24dp.
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能描述：开关按钮，点击切换选中状态
 */
public class SwitchButton extends View {

    boolean isChecked = false;
    OnCheckedChangeListener onCheckedChangeListener;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF rectF = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked);
            }
        });
    }

    public void setChecked(boolean checked) {
        // Setting the current value again returns here, so the listener hears only real changes.
        if (isChecked == checked) {
            return;
        }
        isChecked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (44 * density), widthMeasureSpec);
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height, so the track ends are semicircles and the knob centre sits one radius
        // in from an edge.
        float radius = height / 2;
        //轨道
        paint.setColor(Color.parseColor(isChecked ? "#FF7CA0" : "#CCCCCC"));
        rectF.set(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //圆钮
        float gap = height / 12;
        // Example: an 88×48px switch has radius 24 and gap 4, so the knob has radius 20 and is
        // centred at x 24 when off or 64 when on.
        float cx = isChecked ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - gap, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
