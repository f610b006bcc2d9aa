/*
 * Turns a picked or captured photo into a Bitmap kept in the static bitmap field, which the crop
 * screen reads and recycleBitmap frees. openPhoto and openCamera start the picker and camera
 * screens with their request codes. CreateAvatarToPhone decodes an image from a result Intent, and
 * CreateAvatarToCarema decodes the camera file and then opens the crop screen. All state is
 * static, so there is one shared bitmap at a time, and screenInfo is set only by
 * CreateAvatarToPhone.
 */
package info.pelnono.master.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ScreenInfo;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.GetAvatarActivity;
import info.pelnono.master.ui.activity.PhotoCropActivity;

import java.io.File;

public class CreateAvatarUtil {

    public static final int GetPhoto_Phone = 0X51;
    public static final int GetPhoto_Carema = 0X52;
    public static final int Crop_Photo = 0X53;
    /**
     * External storage root path. CreateAvatarToCarema only tests it for null, and openCamera uses
     * its own local of the same name.
     */
    public static String imgPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Created at the start of CreateAvatarToPhone and read there for the target screen width.
     */
    private static ScreenInfo screenInfo;

    /**
     * Holds the last decoded image for the crop screen; recycleBitmap recycles it and sets it back
     * to null.
     */
    public static Bitmap bitmap;

    /**
     * Prefers the Uri in the result. It resolves a file path and loads a compressed bitmap, or
     * reads the image through the content resolver when no path is found. Without a Uri it uses
     * the "data" extra. Failures show an error toast; the result is only stored in bitmap.
     */
    public static void CreateAvatarToPhone(Context mContext, Activity mActivity, Intent data) {
        screenInfo = new ScreenInfo(mActivity);
        Uri mImageCaptureUri = data.getData();// 获取用户相册选择后的图片Uri
        if (mImageCaptureUri != null) {
            String path = null;// 头像存放路径
            // A failure to resolve the path is only logged, so path stays null and the
            // content-resolver branch runs instead.
            try {
                // 获取Uri图片绝对路径
                path = PictureUtils.getAbsoluteImagePath(mActivity, mImageCaptureUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (path != null) {
                    bitmap = PictureUtils.getImageCompressFile(path);//取得压缩过了的bitmap
                } else {
                    // Scaled to the screen width taken from screenInfo.
                    bitmap = PictureUtils.zoomImage(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), mImageCaptureUri), screenInfo.getWidth());
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showToastShort(mContext, R.string.uploadAvatar_error);
            }
            if (bitmap == null) {
                UIHelper.showToastShort(mContext, R.string.uploadAvatar_error);
                return;
            }
        } else {
            // Without a Uri, the image comes from the "data" parcelable extra. If there are no
            // extras either, the method returns without a toast and leaves bitmap unchanged.
            Bundle extras = data.getExtras();
            if (extras != null) {
                try {
                    bitmap = PictureUtils.zoomImage((Bitmap) extras.getParcelable("data"), screenInfo.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.showToastShort(mContext, R.string.uploadAvatar_error);
                }
                if (bitmap == null) {
                    UIHelper.showToastShort(mContext, R.string.uploadAvatar_error);
                    return;
                }
            }
        }
    }

    /**
     * Decodes UIHelper.tempImagePath into bitmap. On success it opens PhotoCropActivity with
     * request code IMAGE_CROP, and the crop screen works from the static bitmap field.
     */
    public static void CreateAvatarToCarema(Activity mActivity) {
        if (imgPath != null) {
            try {
                // Reads the file at UIHelper.tempImagePath; imgPath is only tested for null, not
                // used as the source.
                bitmap = PictureCompress.getimage(UIHelper.tempImagePath);
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showToastShort(mActivity, R.string.uploadAvatar_error);
            }
            if (bitmap == null) {
                UIHelper.showToastShort(mActivity, R.string.uploadAvatar_error);
                return;
            }
            Intent intent = new Intent(mActivity, PhotoCropActivity.class);
            mActivity.startActivityForResult(intent, RequestCode.IMAGE_CROP);
        } else {
            UIHelper.showToastShort(mActivity, R.string.uploadAvatar_error);
        }
    }

    /**
     * Frees the shared bitmap's pixels and clears the field. A second call, or a call with no
     * bitmap, does nothing. Views still showing this bitmap must stop drawing it first, because
     * Android cannot draw a recycled bitmap.
     */
    public static void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * The picked result comes back to the caller's onActivityResult under request code Crop_Photo.
     */
    public static void openPhoto(Activity mActivity) {
        Intent intent = new Intent(mActivity, GetAvatarActivity.class);
        mActivity.startActivityForResult(intent, Crop_Photo);
    }

    /**
     * Asks a camera app to write the full-size photo to img.jpg at the external storage root
     * through EXTRA_OUTPUT, with request code GetPhoto_Carema.
     */
    public static void openCamera(Activity mActivity) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imgPath = Environment.getExternalStorageDirectory().getPath();
        Uri imguri = Uri.fromFile(new File(imgPath, "img.jpg"));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
        mActivity.startActivityForResult(openCameraIntent, GetPhoto_Carema);
    }
}
