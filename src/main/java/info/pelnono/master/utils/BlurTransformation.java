/*
 * Glide bitmap transformation: the source is shrunk by SAMPLING, blurred with two horizontal and
 * two vertical box-blur passes, and scaled back to the source's own size. getId puts the radius
 * into Glide's cache key, so pictures blurred with different radii are cached separately.
 */
package info.pelnono.master.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs a picture: shrunk by SAMPLING, box-blurred twice in each
 * direction with the given radius, then scaled back up.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 1000x600 source gives 250x150. max keeps a tiny source at least 1 pixel wide and tall.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // In the horizontal pass each row is a line starting at row*width with step 1. The
            // vertical pass swaps these: each column starts at its own index and steps by width.
            pixels = blur(pixels, width, height, 1, width);
            pixels = blur(pixels, height, width, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return its input when the size does not change, so small is
        // recycled only when it is a separate copy and never when it is the source Glide passed
        // in.
        if (small != toTransform) {
            small.recycle();
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, toTransform.getWidth(), toTransform.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * One box-blur pass along lines of length len; step moves along a line, lineStep to the next.
     */
    private int[] blur(int[] in, int len, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges. With radius 2, i = 0 averages k = 0..2 (n =
                // 3), while inner pixels average five values.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // >>> keeps alpha unsigned and the other channels are masked to 0..255, so
                    // each average fits back into 8 bits.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurTransformation(" + radius + ")";
    }
}
