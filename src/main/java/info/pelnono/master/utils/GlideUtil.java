/*
 * Wraps Glide image loading for the app. String load values go through getUrl, which turns a
 * relative image key into a server URL with a size suffix, passes full URLs and file URIs through,
 * and maps null to the default head drawable. The type string, one of the IMAGE_ constants, picks
 * both that suffix and the matching placeholder and error drawables. Activity overloads return
 * early for a finishing or destroyed activity, because Glide.with rejects destroyed activities;
 * Context overloads have no such check. The cache helpers clear or measure Glide's caches.
 */
package info.pelnono.master.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;

public class GlideUtil {

    /**
     * IMAGE_NONE means no placeholder or error drawable, and getUrl turns it into the thumb
     * suffix. Every other value is appended to relative keys before AppConfig.styleName.
     */
    public static final String IMAGE_NONE = "none";
    public static final String IMAGE_THUMB = "-thumb";
    public static final String IMAGE_ORIGINAL = "-original";
    public static final String IMAGE_LONG43 = "-long43";
    public static final String IMAGE_LONG169 = "-long169";
    public static final String IMAGE_SQUARE = "-square";


    /**
     * IMAGE_NONE loads with no placeholder or error image. Any other type gets the drawables
     * chosen by getPlaceholderResId and getErrorResId.
     */
    public static void loadImage(Context context, String loadValue, String type, ImageView imageView) {

        if (IMAGE_NONE.equals(type)) {
            Glide.with(context)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .placeholder(getPlaceholderResId(type))
                    .error(getErrorResId(type))
                    .into(imageView);
        }
    }


    /**
     * Always requests the original-size URL but decodes it to size[0] by size[1] pixels, so size
     * needs at least two entries.
     */
    public static void loadImage(Context context, String loadValue, ImageView imageView, int size[]) {
        Glide.with(context)
                .load(getUrl(loadValue, "-original"))
                .centerCrop()
                .crossFade()
                .override(size[0], size[1])
                .placeholder(R.drawable.load_image_type_thumb)
                .error(R.drawable.loaderror_image_thumb)
                .into(imageView);


    }


    /**
     * Original-size URL with the original placeholder and error drawables.
     */
    public static void loadImage(Context context, String loadValue, ImageView imageView) {
        Glide.with(context)
                .load(getUrl(loadValue, "-original"))
                .centerCrop()
                .crossFade()
                .placeholder(getPlaceholderResId("-original"))
                .error(getErrorResId("-original"))
                .into(imageView);

    }




    public static void loadImage(Activity activity, String loadValue, final String type, ImageView imageView) {
        // Returns without loading for a null, finishing or destroyed activity. isDestroyed exists
        // only from API 17, so older devices check isFinishing alone.
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;

        }
        if (IMAGE_NONE.equals(type)) {
            Glide.with(activity)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else {
            Glide.with(activity)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .placeholder(getPlaceholderResId(type))
                    .error(getErrorResId(type))
                    .into(imageView);
        }
    }


