/*
 * Static helpers for the app's shared UI actions: they show toasts, tell the media scanner about
 * files, build file URIs and product page URLs, and open screens with the extras each target
 * activity reads. Two reused toasts (a default bottom one and a custom centered one) are kept in
 * static fields, so each new message replaces the text on the same instance rather than stacking
 * toasts. The search-detail methods also update a recent-search history through CacheHelper before
 * they open the result screen. toAllUser maps a user-type string to the matching profile screen.
 * Static state here is meant for use on the UI thread.
 */
package info.pelnono.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import info.pelnono.master.ui.activity.AnalysisUrlActivity;
import info.pelnono.master.ui.activity.ChatActivity;
import info.pelnono.master.ui.activity.CommunionSearchActivity;
import info.pelnono.master.ui.activity.CommunionSearchDetailActivity;
import info.pelnono.master.ui.activity.DesignerHomeActivity;
import info.pelnono.master.ui.activity.InspectorActivity;
import info.pelnono.master.ui.activity.LiveSearchActivity;
import info.pelnono.master.ui.activity.LiveSearchDetailActivity;
import info.pelnono.master.ui.activity.ManagerHomePageActivity;
import info.pelnono.master.ui.activity.OwnerHomePageActivity;
import info.pelnono.master.ui.activity.ProjectLiveActivity;
import info.pelnono.master.ui.activity.ShowImgActivity;
import info.pelnono.master.ui.activity.ShowImgActivity2;
import info.pelnono.master.ui.activity.web.ProductDetailActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.activityoptions.ActivityCompatICS;
import info.pelnono.master.utils.activityoptions.ActivityOptionsCompatICS;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class UIHelper {

    /**
     * Default-position toast shared by showToastShort(Context, int) and showNoNetWorkToast, so a
     * network warning replaces whatever message that toast was showing.
     */
    private static Toast bottomtoast;
    /**
     * Centered toast with a custom layout; its text is set through the static chapterName view and
     * never through Toast.setText.
     */
    private static Toast centerToast;

    /**
     * 屏幕底部的Toast
     */
    public static void showToastShort(Context context, int message) {

        // Built from the application context, so the static reference does not keep the first
        // caller's activity alive.
        if (bottomtoast == null) {
            bottomtoast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            // Reuse updates the text and duration in place, so repeated calls refresh one toast
            // instead of queuing several.
            bottomtoast.setText(message);
            bottomtoast.setDuration(Toast.LENGTH_SHORT);
        }
        bottomtoast.show();

    }

    public static void showToastShort(Context context, String str) {
        // A single centered toast is reused. Its layout and the static chapterName view are
        // created only on the first call, using the application context of that call's context.
        // Later calls only replace the text.
        if (centerToast == null) {
            centerToast = new Toast(context.getApplicationContext());
            View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_base, null);
            chapterName = (TextView) layout.findViewById(R.id.chapterName);
            centerToast.setView(layout);
            chapterName.setText(str);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
            centerToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            chapterName.setText(str);
            centerToast.setDuration(Toast.LENGTH_SHORT);
        }
        centerToast.show();
    }

    public static void showNoNetWorkToast(Context context) {
            if (bottomtoast == null) {
                bottomtoast = Toast.makeText(context.getApplicationContext(), R.string.network_not_connected, Toast.LENGTH_SHORT);
            } else {
                bottomtoast.setText(R.string.network_not_connected);
                bottomtoast.setDuration(Toast.LENGTH_SHORT);
            }
            bottomtoast.show();
    }
    /**
     * Text view inside centerToast's layout; it is assigned only on the first centered-toast call
     * and reused on every later call.
     */
    static TextView chapterName;

    // 更新相册图片
    public static void refreshPhoto(String path) {
        // Sends the media scanner a file URI so the file at the given path shows up in the
        // gallery; the broadcast goes out from the application context, so no activity is needed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Absolute path of the last temp image returned by getTempBigImageFile; empty until that
     * method has been called once.
     */
    public static String tempImagePath="";
    static File file = null;
    //获取大图的temp文件
    public static File getTempBigImageFile() {
        file = null;
        // Every call returns the same path, temp.jpg in the app temp directory, so each capture
        // replaces the previous temp image.
        file = new File(FileUtils.getTempDirectoryPath(AppContext.getInstance()), "temp.jpg");
        tempImagePath = file.getAbsolutePath();
        LogUtil.i("path", tempImagePath);
        return file;
    }

    /**
     * The URI under which another app (the camera, the package installer) uses a file of this app:
     * from Android 7 one of the FileProvider (res/xml/file_paths.xml), as a file URI may no longer
     * leave the app; before it a file URI, the only kind older installers read.
     */
    public static Uri getSharedUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    public static void start2ShowImg(Activity activity,List<String> imgList, String img_url,int img_id,String type,View v){
        // With a null or empty list the viewer gets a one-item list holding img_url, so the image
        // position img_id has to be 0 in that case.
        if(!CollectionUtils.isNonempty(imgList)){
            imgList = new ArrayList<>();
            imgList.add(img_url);
        }
        Intent intent = new Intent(activity,ShowImgActivity.class);
        Bundle bundle = new Bundle();
        // The list goes into the bundle as Serializable, so a list passed in must be a
        // serializable implementation such as ArrayList.
        bundle.putSerializable("imglist", (Serializable) imgList);
        bundle.putInt("img_id", img_id);
        bundle.putString("type",type);
        intent.putExtras(bundle);
        // "web" opens the viewer with the default transition; "native" scales it up from the
        // tapped view's bounds, which needs a non-null, measured v. Any other type starts nothing.
        if("web".equals(type)){
            activity.startActivity(intent);
        }else if("native".equals(type)){
            ActivityOptionsCompatICS optionsCompat = ActivityOptionsCompatICS.makeScaleUpAnimation(activity, v, 0, 0,
                    v.getMeasuredWidth(), v.getMeasuredHeight());
            ActivityCompatICS.startActivity(activity, intent, optionsCompat.toBundle());
        }
    }

    /**
     * Reused buffer for getLocationOnScreen; it is only valid during a single call to
     * start2ShowImg2.
     */
    static int[] location =new int[2];

    public static void start2ShowImg2(Activity activity, List<String> imgList, String img_url, int img_id, View v) {
        if (!CollectionUtils.isNonempty(imgList)) {
            imgList = new ArrayList<>();
            imgList.add(img_url);
        }
        Intent intent = new Intent(activity, ShowImgActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imglist", (Serializable) imgList);
        bundle.putInt("img_id", img_id);
        // x and y are added only when a view is given, so the viewer has to handle them being
        // absent.
        if (v != null) {
            v.getLocationOnScreen(location);
            // 算出图片点击中心点
            bundle.putInt("x", location[0] + v.getMeasuredWidth() / 2);
            // The status bar height is subtracted to move the screen y into the window content
            // area. Example: view at (100, 400), 200×100, status bar 50 gives x = 100+100 = 200, y
            // = 400+50−50 = 400.
            bundle.putInt("y", location[1] + v.getMeasuredHeight() / 2 - DeviceUtil.getStatusHeight(activity));
        }
        intent.putExtras(bundle);
            activity.startActivity(intent);
    }

    /**
     * H5中预约方法
     */
    public static void start2YuYue(Activity mActivity,long templateProjectId,String templateProjectName,String fromType,String fromRefer,String fromTitle) {
        Intent intent =  new Intent(mActivity,ProductDetailActivity.class
    );
        intent.putExtra("templateProjectId",templateProjectId);
        intent.putExtra("templateProjectName",templateProjectName);
        // The three source extras are left out when empty, so the detail screen sees them as
        // missing rather than as empty strings.
        if(!TextUtils.isEmpty(fromType)){
            intent.putExtra("fromType",fromType);
        }
        if(!TextUtils.isEmpty(fromRefer)){
            intent.putExtra("fromRefer",fromRefer);
        }
        if(!TextUtils.isEmpty(fromTitle)){
            intent.putExtra("fromTitle",fromTitle);
        }
        mActivity.startActivity(intent);
    }

    /**
     * 获取H5产品详情页连接
     * @return
     */
    public static String getProductDetailUrl(int productId){
        // Example: productId 42 gives AppConfig.URL_H5 + "/#/index/jcProduct/42/detail", a hash
        // route into the H5 app.
        return AppConfig.URL_H5+"/#/index/jcProduct/"+productId+"/detail";
    }

    /**
     * 跳转到主页
     */
    public static void toAllUser(Activity activity, String customerId, String userType) {
        LogUtil.v("type", userType);
        // A null or empty id opens nothing, and so does any userType not listed below.
        if (customerId == null || "".equals(customerId)) return;
        if ("CUSTOMER".equals(userType)) {
            //过滤LiveDetailActivity 和ProjectHomePageActivity 的点击事件
            if (!activity.getClass().getSimpleName().equals("LiveDetailActivity") && !activity.getClass().getSimpleName().equals("ProjectHomePageActivity")) {
                Intent intent = new Intent(activity, OwnerHomePageActivity.class);
                intent.putExtra("uuid", customerId);
                activity.startActivity(intent);
            }
        } else if ("MANAGER".equals(userType)
                || "DECORATOR".equals(userType)) {
            // 管家界面
            Intent intent = new Intent(activity, ManagerHomePageActivity.class);
            intent.putExtra("uuid", customerId);
            activity.startActivity(intent);
        } else if ("INSPECTOR".equals(userType)) {
            // 质检
            Intent intent = new Intent(activity, InspectorActivity.class);
            intent.putExtra("uuid", customerId);
            intent.putExtra("type", "INSPECTOR");
            activity.startActivity(intent);
        } else if ("HOME_USER".equals(userType) || "HOME_USER_OTHER".equals(userType)) {
            // 家居用户详情
            Intent intent = new Intent(activity, OwnerHomePageActivity.class);
            intent.putExtra("uuid", customerId);
            activity.startActivity(intent);
        } else if ("ASSISTANT".equals(userType)) {
            // 助理
            Intent intent = new Intent(activity, InspectorActivity.class);
            intent.putExtra("uuid", customerId);
            intent.putExtra("type", "ASSISTANT");
            activity.startActivity(intent);
        }else if ("OPERATOR".equals(userType)) {
            // 客服
            Intent intent = new Intent(activity, InspectorActivity.class);
            intent.putExtra("uuid", customerId);
            intent.putExtra("type", "OPERATOR");
            activity.startActivity(intent);
        }else if ("DESIGNER".equals(userType)) {
            Intent intent = new Intent(activity, DesignerHomeActivity.class);
            intent.putExtra("uuid", customerId);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true for any value other than DESIGNER or DECORATOR, including null and unknown
     * types.
     */
    public static boolean IsUser(String userType){
        boolean isUser = false;
        if(!"DESIGNER".equals(userType) && !"DECORATOR".equals(userType)){
            isUser = true;
        }
        return isUser;
    }

    /**
     * 跳转到聊天
     */
    public static void toChat(Activity activity, String customerId,String managerAvatar,String managerName) {
        Intent mainChat = new Intent(activity, ChatActivity.class);
        mainChat.putExtra("id", customerId);
        // Avatar and name are added only when non-empty; the chat screen always gets the "id"
        // extra, even when it is null.
        if(!TextUtils.isEmpty(managerAvatar)){
            mainChat.putExtra("managerAvatar", managerAvatar);
        }
        if(!TextUtils.isEmpty(managerName)){
            mainChat.putExtra("managerName", managerName);
        }
        activity.startActivity(mainChat);
    }

    /**
     * 跳转到搜索界面
     *
     * @param activity
     */
    public static void toLiveSearch(Activity activity) {
        activity.startActivity(new Intent(activity,
                LiveSearchActivity.class));
        // overridePendingTransition has to follow startActivity directly for the fade-in to apply
        // to this launch.
        activity.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep);
    }

    /**
     * 跳转到搜索界面
     *
     * @param activity
     */
    public static void toLiveSearchForResult(Activity activity, String searchKeyWord, int requestCode) {
        // The keyword is passed as "searchContent", and the search screen's result comes back to
        // the caller's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity,
                LiveSearchActivity.class).putExtra(
                "searchContent", searchKeyWord), requestCode);
        activity.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep);
    }

    /**
     * 跳转到搜索结果界面
     *
     * @param activity
     */
    public static void toLiveSearchDetail(Activity activity, final String searchContent) {
        // The history is updated only when the search comes from ProjectLiveActivity. The result
        // screen opens in every case, whether or not the cache has been read yet.
        if (activity.getClass() == ProjectLiveActivity.class) {
            CacheHelper<List<String>> cacheHelper = new CacheHelper<List<String>>();
            cacheHelper.openObject("SEARCH_CACHENAME", new CacheHelper.CacheListener<List<String>>() {
                @Override
                public void onRead(List<String> searchList) {
                    // The list is most recent first and holds no duplicates: an existing entry is
                    // moved to the front, and an overflow drops the oldest. Example: with 10
                    // stored terms and a new one, the size reaches 11 and index 10 is removed. A
                    // repeated term is removed first, so the size stays the same and nothing is
                    // trimmed.
                    if (searchList == null)
                        searchList = new ArrayList<>();
                    if (searchList.contains(searchContent)) {
                        // remove(Object) drops the matching entry by equals, not by index.
                        searchList.remove(searchContent);
                    }
                    searchList.add(0, searchContent);
                    if (searchList.size() > 10) {
                        searchList.remove(10);
                    }
                    new CacheHelper<>().saveObject("SEARCH_CACHENAME", searchList);
                }
            });
        }
        activity.startActivity(new Intent(activity, LiveSearchDetailActivity.class).putExtra("searchContent", searchContent));
    }

    /**
     * 跳入小区搜索
     *
     * @param activity
     * @param searchKeyWord
     * @param requestCode
     */
    public static void toCommunionSearchForResult(Activity activity, String searchKeyWord, int requestCode) {
        activity.startActivityForResult(new Intent(activity,
                CommunionSearchActivity.class).putExtra(
                "searchContent", searchKeyWord), requestCode);
        activity.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep);
    }

    /**
     * 跳转到小区搜索结果界面
     *
     * @param activity
     * @param searchContent
     */
    public static void toCommunionSearchDetail(Activity activity, final String searchContent) {
        // The condition here is the reverse of the live search: history is written from every
        // activity except CommunionSearchActivity itself.
        if (activity.getClass() != CommunionSearchActivity.class) {
            CacheHelper<List<String>> cacheHelper = new CacheHelper<>();
            cacheHelper.openObject("SEARCH_COMMUNION_CACHENAME", new CacheHelper.CacheListener<List<String>>() {
                @Override
                public void onRead(List<String> searchList) {
                    if (searchList == null)
                        searchList = new ArrayList<>();
                    if (searchList.contains(searchContent)) {
                        searchList.remove(searchContent);
                    }
                    searchList.add(0, searchContent);
                    // The community history keeps at most 5 terms, with the same move-to-front and
                    // trim rule as the live search history, which keeps 10.
                    if (searchList.size() > 5) {
                        searchList.remove(5);
                    }
                    new CacheHelper<>().saveObject("SEARCH_COMMUNION_CACHENAME", searchList);
                }
            });
        }
        activity.startActivity(new Intent(activity, CommunionSearchDetailActivity.class).putExtra("searchContent", searchContent));
    }

    /**
     * 启动WebviewActivity，只传url、title
     *
     * @param mActivity
     * @param url
     * @param title
     * @param isOpenFromBottom
     */
    public static void toWebview(Activity mActivity, String url, String title, boolean isOpenFromBottom) {
        // This overload leaves out id, isSubject and isOpenComment, so AnalysisUrlActivity falls
        // back to its own defaults for them.
        Intent intentWeb = new Intent(mActivity, AnalysisUrlActivity.class);
        intentWeb.putExtra("url", url);
        intentWeb.putExtra("title", title);
        intentWeb.putExtra("isOpenFromBottom", isOpenFromBottom);
        mActivity.startActivity(intentWeb);
    }

    /**
     * 启动WebviewActivity，附带专题id及评论设置
     *
     * @param mActivity
     * @param url
     * @param title
     * @param id
     * @param isSubject
     * @param isOpenComment
     * @param isOpenFromBottom
     */
    public static void toWebview(Activity mActivity, String url, String title, long id, boolean isSubject, boolean isOpenComment, boolean isOpenFromBottom) {
        Intent intentWeb = new Intent(mActivity, AnalysisUrlActivity.class);
        intentWeb.putExtra("url", url);
        intentWeb.putExtra("title", title);
        // The id is put as a long, so the receiver has to read it with getLongExtra; reading it as
        // an int would not find it.
        intentWeb.putExtra("id", id);
        intentWeb.putExtra("isSubject", isSubject);
        intentWeb.putExtra("isOpenComment", isOpenComment);
        intentWeb.putExtra("isOpenFromBottom", isOpenFromBottom);
        mActivity.startActivity(intentWeb);
    }

}
