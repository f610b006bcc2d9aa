/*
 * Uploads images to Qiniu storage from a Bitmap's bytes, from a single file path or from a list of
 * ImageItems, and also uploads chat images held in a Talk. Each begin method records its mode in
 * type, shows the activity's loadDialog with a dismiss listener that raises the cancel flag, and
 * requests a token. doSuccess stores the token in AppConfig.token and dispatches on type to the
 * matching upload method. Results come back through the abstract and overridable info callbacks.
 * Every upload polls isCancelled through its UpCancellationSignal. The fields data, index, type
 * and isCancelled are shared across these steps and describe the single upload in progress.
 */
package info.pelnono.master.utils;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import info.pelnono.master.AppConfig;
import info.pelnono.master.AppContext;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.chat.Talk;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述：七牛上传图片，需要token
 */
public abstract class UploadImgUtil implements NetInterface {
    private UploadManager uploadManager;
    /**
     * Set by cancleUpload and cleared by each begin method; the uploader reads it through
     * UpCancellationSignal, so dismissing the loading dialog cancels the transfer.
     */
    private boolean isCancelled = false;
    /**
     * Bytes to send. They are filled by beginUpload(Bitmap) or by the compression threads, written
     * off the UI thread and read on it when the upload starts.
     */
    private byte[] data;

    BaseActivity mActivity;
    AppContext app;

    private String avatorPath;

    ArrayList<ImageItem> tempSelectBitmap;
    /**
     * Position of the next list item. It advances after each success or skip and is reset to 0
     * when the list is finished or a new upload begins.
     */
    int index = 0;

    private static int UPLOAD_SINGLE = 0;
    private static int UPLOAD_LIST = 1;
    private static int UPLOAD_AVATOR = 2;

    /**
     * -1 until a begin method runs; for an unknown type, doSuccess uploads nothing.
     */
    private int type = -1;
    /**
     * Width and height pair filled by PictureCompress.getImageSize and copied into the current
     * ImageItem.
     */
    int[] size = new int[2];

    /**
     * 构造
     */
    public UploadImgUtil(BaseActivity activity) {
        uploadManager = new UploadManager();
        this.mActivity = activity;
        app = AppContext.getInstance();
    }

    /**
     * 图片上传返回
     */
    public abstract void infoIsOK(String key);

    /**
     * 图片上传返回
     */
    public abstract void infoIsFailed();

    /**
     * 图片上传返回
     */
    public abstract void infoSucceed(ArrayList<ImageItem> tempSelectBitmap);

    /**
     * 图文信息图片上传返回
     */
    public void infoIsOK(Talk talk) {

    }

    /**
     * 图文信息图片上传返回
     */
    public void infoIsFailed(Talk talk) {

    }

    public void getTokenError() {

    }

