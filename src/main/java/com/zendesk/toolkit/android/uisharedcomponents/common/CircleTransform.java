/*
 * Picasso transformation that turns a bitmap into a circular one. It cuts out the centred square,
 * then paints that square through a clamped shader inside a circle on a new bitmap, leaving the
 * corners transparent. Every intermediate bitmap is recycled, and only the result is kept.
 */
package com.zendesk.toolkit.android.uisharedcomponents.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a circle (the centred square of the image), as
 * used for avatars.
 */
public final class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 200x100 source gives size 100, x = 50 and y = 0, so the middle 100x100 square
        // is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Can return the source itself when the square covers the whole bitmap; in that case it
        // isn't recycled here.
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        if (squared != source) {
            // Picasso requires the source to be recycled when a new bitmap is returned.
            source.recycle();
        }

        // Some bitmaps report a null config; ARGB_8888 is used then, so the result still has alpha
        // for transparent corners.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // When the source was already square, squared is the source, so this is where it gets
        // recycled.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Constant because the output depends only on the input, so Picasso can use it in its
        // cache key.
        return "circle";
    }
}
