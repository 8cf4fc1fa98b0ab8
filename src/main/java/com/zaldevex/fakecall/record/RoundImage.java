/*
 * Paints a bitmap through a clamped BitmapShader so that an oval the size of the bitmap shows only
 * the pixels inside it, leaving the corners undrawn. The paint is built once in the constructor
 * and then shared by draw, setAlpha and setColorFilter; the last two change it and call
 * invalidateSelf so the next draw uses the change.
 */
package com.zaldevex.fakecall.record;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle, as the caller photo on the setup screen. Its intrinsic size is
 * the bitmap's.
 */
public class RoundImage extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;

    public RoundImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP would stretch edge pixels past the bitmap, but the oval never leaves the bitmap's
        // bounds, so only real pixels show.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval runs from the origin to the bitmap's own size rather than getBounds(), so
        // setBounds does not move or scale it; a 40x40 bitmap gives a circle of radius 20 centred
        // at (20, 20).
        canvas.drawOval(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the oval are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
