package info.pelnono.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Compression of local pictures before upload: decoded with a power-of-two sample size so that
 * the long side is at most MAX_SIDE, then written as JPEG at QUALITY.
 */
public class PictureCompress {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * The picture at path, scaled down to at most MAX_SIDE.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(path);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The picture at path, scaled down and compressed to JPEG bytes.
     */
    public static byte[] getimage2(String path) {
        Bitmap bitmap = getimage(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Width and height of the picture at path.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = bounds(path);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int[] getImageSize(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Width and height the picture at path will have after getimage2.
     */
    public static int[] getImageCompressSize(String path) {
        BitmapFactory.Options options = bounds(path);
        int sample = sampleSize(options);
        return new int[]{options.outWidth / sample, options.outHeight / sample};
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static int sampleSize(String path) {
        return sampleSize(bounds(path));
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }
}
