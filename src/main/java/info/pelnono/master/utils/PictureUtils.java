package info.pelnono.master.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Helpers for pictures picked from the album.
 */
public class PictureUtils {

    /**
     * The file path behind a picked picture's uri, or null when the provider names none.
     */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The picture at path, scaled down as for upload.
     */
    public static Bitmap getImageCompressFile(String path) {
        return PictureCompress.getimage(path);
    }

    /**
     * The bitmap scaled to newWidth, keeping its proportions; never enlarged.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int newWidth) {
        if (bitmap == null || bitmap.getWidth() <= newWidth) {
            return bitmap;
        }
        int newHeight = (int) ((long) bitmap.getHeight() * newWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Drops the picture of a view that is going away.
     */
    public static void releaseImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
