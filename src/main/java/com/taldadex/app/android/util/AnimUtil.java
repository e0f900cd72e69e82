/*
 * Runs 300ms alpha fades on a view. fadeIn makes the view visible before fading it from
 * transparent to opaque. fadeOut fades to transparent without touching visibility and calls the
 * callback with null when the animation ends.
 */
package com.taldadex.app.android.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.taldadex.app.android.interface_.CommCallBack;

public class AnimUtil {

    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * 淡出，结束时回调
     */
    public static void fadeOut(View view, final CommCallBack callBack) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callBack != null) {
                    // Visibility is not changed here, so hiding or removing the view after the
                    // fade is left to the callback.
                    callBack.onResult(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
