/*
 * Clips the image to a centred circle whose radius is half the smaller side, so a 200×100 view
 * shows a circle of radius 50 centred at (100, 50).
 */
package com.taldadex.app.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能描述：圆形图片
 */
public class RoundImageView extends ImageView {

    Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        path.reset();
        path.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // Saving and restoring keeps the circular clip from applying to anything drawn after the
        // image.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
