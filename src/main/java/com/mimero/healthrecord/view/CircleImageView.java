/*
 * Draws the held drawable into an offscreen bitmap sized to the padded content area, scaled to
 * cover it as centerCrop does, then paints a circle filled from that bitmap through a
 * BitmapShader. Bitmap, canvas and shader are reused until the content size changes. super.onDraw
 * is not called, so ImageView's own drawing is replaced.
 */
package com.mimero.healthrecord.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：不论设置的是哪种Drawable，都按centerCrop填满后裁成圆形显示
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 图片先画到这里，再作为shader画圆 */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // A new bitmap needs a new shader, since the shader samples the bitmap it was built on.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        bitmap.eraseColor(Color.TRANSPARENT);

        // 按centerCrop画满（不改drawable的bounds，ImageView已按图片大小设置好）
        Rect bounds = drawable.getBounds();
        // save and restore keep the transforms from piling up on the reused canvas across frames.
        bitmapCanvas.save();
        if (bounds.width() > 0 && bounds.height() > 0) {
            // For example, with content 100x100 and bounds 200x100 the scale is 1 and the first
            // translate is -50, cutting 50 px off each side.
            float scale = Math.max((float) width / bounds.width(), (float) height / bounds.height());
            bitmapCanvas.translate((width - bounds.width() * scale) / 2f, (height - bounds.height() * scale) / 2f);
            bitmapCanvas.scale(scale, scale);
            bitmapCanvas.translate(-bounds.left, -bounds.top);
        }
        drawable.draw(bitmapCanvas);
        bitmapCanvas.restore();

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The radius is half the shorter side, so a 100x60 area gives a 60 px circle in its
        // middle.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        canvas.restore();
    }
}
