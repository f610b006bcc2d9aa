package info.pelnono.master.ui.activity.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import info.pelnono.master.utils.DeviceUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of every screen. onCreate runs initObject, puts getLayout() under the title bar of
 * base_activity, then runs initView, initData and initListener. The title bar stays hidden until a
 * title helper is called. Screens with @Subscribe methods are registered on EventBus while alive.
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public AppContext app;
    public Activity mActivity;
    public IWXAPI api;
    public Dialog loadDialog;
    /**
     * Permissions asked before locating.
     */
    public String[] checkPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * When true (the default) the status bar is translucent and the title bar reaches beneath it;
     * set it in initObject.
     */
    public boolean isTranslucent = true;

    /**
     * The small image beside the title (setImageTitle) and the image of the right area.
     */
    public ImageView img_title, img_right;

    private View titleBar;
    private FrameLayout contentFrame;
    private TextView tv_back, tv_home, tv_left, tv_title, tv_right, tv_right2;
    private ImageView img_left, img_right2;
    private LinearLayout ll_right;
    private View rl_right2;

    public abstract void initObject(Bundle savedInstanceState);

    public abstract int getLayout();

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public void initRefreshView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
        mActivity = this;
        ActivitysManagement.getManagement().addActivity(this);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        initObject(savedInstanceState);
        if (isTranslucent) {
            DeviceUtil.setTranslucent(this);
        }
        // getLayout comes first: some screens request window features in it.
        int layout = getLayout();
        super.setContentView(R.layout.base_activity);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        getLayoutInflater().inflate(layout, contentFrame, true);
        bindTitleBar();
        loadDialog = new Dialog(this, R.style.ChangeNumDialog);
        loadDialog.setContentView(R.layout.base_load_dialog);
        loadDialog.setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // this screen has no @Subscribe method
            }
        }
    }

    private void bindTitleBar() {
        titleBar = findViewById(R.id.base_title_bar);
        tv_back = (TextView) findViewById(R.id.base_title_back);
        tv_home = (TextView) findViewById(R.id.base_title_home);
        img_left = (ImageView) findViewById(R.id.base_title_left_img);
        tv_left = (TextView) findViewById(R.id.base_title_left_text);
        tv_title = (TextView) findViewById(R.id.base_title_text);
        img_title = (ImageView) findViewById(R.id.base_title_img);
        rl_right2 = findViewById(R.id.base_title_right2);
        img_right2 = (ImageView) findViewById(R.id.base_title_right2_img);
        tv_right2 = (TextView) findViewById(R.id.base_title_right2_text);
        ll_right = (LinearLayout) findViewById(R.id.base_title_right);
        img_right = (ImageView) findViewById(R.id.base_title_right_img);
        tv_right = (TextView) findViewById(R.id.base_title_right_text);
        if (isTranslucent && DeviceUtil.PRE_CUPCAKE) {
            int statusHeight = DeviceUtil.getStatusHeight(this);
            titleBar.getLayoutParams().height += statusHeight;
            titleBar.setPadding(0, statusHeight, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadDialog();
        ActivitysManagement.getManagement().removeActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /*---------------- title bar ----------------*/

    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        showTitleBar();
        tv_title.setText(title);
    }

    public void setTitleOnClick(View.OnClickListener listener) {
        showTitleBar();
        tv_title.setOnClickListener(listener);
        img_title.setOnClickListener(listener);
    }

    /**
     * Shows res beside the title.
     */
    public void setImageTitle(int res) {
        showTitleBar();
        img_title.setImageResource(res);
        img_title.setVisibility(View.VISIBLE);
    }

    /**
     * Dark back button that finishes the screen.
     */
    public void setBack() {
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setBack(View.OnClickListener listener) {
        showTitleBar();
        tv_back.setTextColor(getResources().getColor(R.color.text_title));
        tv_title.setTextColor(getResources().getColor(R.color.text_title));
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(listener);
    }

    /**
     * White back button, for a bar over a picture (see setBackGround).
     */
    public void setBackWhite() {
        setBack();
        tv_back.setTextColor(Color.WHITE);
        tv_title.setTextColor(Color.WHITE);
    }

    /**
     * Dark button that returns to the main screen.
     */
    public void setBackHome() {
        showTitleBar();
        tv_home.setTextColor(getResources().getColor(R.color.text_title));
        tv_title.setTextColor(getResources().getColor(R.color.text_title));
        tv_home.setVisibility(View.VISIBLE);
        tv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    public void setBackWhiteHome() {
        setBackHome();
        tv_home.setTextColor(Color.WHITE);
    }

    /**
     * Lays the title bar, transparent, over the top of the screen's own layout, whose header then
     * shows through it (the screen fades that header in while scrolling).
     */
    public void setBackGround(Activity activity) {
        showTitleBar();
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        if (titleBar.getParent() != contentFrame) {
            int height = titleBar.getLayoutParams().height;
            ((ViewGroup) titleBar.getParent()).removeView(titleBar);
            contentFrame.addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setLeftTextViewOnClick(String text, View.OnClickListener listener) {
        showTitleBar();
        tv_left.setText(text);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setOnClickListener(listener);
    }

    public void setLeftViewColor(int colorRes) {
        tv_left.setTextColor(getResources().getColor(colorRes));
    }

    public void setLeftImgageView(int res, View.OnClickListener listener) {
        showTitleBar();
        img_left.setImageResource(res);
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(listener);
    }

    public void setRightTextView(String text) {
        showTitleBar();
        ll_right.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(text);
    }

    /**
     * The whole right area (text and image 1) takes the click; see getRightClickView.
     */
    public void setRightTextViewOnClick(String text, View.OnClickListener listener) {
        setRightTextView(text);
        ll_right.setOnClickListener(listener);
    }

    public void setRightTextViewColor(int colorRes) {
        tv_right.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Enables or disables the right click area and colours its text.
     */
    public void setRightTextViewIsCanClick(boolean canClick, int colorRes) {
        ll_right.setClickable(canClick);
        ll_right.setEnabled(canClick);
        setRightTextViewColor(colorRes);
    }

    public void setRightImageViewOnClick1(int res, View.OnClickListener listener) {
        showTitleBar();
        ll_right.setVisibility(View.VISIBLE);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(res);
        ll_right.setOnClickListener(listener);
    }

    /**
     * A second image left of the right area, with its own click and a count (setRight2TextView).
     */
    public void setRightImageViewOnClick2(int res, View.OnClickListener listener) {
        showTitleBar();
        rl_right2.setVisibility(View.VISIBLE);
        img_right2.setImageResource(res);
        rl_right2.setOnClickListener(listener);
    }

    public void setRight2TextView(String text) {
        tv_right2.setVisibility(View.VISIBLE);
        tv_right2.setText(text);
    }

    public ImageView getRightImageView() {
        return img_right;
    }

    public View getRightClickView() {
        return ll_right;
    }

    /**
     * How far the list has scrolled, in px, assuming rows of the first visible row's height.
     */
    public static int getScrollY(AbsListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return -first.getTop() + listView.getFirstVisiblePosition() * first.getHeight();
    }

    /*---------------- load dialog ----------------*/

    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Closes the dialog after a request; it can be shown again.
     */
    public void destoryLoadDialog() {
        dismissLoadDialog();
    }

    /*---------------- permissions ----------------*/

    /**
     * True when every requested permission was granted (an empty result is a cancelled request).
     */
    public boolean isOpenAllPermission(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the service of this class name is running.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether satellite or network location is switched on.
     */
    public boolean isOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system's location settings so the user can switch location on.
     */
    public void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the WeChat app is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if ("com.tencent.mm".equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
