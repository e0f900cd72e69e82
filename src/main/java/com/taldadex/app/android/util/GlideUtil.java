/*
 * Loads an image with Glide into an ImageView, with an optional placeholder and rounded corners.
 * The four-argument form passes radius 0, which means no transform. A positive radius centre-crops
 * the image and then rounds it with RoundTransform, which treats -1 as a circle.
 */
package com.taldadex.app.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * 图片加载：model 为图片地址或 drawable 资源 id；placeholder 为 -1 时不显示占位图
 */
public class GlideUtil {

    public static void displayImage(Context context, Object model, ImageView imageView, int placeholder) {
        displayImage(context, model, imageView, placeholder, 0);
    }

    /**
     * radius 为圆角的 dp 值，100 为圆形，0 为直角
     */
    public static void displayImage(Context context, Object model, ImageView imageView, int placeholder, int radius) {
        // an answer can arrive after its screen is gone, and Glide refuses a destroyed activity
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        DrawableRequestBuilder<Object> builder = Glide.with(context).load(model);
        if (placeholder != -1) {
            // The same resource shows while loading and when loading fails.
            builder.placeholder(placeholder).error(placeholder);
        }
        if (radius > 0) {
            // 100 is the circle marker and is never converted; any other value becomes pixels, so
            // 8dp at density 2 is 16px. CenterCrop runs first, so the rounding applies to the
            // bitmap already cut to the target size.
            builder.bitmapTransform(new CenterCrop(context), new RoundTransform(context, radius == 100 ? -1 : Util.dip2px(context, radius)));
        }
        builder.into(imageView);
    }

    /**
     * Rounds the corners by radius pixels; a radius of -1 makes the image a circle.
     */
    static class RoundTransform extends BitmapTransformation {
        private final int radius;

        RoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // The output has the input's size, which after CenterCrop matches the target. If the
            // pool has no fitting bitmap, a new one is created.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // For a circle the radius is half the shorter side: a 120×120 bitmap gets 60. A
            // non-square bitmap gets rounded ends instead.
            float r = radius == -1 ? Math.min(width, height) / 2f : radius;
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached results on this id, so each radius gets its own cache entry.
            return "RoundTransform" + radius;
        }
    }
}
