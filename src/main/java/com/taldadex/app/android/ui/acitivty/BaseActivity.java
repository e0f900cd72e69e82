/*
 * Base for the app's screens: it stores the activity as mContext in onCreate and offers helpers
 * for the status bar and the shared title bar, which subclasses call after setting their own
 * layout.
 */
package com.taldadex.app.android.ui.acitivty;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.app.android.R;

/**
 * Every screen's base: mContext, the status bar colour and the shared title bar
 * (layout view_public_title).
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Has an effect only on Android 5.0 and later; older versions keep their default bar colour.
     */
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mainColor));
        }
    }

    public void setTitle(String title) {
        TextView tv_title = findViewById(R.id.public_title_tv);
        // Each title helper checks for its view, so a layout without the shared title bar is left
        // unchanged.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setLeftImgClickListener() {
        View left = findViewById(R.id.public_title_left_img);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setRightImgClickListener(int drawable) {
        ImageView right = findViewById(R.id.public_title_right_img);
        if (right != null) {
            right.setImageResource(drawable);
            right.setVisibility(View.VISIBLE);
            // Clicks on the right icon reach onClick below, which does nothing until a subclass
            // overrides it.
            right.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