    @Override
    public void doSuccess(int what, String result) {
        // 1010 is the request code that getToken uses, so only token responses are handled here.
        if (what == 1010) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                if (jsonObject != null) {
                    String token = jsonObject.getString("token");
                    // Stored globally; upload(Talk) reads this value without requesting its own
                    // token.
                    AppConfig.token = token;
                    LogUtil.i("upload", "token获取成功");
                    // Dispatches on the mode set by the begin method that requested this token.
                    if (type == UPLOAD_SINGLE) {
                        upload(data);
                    } else if (type == UPLOAD_LIST) {
                        upload(tempSelectBitmap);
                    } else if (type == UPLOAD_AVATOR) {
                        uploadAvatar(avatorPath);
                    }
                } else {
                    // A response that does not parse to an object ends the attempt the same way as
                    // a thrown exception below: the dialog is closed and getTokenError fires.
                    mActivity.destoryLoadDialog();
                    getTokenError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mActivity.destoryLoadDialog();
                getTokenError();
            }
        }
    }

    @Override
    public void doError(int what, int errorType, String error) {
        // Any request failure ends the attempt, but the network toast appears only for the token
        // request.
        mActivity.destoryLoadDialog();
        getTokenError();
        if (what == 1010) {
            UIHelper.showToastShort(app, "网络异常~");
        }
    }

    @Override
    public void do406Code(int what, String toastMsg) {

    }

    /**
     * 取消上传
     */
    public void cancleUpload() {
        // Only raises the flag; the transfer stops when the uploader next checks the signal, and
        // no info callback is called from here.
        LogUtil.i("upload", "取消上传");
        isCancelled = true;
    }

    /**
     * 上传图片
     */
    public void upload(ArrayList<ImageItem> tempSelectBitmap) {
        // Recursion base case: every item has been handled. Example: with 3 items and the second
        // already uploaded, index 0 uploads, 1 is skipped, 2 uploads, then 3 == 3 ends here and
        // resets index.
        if (index == tempSelectBitmap.size()) {
            LogUtil.i("upload", "上传结束");
            index = 0;
            infoSucceed(tempSelectBitmap);
            return;
        }
        // Items uploaded in an earlier attempt are skipped, so retrying after a failure sends only
        // the rest.
        if (tempSelectBitmap.get(index).isUpload) {
            LogUtil.i("upload", "已上传过");
            index++;
            upload(tempSelectBitmap);
            return;
        }
        LogUtil.i("upload", "正在上传");
        // Paths containing "pelnono", or files of at most 500 as measured by FileSizeUtil mode 2,
        // are sent as-is by path. Everything else is compressed first.
        if (tempSelectBitmap.get(index).getImagePath().contains("pelnono") || FileSizeUtil.getFileOrFilesSize(tempSelectBitmap.get(index).getImagePath(), 2) <= 500) {
            // Dimensions are read from the file itself because it is sent unchanged.
            size = PictureCompress.getImageSize(tempSelectBitmap.get(index).getImagePath());
            tempSelectBitmap.get(index).setImageWidth(size[0]);
            tempSelectBitmap.get(index).setImageHeight(size[1]);
            // The key is null, and the key returned in the response is saved on the item. The
            // options pass no extra params, no mime type, no CRC check and no progress handler,
            // only the cancellation signal.
            uploadManager.put(tempSelectBitmap.get(index).getImagePath(), null, AppConfig.token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            if (info.isOK()) {
                                LogUtil.i("upload", "上传成功");
                                // On success the item is marked uploaded and the next index starts
                                // from inside this callback; on failure index stays on this item
                                // and infoIsFailed ends the chain.
                                ImageItem imageItem = tempSelectBitmap.get(index);
                                imageItem.setKey(res.optString("key"));
                                imageItem.setIsUpload(true);
                                tempSelectBitmap.set(index, imageItem);
                                index++;
                                upload(tempSelectBitmap);
                            } else {
                                LogUtil.i("upload", "上传失败");
                                infoIsFailed();
                            }
                        }
                    }, new UploadOptions(null, null, false,
                    null, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        } else {
            // Compression runs on a worker thread; the upload itself is then started on the UI
            // thread through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The compressed bytes are sent instead of the file, so the dimensions are
                        // measured from those bytes.
                        data = PictureCompress.getimage2(tempSelectBitmap.get(index).getImagePath());
                        size = PictureCompress.getImageSize(data);
                        tempSelectBitmap.get(index).setImageWidth(size[0]);
                        tempSelectBitmap.get(index).setImageHeight(size[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A compression failure is reported on the UI thread and stops the chain,
                        // with index left on this item.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoIsFailed();
                            }
                        });
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadManager.put(data, null, AppConfig.token,
                                    new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                                            if (info.isOK()) {
                                                LogUtil.i("upload", "上传成功");
                                                ImageItem imageItem = tempSelectBitmap.get(index);
                                                imageItem.setKey(res.optString("key"));
                                                imageItem.setIsUpload(true);
                                                tempSelectBitmap.set(index, imageItem);
                                                index++;
                                                upload(tempSelectBitmap);
                                            } else {
                                                LogUtil.i("upload", "上传失败");
                                                infoIsFailed();
                                            }
                                        }
                                    }, new UploadOptions(null, null, false,
                                    null, new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {
                                    return isCancelled;
                                }
                            }));
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 上传图片
     */
    public void upload(byte[] data) {
        LogUtil.i("upload", "正在上传");
        // Single-bytes mode: the key from the response goes to infoIsOK(String).
        uploadManager.put(data, null, AppConfig.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            LogUtil.i("upload", "上传成功");
                            infoIsOK(res.optString("key"));
                        } else {
                            LogUtil.i("upload", "上传失败");
                            infoIsFailed();
                        }
                    }
                }, new UploadOptions(null, null, false,
                null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        }));
    }

    /**
     * 开始上传,第一步将bitmap转为字节数组
     */
    public void beginUpload(final Bitmap bitmap) {
        this.type = UPLOAD_SINGLE;
        try {
            // The bytes wait in data until the token arrives and doSuccess calls upload(byte[]).
            data = PictureCompress.Bitmap2Bytes(bitmap);
            PictureUtils.releaseBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            infoIsFailed();
        }
        isCancelled = false;
        index = 0;
        // Any dismissal of the loading dialog raises the cancel flag for the running upload.
        mActivity.loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancleUpload();
            }
        });
        mActivity.loadDialog.show();
        getToken(this);
    }

    /**
     * 开始上传单张图片
     */
    public void beginUploadAvatar(String avatorPath) {
        this.type = UPLOAD_AVATOR;
        isCancelled = false;
        // The path is kept until the token arrives; the file is then sent by path without
        // compression.
        this.avatorPath = avatorPath;
        index = 0;
        mActivity.loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancleUpload();
            }
        });
        mActivity.loadDialog.show();
        getToken(this);
    }

    /**
     * 上传单张图片
     */
    public void uploadAvatar(String avatorPath) {
        LogUtil.i("upload", "正在上传");
        uploadManager.put(avatorPath, null, AppConfig.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            LogUtil.i("upload", "上传成功");
                            infoIsOK(res.optString("key"));
                        } else {
                            LogUtil.i("upload", "上传失败");
                            infoIsFailed();
                        }
                    }
                }, new UploadOptions(null, null, false,
                null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        }));
    }

    /**
     * 上传聊天信息中的图片,第一步先在子线程压缩本地图片
     */
    public void upload(final Talk talk) {
        LogUtil.i("upload", "正在上传");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Talk content holds a file URI; stripping the scheme prefix leaves a
                    // local path for compression.
                    data = PictureCompress.getimage2(talk.getContent().replace("file://", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            infoIsFailed(talk);
                        }
                    });
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses whatever AppConfig.token currently holds, because this path never
                        // calls getToken.
                        uploadManager.put(data, null, AppConfig.token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                                        if (info.isOK()) {
                                            LogUtil.i("upload", "上传成功");
                                            talk.setKey(res.optString("key"));
                                            infoIsOK(talk);
                                        } else {
                                            LogUtil.i("upload", "上传失败");
                                            infoIsFailed(talk);
                                        }
                                    }
                                }, new UploadOptions(null, null, false,
                                null, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return isCancelled;
                            }
                        }));
                    }
                });
            }
        }).start();
    }

    /**
     * 开始上传图片
     */
    public void beginUpload(ArrayList<ImageItem> tempSelectBitmap) {
        type = UPLOAD_LIST;
        isCancelled = false;
        index = 0;
        mActivity.loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancleUpload();
            }
        });
        this.tempSelectBitmap = tempSelectBitmap;
        // A token and the dialog are needed only when something is left to send. Example: an empty
        // list, or a list whose items all have isUpload set, reports success at once.
        if (CollectionUtils.isNonempty(tempSelectBitmap)) {
            boolean hasUpdate = false;
            for (ImageItem imageItem : tempSelectBitmap) {
                if (!imageItem.isUpload) {
                    hasUpdate = true;
                }
            }
            if (hasUpdate) {
                mActivity.loadDialog.show();
                LogUtil.i("upload", "开始获取token");
                getToken(this);
            } else {
                infoSucceed(tempSelectBitmap);
            }
        } else {
            infoSucceed(tempSelectBitmap);
        }
    }

    /**
     * 请求服务器获取上传的token
     */
    public void getToken(NetInterface netInterface) {
        // Responses go to the given NetInterface; passing this routes them to doSuccess and
        // doError above with request code 1010.
        NetHelper netHelper = new NetHelper(AppContext.getInstance(), netInterface);
        netHelper.getRequest("/qiniu/upToken", 1010);
    }


}
