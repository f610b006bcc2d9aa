/*
 * Lets the user pick up to nine images from the device's albums or from the camera, and hands the
 * picks back to the calling activity. initData builds the folder popup and, once storage read
 * permission is held, runs a background Runnable that loads every bucket, merges and sorts their
 * images newest first, then posts back to the main thread to build the grid with a camera
 * placeholder at position 0. Selection lives in two parallel collections: pathList holds paths,
 * which drive the grid's check marks and the count on the "完成" button, and tempSelectBitmap holds
 * the items returned under the extra "list". A camera photo is compressed and saved on a new
 * thread, then inserted as selected at grid position 1.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.MyThreadPool;
import info.pelnono.master.utils.PictureCompress;
import info.pelnono.master.utils.uploadphoto.AlbumGridViewAdapter;
import info.pelnono.master.utils.uploadphoto.AlbumHelper;
import info.pelnono.master.utils.uploadphoto.ImageBucket;
import info.pelnono.master.utils.uploadphoto.ImageItem;
import info.pelnono.master.widget.FilesPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class GetPhotoActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this activity; filled by the loader runnable,
     * and its indexes match the rows bound into the folder popup by bingData.
     */
    public static List<ImageBucket> contentList;
    RelativeLayout layout_top;
    /** 九宫格控件 */
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted through it
     * run on the UI thread.
     */
    public Handler h = new Handler();
    /**
     * Grid data; once loaded, index 0 is the "addImage" placeholder, so a grid position equals a
     * dataList index.
     */
    private ArrayList<ImageItem> dataList;
    /**
     * Selected image paths; its size is the selection count checked against MAX_SELECTPHOTO.
     */
    private List<String> pathList = new ArrayList<String>();
    private AlbumHelper helper;
    /** 选择文件夹的popupWindow */
    FilesPopupWindow filesPopupWindow;
    /**
     * Comes from the caller's "list" extra and is handed back unchanged in type under the same
     * key.
     */
    public ArrayList<ImageItem> tempSelectBitmap; //已经选择中的图片
    /**
     * Names the caller; decides which activity class the result intent carries.
     */
    private String intoType;
    private final int MAX_SELECTPHOTO = 9;// 可选择的图片的最大数量
    /**
     * Kept as a field because the camera worker thread and the UI Runnables it posts both read it.
     */
    String savePath;
    MaterialDialog mMaterialDialog;
    AlphaInAnimationAdapter alphaInAnimationAdapter;
    /**
     * Orders images by file modification time, newest first.
     */
    public class FileComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem file1, ImageItem file2) {
            // Uses explicit branches instead of subtracting, since casting a long difference to
            // int can flip its sign; e.g. file1 at 2000 and file2 at 1000 gives -1, so file1 sorts
            // first.
            return file1.getFile().lastModified()<file2.getFile().lastModified()?1:file1.getFile().lastModified()==file2.getFile().lastModified()?0:-1;
        }
    }
    /**
     * Reads the caller's extras and wires the title bar buttons; gridView and layout_top are
     * looked up here for use by initData and initListener.
     */
    @Override
    public void initView() {
        setTitle("相机胶卷");
        setImageTitle(R.drawable.selectphoto_close);
        setLeftTextViewOnClick("取消",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELED with no data, so the caller's previous selection
                // is not replaced.
                GetPhotoActivity.this.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });
        setRightTextViewOnClick("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the folder popup is open, "完成" only closes it and does not finish.
                if (filesPopupWindow != null && filesPopupWindow.isShow) {
                    filesPopupWindow.destory();
                } else {
                    // setResult delivers this intent's extras to the caller; the class named in it
                    // only mirrors intoType.
                    Intent intent = null;
                    if ("SendCommunionActivity".equals(intoType))
                        intent = new Intent(GetPhotoActivity.this, SendCommunionActivity.class);
                    if ("ChatActivity".equals(intoType))
                        intent = new Intent(GetPhotoActivity.this, ChatActivity.class);
                    if ("CommunionDetailsActivity".equals(intoType))
                        intent = new Intent(GetPhotoActivity.this, CommunionDetailsActivity.class);
                    intent.putExtra("list", tempSelectBitmap);
                    setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }
        });
        // Enables the right button and colours it orange.
        setRightTextViewIsCanClick(true, R.color.text_orange);

        // May be null when the caller passes no "list" extra; the loader checks for that before
        // reading it.
        tempSelectBitmap = (ArrayList<ImageItem>) getIntent().getSerializableExtra("list");
        intoType = getIntent().getStringExtra("intoType");
        gridView = (GridView) mActivity.findViewById(R.id.gv_photos);
        layout_top= (RelativeLayout) findViewById(R.id.layout_top);
    }

    @Override
    public void initObject(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_getphoto;
    }

    @Override
    public void initData() {
        // The listener swaps the grid to the tapped bucket; positions line up with contentList
        // because bingData binds that same list.
        filesPopupWindow = new FilesPopupWindow(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int i, long l) {
                // Restores the closed-arrow title icon as the popup goes away.
                setImageTitle(R.drawable.selectphoto_close);
                filesPopupWindow.destory();
                // dataList becomes a copy of the bucket's imageList, so the placeholder inserted
                // below does not go into that list inside contentList.
                dataList = new ArrayList<ImageItem>(contentList
                        .get(i).imageList);
                // Re-adds the placeholder so position 0 opens the camera in every bucket.
                ImageItem addImage = new ImageItem();
                addImage.setImagePath("addImage");
                dataList.add(0, addImage);
                // Reuses the adapter instead of making a new one, so pathList and the check marks
                // carry over between buckets.
                gridImageAdapter.resetData(dataList);
                setTitle(contentList.get(i).bucketName);
            }
        }, img_title);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Albums load only after the grant. Code OPEN_APPPERMISSION must match the one checked
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},RequestCode.OPEN_APPPERMISSION);
        }else{
            // Same start sequence as after a permission grant: init the helper, show the loading
            // dialog, run the loader on the pool thread.
            helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
            loadDialog.show();
            MyThreadPool.getInstance().execute(
                    runnable);
        }
    }
    /**
     * Runs on a pool thread; it fills contentList, dataList and pathList, and touches views only
     * through h.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            contentList = helper.getImagesBucketList(true);
            // Merges the images of every bucket, so the first grid shows all albums together.
            dataList = new ArrayList<>();
            for (int i = 0; i < contentList.size(); i++)
                dataList.addAll(contentList.get(i).imageList);
            try {
               // Requests the legacy merge sort through the java.util.Arrays system property; if
               // sorting still throws, the catch falls back to the bubble sort in sort(), which
               // uses the same newest-first order.
               System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
                Collections.sort(dataList, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
                sort(dataList);
            }
            // Pre-marks the caller's earlier picks so they show as checked.
            if (tempSelectBitmap != null && tempSelectBitmap.size() > 0) {
                for (ImageItem im : tempSelectBitmap) {
                    pathList.add(im.getImagePath());
                }
            }
            // Adapter and view work is posted to the main thread.
            h.post(new Runnable() {
                @Override
                public void run() {
                    filesPopupWindow.bingData(contentList);
                    // On the first open the dialog is dismissed after a 200 ms delay further down;
                    // on later opens it is dismissed here.
                    if(!app.isFirstOpenPhoto) {
                        destoryLoadDialog();
                    }
                    // placeholder item at position 0 opens the camera
                    ImageItem addImage = new ImageItem();
                    addImage.setImagePath("addImage");
                    dataList.add(0, addImage);
                    // The adapter receives pathList to draw check marks; later changes are pushed
                    // with setSelectList.
                    gridImageAdapter = new AlbumGridViewAdapter(GetPhotoActivity.this, dataList, pathList, GetPhotoActivity.this);
                    // Wraps the adapter so items fade in; setAbsListView is called before
                    // getViewAnimator is read, and the animator gets a 50 ms start delay, a 100 ms
                    // fade per item and 50 ms between items.
                    alphaInAnimationAdapter = new AlphaInAnimationAdapter(gridImageAdapter);
                    alphaInAnimationAdapter.setAbsListView(gridView);
                    assert alphaInAnimationAdapter.getViewAnimator() != null;
                    alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(50);
                    alphaInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(100);
                    alphaInAnimationAdapter.getViewAnimator().setAnimationDelayMillis(50);
                    gridView.setAdapter(alphaInAnimationAdapter);
                    // Toggles the tapped image: a selected path is removed from both collections;
                    // an unselected one is added unless nine are already chosen, in which case a
                    // toast shows and nothing changes.
                    gridImageAdapter.setOnItemSelectListener(new AlbumGridViewAdapter.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(int position) {
                            if (CollectionUtils.isNonempty(dataList)) {
                                if (CollectionUtils.isNonempty(pathList)) {
                                    if (pathList.contains(dataList.get(position)
                                            .getImagePath())) {
                                        pathList.remove(dataList.get(
                                                position).getImagePath());
                                        // Matches by path rather than by object, and removes only
                                        // the first match.
                                        for (int i = 0; i < tempSelectBitmap
                                                .size(); i++) {
                                            if (tempSelectBitmap.get(i)
                                                    .getImagePath()
                                                    .equals(dataList.get(
                                                            position)
                                                            .getImagePath())) {
                                                tempSelectBitmap.remove(i);
                                                break;
                                            }
                                        }
                                        tempSelectBitmap.remove(dataList
                                                .get(position));
                                    } else {
                                        // E.g. with 9 paths selected, tapping a tenth image only
                                        // shows the toast.
                                        if (pathList.size() == MAX_SELECTPHOTO) {
                                            UIHelper.showToastShort(app,
                                                    "最多选择" + MAX_SELECTPHOTO + "张图片哦!");
                                            return;
                                        }
                                        tempSelectBitmap.add(dataList
                                                .get(position));
                                        pathList.add(dataList.get(position)
                                                .getImagePath());
                                    }
                                } else {
                                    // With nothing selected yet, a fresh pathList is created;
                                    // setSelectList below gives the adapter this new list.
                                    tempSelectBitmap.add(dataList.get(position));
                                    pathList = new ArrayList<String>();
                                    pathList.add(dataList.get(position)
                                            .getImagePath());
                                }
                                // Refreshes the button count and pushes the current pathList,
                                // which may be a new object, to the adapter.
                                updateSelecrNum();
                                gridImageAdapter.setSelectList(pathList);
                            }
                        }
                    });
                    // Clearing the flag makes later opens dismiss the dialog immediately in the
                    // branch above.
                    if(app.isFirstOpenPhoto) {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                destoryLoadDialog();
                                app.isFirstOpenPhoto=false;
                            }
                        }, 200);
                    }
                }
            });
        }
    };


    @Override
    public void initListener() {
        // A title tap shows the folder popup anchored below layout_top, creating it here only if
        // initData has not.
        setTitleOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filesPopupWindow == null) {
                    filesPopupWindow = new FilesPopupWindow(GetPhotoActivity.this,
                            new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View itemView, int position, long id) {
                                    filesPopupWindow.dismiss();
                                    dataList = (ArrayList<ImageItem>) contentList
                                            .get(position).imageList;
                                    ImageItem addImage = new ImageItem();
                                    addImage.setImagePath("addImage");
                                    dataList.add(0, addImage);
                                    gridImageAdapter.resetData(dataList);
                                    setTitle(contentList.get(position).bucketName);
                                }
                            }, img_title);
                    filesPopupWindow.show(layout_top);
                } else {
                    filesPopupWindow.show(layout_top);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the placeholder: it opens the camera unless nine images are
                // already selected.
                if (position == 0) {
                    if (pathList.size() == MAX_SELECTPHOTO) {
                        UIHelper.showToastShort(app, "最多选择" + MAX_SELECTPHOTO + "张图片哦!");
                    } else {
                        try {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // Any exception here, such as no activity handling the capture intent,
                            // is logged and the tap does nothing.
                            Uri imguri = UIHelper.getSharedUri(mActivity, UIHelper.getTempBigImageFile());
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
                            // Code GET_IMAGE_CAMERA must match the case in onActivityResult. The
                            // camera writes the full-size image to the temp file passed as
                            // EXTRA_OUTPUT.
                            mActivity.startActivityForResult(openCameraIntent, RequestCode.GET_IMAGE_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    List<String> path = new ArrayList<>();
                    for(ImageItem temp : dataList){
                        path.add("file://" + temp.getImagePath());
                    }
                    path.remove(0);
                    UIHelper.start2ShowImg2(GetPhotoActivity.this,path,null,position-1,view);
                }

            }
        });
    }
    /**
     * Bubble sort, newest first, reading each file's modification time on every comparison; each
     * pass moves the oldest remaining item to the end, e.g. times [1,3,2] become [3,1,2] then
     * [3,2,1].
     */
    public void sort(List<ImageItem> data) {
        for(int i=0;i<data.size();i++) {
            for(int j=0;j<data.size()-1-i;j++) {
                if(data.get(j).getFile().lastModified()<data.get(j+1).getFile().lastModified()) {
                    ImageItem f =data.get(j);
                    data.set(j, data.get(j+1));
                    data.set(j+1, f);
                }
            }
        }
    }
    /**
     * E.g. three selected shows "完成(3)"; none shows plain "完成".
     */
    private void updateSelecrNum(){
        if (pathList.size() > 0) {
            setRightTextView("完成(" + pathList.size() + ")");
        } else {
            setRightTextView("完成");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:  " + requestCode);
        // Only OK results are handled; a cancelled camera leaves the selection and grid untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCode.GET_IMAGE_CAMERA:
                    // A null save path skips the whole import, with no dialog and no list change.
                    savePath = FileUtils.getSaveImagePath(app);
                    if (savePath != null) {
                        loadDialog.show();
                        // Compression and saving run off the main thread; list changes are posted
                        // back to it.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Reads the full-size image the camera wrote to
                                    // UIHelper.tempImagePath and saves a compressed copy at
                                    // savePath.
                                    FileUtils.saveImage(PictureCompress.getimage2(UIHelper.tempImagePath),
                                            savePath);
                                    final ImageItem takePhoto = new ImageItem();
                                    takePhoto.setImagePath(savePath);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The photo is selected and inserted at index 1, just
                                            // after the placeholder, matching newest-first order;
                                            // the nine-image limit was already checked before the
                                            // camera opened.
                                            tempSelectBitmap.add(takePhoto);
                                            pathList.add(takePhoto.getImagePath());
                                            dataList.add(1, takePhoto);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UIHelper.showToastShort(app, "图片获取失败");
                                }
                                // Runs whether or not saving succeeded; it is queued after the
                                // Runnable above, so the refreshed grid already holds the new
                                // item.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        destoryLoadDialog();
                                        updateSelecrNum();
                                        gridImageAdapter.setSelectList(pathList);
                                        UIHelper.refreshPhoto(savePath);
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // While the folder popup is open, finishing only closes it; otherwise the activity closes
        // with the bottom exit animation and no enter animation.
        if (filesPopupWindow != null && filesPopupWindow.isShow) {
            filesPopupWindow.destory();
        } else {
            super.finish();
            overridePendingTransition(0, R.anim.activity_close_bottom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request can return empty results, so the length check precedes
        // reading index 0.
        if (requestCode == RequestCode.OPEN_APPPERMISSION && grantResults.length > 0) {
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                helper = AlbumHelper.getHelper();
                helper.init(getApplicationContext());
                loadDialog.show();
                MyThreadPool.getInstance().execute(
                        runnable);
            } else {
                // After a denial with no rationale to show, the system will not ask again, so the
                // dialog points the user to app settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Built once and reused on later denials.
                    if (mMaterialDialog == null) {
                        mMaterialDialog = new MaterialDialog(this)
                                .setTitle("提示")
                                .setMessage("请打开读取手机存储空间权限!")
                                .setPositiveButton(
                                        "确定",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mMaterialDialog.dismiss();
                                                try {
                                                    // Opens this app's details page in system settings,
                                                    // as a new task.
                                                    Intent myAppSettings = new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.parse("package:"
                                                                    + getPackageName()));
                                                    myAppSettings
                                                            .addCategory(Intent.CATEGORY_DEFAULT);
                                                    myAppSettings
                                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
    }
}
