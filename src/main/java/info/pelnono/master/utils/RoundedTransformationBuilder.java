/*
 * Collects border colour, border width and corner radius in dp plus an oval flag. build turns them
 * into a Glide BitmapTransformation that repaints each picture through a shader filling a rounded
 * rectangle or an oval and, when the border is wider than zero, strokes the same shape on top.
 * Setters return the builder so calls chain. build copies the fields once, so changing the builder
 * afterwards leaves transformations already built untouched.
 */
package info.pelnono.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Builds a Glide transformation that crops a picture to a rounded rectangle (or an oval) and
 * draws a border around it.
 */
public class RoundedTransformationBuilder {

    /**
     * Drawn only when borderWidthDp is above zero; black unless set.
     */
    private int borderColor = Color.BLACK;
    private float borderWidthDp;
    private float cornerRadiusDp;
    private boolean oval;

    public RoundedTransformationBuilder borderColor(int color) {
        borderColor = color;
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        borderWidthDp = width;
        return this;
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        cornerRadiusDp = radius;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    /**
     * Converts dp to pixels with the screen density (a 2 dp border at density 3 is 6 px) and
     * copies every setting into finals that the anonymous class captures.
     */
    public BitmapTransformation build(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        final float borderWidth = borderWidthDp * density;
        final float radius = cornerRadiusDp * density;
        final int color = borderColor;
        final boolean isOval = oval;
        return new BitmapTransformation(context) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                int width = toTransform.getWidth();
                int height = toTransform.getHeight();
                // Reuses a bitmap of the same size from Glide's pool when one is free; the result
                // keeps the input's width and height.
                Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
                if (result == null) {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // Inset by half the border so the stroke, centred on this edge, stays inside the
                // bitmap: 100 px wide with a 6 px border gives 3..97, and the stroke then covers
                // 0..6 and 94..100.
                RectF rect = new RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2);
                draw(canvas, rect, paint);
                if (borderWidth > 0) {
                    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                    border.setStyle(Paint.Style.STROKE);
                    border.setStrokeWidth(borderWidth);
                    border.setColor(color);
                    draw(canvas, rect, border);
                }
                return result;
            }

            private void draw(Canvas canvas, RectF rect, Paint paint) {
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
            }

            // Glide uses this id as a cache key, so it holds every setting that changes the
            // output; transformations with equal settings share cached results.
            @Override
            public String getId() {
                return "Rounded(" + color + "," + borderWidth + "," + radius + "," + isOval + ")";
            }
        };
    }
}