    /**
     * 加载图片（容器会根据图片的大小自适应）
     *
     * @param activity
     * @param loadValue
     * @param imageView
     * @param width
     */
    public static void loadImage(Activity activity, final String loadValue, final ImageView imageView, final int width) {
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;

        }
        Object loadUrl = getUrl(loadValue, "-original");
        // Loads a Bitmap into a SimpleTarget so the view can be sized here instead of by Glide.
        Glide.with(activity).load(loadUrl).asBitmap().dontAnimate().centerCrop().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Applies the result only if the view's R.string.tag_img tag still equals
                // loadValue, so a view whose tag has since changed ignores the late result.
                // Callers must set that tag to loadValue before loading, or nothing is shown.
                if (loadValue == null ? imageView.getTag(R.string.tag_img) == null : loadValue.equals(imageView.getTag(R.string.tag_img))) {
                    // The cast requires the view's layout params to be LinearLayout.LayoutParams;
                    // any other parent type throws ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    float w = resource.getWidth(), h = resource.getHeight();
                    // Height keeps the image's aspect ratio at the given width: an 800x600 bitmap
                    // with width 400 gives height 300.
                    float scale = h / w;

                    params.width = width;
                    params.height = (int) (width * scale);
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(resource);
                }

            }
        });
    }


    /**
     * 指定宽高
     *
     * @param context
     * @param loadValue 图片地址
     * @param imageView
     * @param width     宽度
     * @param height    高度
     */

    public static void loadImage(Context context, String loadValue, ImageView imageView, int width, int height) {

        // Fixed-size decode of the original URL with no placeholder or error drawable.
        Glide.with(context)
                .load(getUrl(loadValue, "-original"))
                .centerCrop()
                .crossFade()
                .override(width, height)
                .into(imageView);

    }


    /**
     * A ViewTarget is used so the drawable is set through setImageDrawable, which lets
     * RoundedImageView round it. Placeholder and error images are set by hand in the callbacks
     * instead of through Glide.
     */
    public static void loadImage(Context context, String loadValue, final String type, final RoundedImageView imageView) {
        if (IMAGE_NONE.equals(type)) {
            Glide.with(context)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(new ViewTarget<RoundedImageView, GlideDrawable>(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // Placeholder and error images are set as plain resources on the view.
                            imageView.setImageResource(getPlaceholderResId(type));
                        }

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The GlideAnimation is not used, so the drawable is set directly
                            // without running the cross-fade.
                            imageView.setImageDrawable(glideDrawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            imageView.setImageResource(getErrorResId(type));
                        }
                    });
        }
    }

    /**
     * Same as the Context RoundedImageView overload, after the activity liveness check.
     */
    public static void loadImage(Activity activity, String loadValue, final String type, final RoundedImageView imageView) {
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;
        }
        if (IMAGE_NONE.equals(type)) {
            Glide.with(activity)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else {
            Glide.with(activity)
                    .load(getUrl(loadValue, type))
                    .centerCrop()
                    .crossFade()
                    .into(new ViewTarget<RoundedImageView, GlideDrawable>(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            imageView.setImageResource(getPlaceholderResId(type));
                        }

                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(glideDrawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            imageView.setImageResource(getErrorResId(type));
                        }
                    });
        }
    }

    /**
     * Loads a drawable resource id directly, without getUrl.
     */
    public static void loadImage(Context context, int loadValue, ImageView imageView) {
        Glide.with(context)
                .load(loadValue)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Context context, int loadValue, ImageView imageView, boolean isCircle) {
        // Builds a rounded-corner transform with 30 dp corners, a 2 dp white border and oval
        // turned off.
        BitmapTransformation transform = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(30)
                .oval(false)
                .build(context);

        Glide.with(context)
                .load(loadValue)
                .crossFade()
                .bitmapTransform(transform)
                .into(imageView);
    }


    /**
     * Resource-id load behind the same activity liveness check as the String overloads.
     */
    public static void loadImage(Activity activity, int loadValue, ImageView imageView) {
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;

        }
        Glide.with(activity)
                .load(loadValue)
                .crossFade()
                .into(imageView);
    }



    public static void loadImage(Context context, int loadValue, RoundedImageView imageView) {
        Glide.with(context)
                .load(loadValue)
                .crossFade()
                .into(imageView);
    }

    public static void loadImage(Activity activity, int loadValue, RoundedImageView imageView) {
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;

        }
        Glide.with(activity)
                .load(loadValue)
                .crossFade()
                .into(imageView);
    }


    /**
     * No centerCrop or placeholder here; the type only picks the URL suffix.
     */
    public static void loadTagImage(Activity activity, final String loadValue, final String type, final ImageView imageView) {
        if (null == activity || activity.isFinishing() || ((Build.VERSION.SDK_INT >= 17) && activity.isDestroyed())) {
            return;
        }
        Glide.with(activity)
                .load(getUrl(loadValue, type))
                .crossFade()
                .into(imageView);
    }

    /**
     * 加载模糊图片
     *
     * @param context
     * @param key
     * @param view
     */

    public static void loadBlurImage(Context context, Object key, ImageView view) {
        // Always loads the thumb-size variant of key and blurs it with BlurTransformation.
        Glide.with(context)
                .load(getUrl(key, IMAGE_THUMB))
                .bitmapTransform(new BlurTransformation(context, 10))
                .crossFade()
                .into(view);

    }

    public static Object getUrl(Object loadValue, String type) {
        Object url = null;
        if (null != loadValue && !TextUtils.isEmpty(String.valueOf(loadValue))) {
            if (loadValue instanceof Integer) {
                url = loadValue;
            } else if (loadValue instanceof String) {
                url = loadValue.toString();
                if (TextUtils.isEmpty(url.toString())) {
                    url = "";
                } else if (url.toString().startsWith("http://") || url.toString().startsWith("https://") || url.toString().startsWith("file://")) {
                    url = url.toString();
                } else {
                    if (IMAGE_NONE.equals(type)) {
                        type = IMAGE_THUMB;
                    }
                    url = AppConfig.Img_URL_BASE + url.toString() + type + AppConfig.styleName;
                }
            } else {
                url = "";
            }
        } else {
            url = R.drawable.default_head;
        }
        return url;
    }

    public static void clearDiskCache(Activity activity) {
        // Glide requires clearDiskCache to run on a background thread and throws on the main
        // thread.
        Glide.get(activity).clearDiskCache();
    }


    public static void clearMemoryCache(Activity activity) {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(activity).clearMemory();
    }

    public static double getDiskCacheSize(Context context) {
        // Size of Glide's photo cache directory as computed by FileSizeUtil with size type 3.
        return FileSizeUtil.getFileOrFilesSize(Glide.getPhotoCacheDir(context).getAbsolutePath(), 3);
    }

    /**
     * Unknown types, null included, fall back to the thumb placeholder. IMAGE_SQUARE shares the
     * original placeholder, and IMAGE_NONE gives 0, which means no resource.
     */
    private static int getPlaceholderResId(String type) {
        int resId = R.drawable.load_image_type_thumb;
        if (IMAGE_LONG43.equals(type)) {
            resId = R.drawable.load_image_type_43;
        } else if (IMAGE_LONG169.equals(type)) {
            resId = R.drawable.load_image_type_169;
        } else if (IMAGE_THUMB.equals(type)) {
            resId = R.drawable.load_image_type_thumb;
        } else if (IMAGE_ORIGINAL.equals(type)) {
            resId = R.drawable.load_image_original;
        } else if (IMAGE_SQUARE.equals(type)) {
            resId = R.drawable.load_image_original;
        } else if (IMAGE_NONE.equals(type)) {
            resId = 0;
        }

        return resId;
    }

    /**
     * Same mapping for error drawables, with the thumb error image as the default.
     */
    private static int getErrorResId(String type) {
        int resId = R.drawable.loaderror_image_thumb;
        if (IMAGE_LONG43.equals(type)) {
            resId = R.drawable.loaderror_image_43;
        } else if (IMAGE_LONG169.equals(type)) {
            resId = R.drawable.loaderror_image_169;
        } else if (IMAGE_THUMB.equals(type)) {
            resId = R.drawable.loaderror_image_thumb;
        } else if (IMAGE_ORIGINAL.equals(type)) {
            resId = R.drawable.loaderror_image_original;
        } else if (IMAGE_SQUARE.equals(type)) {
            resId = R.drawable.loaderror_image_original;
        } else if (IMAGE_NONE.equals(type)) {
            resId = 0;
        }

        return resId;
    }
}
