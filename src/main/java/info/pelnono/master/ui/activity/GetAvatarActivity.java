/*
 * Lets the user pick a new avatar from the device's photos or the camera, crops it to a square
 * with uCrop, and returns the cropped file's path to the calling screen. Once read-storage
 * permission is confirmed, a pool thread gathers every image bucket and merges them into one list
 * sorted newest first. It then posts back to the main thread to bind the grid, whose first cell
 * opens the camera. Choosing a bucket from the title popup swaps the grid to that bucket's images.
 * Any picked or photographed image goes through configUCrop, and onActivityResult returns the crop
 * result with setResult before closing.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyThreadPool;
import info.pelnono.master.utils.uploadphoto.AlbumHelper;
import info.pelnono.master.utils.uploadphoto.AvatarGridViewAdapter;
import info.pelnono.master.utils.uploadphoto.ImageBucket;
import info.pelnono.master.utils.uploadphoto.ImageItem;
import info.pelnono.master.widget.FilesPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class GetAvatarActivity extends NetWorkBaseActivity {
    private GridView gridView;
    RelativeLayout layout_top;

    private AvatarGridViewAdapter avatarGridViewAdapter;//网格适配器

    private AlbumHelper helper;

    /**
     * Image buckets from AlbumHelper, filled by the background runnable; the popup is bound to it
     * and bucket clicks index into it by position.
     */
    public List<ImageBucket> contentList;

    /**
     * Every image from all buckets, sorted newest first, with the camera placeholder inserted at
     * index 0 so grid positions equal list indices.
     */
    private ArrayList<ImageItem> dataList;

    /**
     * Images of the bucket picked in the popup, read by grid clicks while type is 1.
     */
    public ArrayList<ImageItem> photo_dataList = new ArrayList<>();


    FilesPopupWindow filesPopupWindow;

    int type = 0;// 0是显示全部图片   1是指定类别图片

    /**
     * Created while the activity is constructed, so it posts to the main thread; the pool thread
     * sends all view work through it.
     */
    public Handler h = new Handler();

    //区分进来的Activity
    String intoType = "";
    /**
     * Built lazily the first time permission is refused with no rationale, then reused on later
     * refusals.
     */
    MaterialDialog mMaterialDialog;

    /**
     * Runs on a MyThreadPool thread, so reading buckets and sorting stay off the main thread; only
     * the posted runnables touch views.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 获取图片列表
            contentList = helper.getImagesBucketList(true);
            dataList = new ArrayList<>();
            for (int i = 0; i < contentList.size(); i++) {
                dataList.addAll(contentList.get(i).imageList);
            }

            // If Collections.sort still throws, the catch falls back to sort(), which orders the
            // same list by the same newest-first rule.
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(dataList, new FileComparator());

            } catch (Exception e) {
                e.printStackTrace();
                sort(dataList);
            }

            // Posted only after the whole list is built and sorted, so adapter creation and grid
            // binding happen on the main thread with complete data.
            h.post(new Runnable() {
                @Override
                public void run() {
                    // 绑定数据
                    filesPopupWindow.bingData(contentList);
                    // 关闭加载提示
                    if (!app.isFirstOpenPhoto)
                        dismissLoadDialog();

                    // The placeholder is added after sorting so it stays at index 0, where the
                    // grid click handler treats it as the camera cell.
                    ImageItem addImage = new ImageItem();
                    addImage.setImagePath("addImage");
                    dataList.add(0, addImage);
                    avatarGridViewAdapter = new AvatarGridViewAdapter(GetAvatarActivity.this, dataList);
                    // Wrapped so cells fade in: 50 ms before the first cell, 50 ms between cells,
                    // and each fade lasting 100 ms.
                    alphaInAnimationAdapter = new AlphaInAnimationAdapter(
                            avatarGridViewAdapter);
                    alphaInAnimationAdapter.setAbsListView(gridView);
                    assert alphaInAnimationAdapter.getViewAnimator() != null;
                    alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(50);
                    alphaInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(100);
                    alphaInAnimationAdapter.getViewAnimator().setAnimationDelayMillis(50);
                    gridView.setAdapter(alphaInAnimationAdapter);
                }
            });//主thread统一执行


            // On the first open the bind post leaves the dialog up; it closes 200 ms later here
            // and the flag is cleared, so later opens close it at bind time.
            if (app.isFirstOpenPhoto) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadDialog();
                        app.isFirstOpenPhoto = false;
                    }
                }, 200);
            }
        }
    };

    @Override
    public void initView() {
        setTitle("相机胶卷");
        setImageTitle(R.drawable.selectphoto_close);
        setLeftTextViewOnClick("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gv_photos);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
    }

    @Override
    public void initData() {
        // Selecting a bucket sets type to 1 so grid clicks read photo_dataList, and binds a plain
        // adapter without the fade animation.
        filesPopupWindow = new FilesPopupWindow(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setImageTitle(R.drawable.selectphoto_close);
                filesPopupWindow.destory();
                type = 1;

                // A copy of the bucket's image list gets the placeholder, so the bucket itself is left
                // unchanged and positions line up with the grid just as in the full list.
                photo_dataList = new ArrayList<>(contentList.get(position).imageList);
                ImageItem addImage = new ImageItem();
                addImage.setImagePath("addImage");
                photo_dataList.add(0, addImage);
                avatarGridViewAdapter = new AvatarGridViewAdapter(mActivity, photo_dataList);
                gridView.setAdapter(avatarGridViewAdapter);
                avatarGridViewAdapter.notifyDataSetChanged();

                setTitle(contentList.get(position).bucketName);

            }
        }, img_title);

        // Without permission nothing is loaded here; loading starts in onRequestPermissionsResult
        // if the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //如果没有授权，则请求授权
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    RequestCode.OPEN_APPPERMISSION);
        } else {
            //有授权，直接加载相册
            loadDialog.show();
            // helper must be set and initialised before runnable runs, since runnable calls
            // getImagesBucketList on it.
            helper = AlbumHelper.getHelper();
            helper.init(app);
            MyThreadPool.getInstance().execute(runnable);
        }
    }

    @Override
    public void initListener() {
        setTitleOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filesPopupWindow.show(layout_top);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the placeholder in both lists, so it opens the camera whichever
                // list is shown.
                if (position == 0) {

                    try {
                        //点击拍照添加图片
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size photo into this file, and result
                        // GET_IMAGE_CAMERA later crops UIHelper.tempImagePath.
                        Uri imguri = UIHelper.getSharedUri(mActivity, UIHelper.getTempBigImageFile());
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
                        mActivity.startActivityForResult(openCameraIntent,
                                RequestCode.GET_IMAGE_CAMERA);
                    } catch (Exception e) {
                        // A failure to start the camera, such as no app handling the capture
                        // intent, is only printed and the screen stays open.
                        e.printStackTrace();
                    }
                } else {
                    // type picks the list the grid is showing; both start with the placeholder, so
                    // the position maps straight to an image.
                    if (type == 0) {
                        imgPath = dataList.get(position).getImagePath();
                    } else {
                        imgPath = photo_dataList.get(position).getImagePath();
                    }

                    //裁剪图片
                    if (imgPath != null) {

                        getBitmap(imgPath);
                    } else {
                        UIHelper.showToastShort(mActivity, R.string.uploadAvatar_error);
                    }
                }
            }
        });
    }

    String imgPath = "";    // 选中图片路径
    AlphaInAnimationAdapter alphaInAnimationAdapter;

    /**
     * Sorts newest first: with lastModified 200 for file1 and 100 for file2 it returns -1, so
     * file1 comes ahead.
     */
    public class FileComparator implements Comparator<ImageItem> {        //按文件修改时间倒序排列
        @Override
        public int compare(ImageItem file1, ImageItem file2) {
            return file1.getFile().lastModified() < file2.getFile().lastModified() ? 1
                    : file1.getFile().lastModified() == file2.getFile().lastModified() ? 0 : -1;

        }


    }

    //使用冒泡排序
    public void sort(List<ImageItem> data) {
        // Fallback bubble sort, newest first: in the first pass [100, 300, 200] becomes [300, 100,
        // 200] and then [300, 200, 100], as each older item is swapped toward the end.
        for (int i = 0; i < data.size(); i++)
            for (int j = 0; j < data.size() - 1 - i; j++) {
                if (data.get(j).getFile().lastModified() < data.get(j + 1).getFile().lastModified()) {
                    ImageItem tmp = data.get(j);
                    data.set(j, data.get(j + 1));
                    data.set(j + 1, tmp);
                }
            }
    }

    /**
     * 获取Intent数据
     *
     * @param savedInstanceState
     */
    @Override
    public void initObject(Bundle savedInstanceState) {
        // May be null when the extra is absent; finish compares it by calling equals on the
        // constant, so a null value gets the closing animation.
        intoType = getIntent().getStringExtra("intoType");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_getavatar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished crop returns its file path to the caller in the "path" extra and closes this
        // screen. Camera result GET_IMAGE_CAMERA goes on to be cropped.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            setResult(RESULT_OK, new Intent().putExtra("path", resultUri.getPath()));
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UIHelper.showToastShort(app, "头像获取失败,请稍后重试!");
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.GET_IMAGE_CAMERA) {
            //拍照之后返回
            getBitmap(UIHelper.tempImagePath);
        }
    }

    @Override
    public void finish() {
        // While the bucket popup is showing, a finish request only closes the popup; a second
        // request then really closes the activity.
        if (filesPopupWindow != null && filesPopupWindow.isShow)
            filesPopupWindow.destory();
        else {
            super.finish();
            // Calls from SendNewProgressActivity keep the default transition; all others,
            // including a null intoType, slide out with activity_close_bottom.
            if (!"SendNewProgressActivity".equals(intoType))
                overridePendingTransition(0, R.anim.activity_close_bottom);
        }
    }

    /**
     * 授权请求之后的操作
     *  @param requestCode
     * @param permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // OPEN_APPPERMISSION matches the request made in initData.
        if (requestCode == RequestCode.OPEN_APPPERMISSION && grantResults.length > 0) {
            // 通过requestCode来识别是否同一个请求
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意读取存储
                helper = AlbumHelper.getHelper();
                helper.init(app);
                loadDialog.show();
                // 获取相册列表数据
                MyThreadPool.getInstance().execute(runnable);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(GetAvatarActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //用户勾选了不再询问，提示用户手动打开权限
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(GetAvatarActivity.this)
                            .setTitle("提示")
                            .setMessage("请打开读取手机存储空间权限!")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    try {
                                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(myAppSettings);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                mMaterialDialog.show();
            }
        }
    }


    /**
     * Loads no bitmap; it only starts the crop screen for the given file path.
     */
    private void getBitmap(String path) {
        configUCrop(path);
    }

    /**
     * Uses one fixed file in the external storage root, deleted and recreated for each crop so no
     * earlier result is left in it; if creation fails it is only logged and the Uri is still
     * returned.
     */
    private static Uri buildUri() {
        final File cacheFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                "pn_crop.jpg");

        if (cacheFolder.exists()) cacheFolder.delete();

        try {
            boolean result = cacheFolder.createNewFile();
            LogUtil.d("uri", "generateUri " + cacheFolder + " result: " + (result ? "succeeded" : "failed"));
        } catch (Exception e) {
            LogUtil.e("uri", "generateUri failed: " + cacheFolder, e);
        }

        return Uri.fromFile(cacheFolder);
    }

    /**
     * Crops to 1:1 at most 400 by 400 pixels, saved as JPEG at quality 90; start launches the crop
     * screen with UCrop.REQUEST_CROP, which onActivityResult handles.
     */
    private void configUCrop(String inputPath) {
        Uri mDestinationUri = buildUri();

        UCrop uCrop = UCrop.of(Uri.fromFile(new File(inputPath)), mDestinationUri);

        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(400, 400);

        // Of the three tabs passed to setAllowedGestures, only the first allows a gesture,
        // scaling; the other two allow none.
        UCrop.Options options = new UCrop.Options();
        // 设置图片格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // 允许的手势
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
        // 压缩图片质量;
        options.setCompressionQuality(90);

        // A round dimmed overlay is drawn over the square crop area while the grid and frame lines
        // are hidden; the crop itself still follows the 1:1 ratio.
        options.setCircleDimmedLayer(true);

        options.setShowCropGrid(false);

        options.setHideBottomControls(false);

        options.setShowCropFrame(false);
        //修改背景
        options.setToolbarColor(Color.WHITE);
        // A single space makes the toolbar title look empty.
        options.setToolbarTitle(" ");
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarWidgetColor(Color.BLACK);
        uCrop.withOptions(options);
        uCrop.start(this);
    }
}
