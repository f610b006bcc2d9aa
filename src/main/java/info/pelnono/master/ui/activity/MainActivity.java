/*
 * Holds the four bottom tabs in one container. Each tab's fragment is added the first time it is
 * shown and afterwards only shown or hidden. The chosen region lives in public static fields, set
 * from the "region" extra or restored from SPUtils, and saved back whenever it changes. Region
 * events from EventBus update it and reload the home and mall fragments. Other events show the
 * update prompt once, or open a chat from a tapped chat notification, which can also arrive as an
 * intent extra.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import info.pelnono.master.R;
import info.pelnono.master.bean.NotificationClick;
import info.pelnono.master.bean.RegionBean;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.fragment.CommunionFragment;
import info.pelnono.master.ui.fragment.ModelHousesFragment;
import info.pelnono.master.ui.fragment.MyCenterFragment;
import info.pelnono.master.ui.fragment.ShoppingMallFragment;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UpdateManager;
import info.pelnono.master.utils.UserUtil;

/**
 * 主页面：首页、社区、商城、我的 四个标签
 */
public class MainActivity extends BaseActivity {

    /**
     * 推送进入时 "yes"，首页据此打开消息页
     */
    public static String push;
    /**
     * Like push, taken from the launching intent; being static, it is overwritten each time
     * initObject runs.
     */
    public static String type;
    /**
     * Shared with any code that reads MainActivity directly; 0 when nothing has been saved yet.
     */
    public static int regionId;
    public static String regionName;

    ModelHousesFragment modelHousesFragment;
    CommunionFragment communionFragment;
    ShoppingMallFragment shoppingMallFragment;
    MyCenterFragment myCenterFragment;
    Fragment[] fragments;
    TextView[] tabs;
    ImageView img_center_dot;
    /**
     * Starts at -1 so the first showTab call, for tab 0, is never skipped.
     */
    int current = -1;
    /**
     * Limits the update prompt to one per MainActivity instance.
     */
    boolean updateChecked = false;

    @Override
    public void initObject(Bundle savedInstanceState) {
        push = getIntent().getStringExtra("push");
        type = getIntent().getStringExtra("type");
        RegionsBean region = (RegionsBean) getIntent().getSerializableExtra("region");
        if (region != null) {
            setRegion(region.getId(), region.getName());
        } else {
            // Without a "region" extra the last saved region is restored, with defaults 0 and ""
            // on first run.
            regionId = (Integer) SPUtils.get(app, "regionId", 0);
            regionName = (String) SPUtils.get(app, "regionName", "");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_communion),
                (TextView) findViewById(R.id.tab_shopping), (TextView) findViewById(R.id.tab_center)};
        img_center_dot = (ImageView) findViewById(R.id.img_center_dot);
    }

    @Override
    public void initData() {
        // The fragments must exist before showTab and newCenter run, since both read them.
        modelHousesFragment = new ModelHousesFragment();
        communionFragment = new CommunionFragment();
        shoppingMallFragment = new ShoppingMallFragment();
        myCenterFragment = new MyCenterFragment();
        fragments = new Fragment[]{modelHousesFragment, communionFragment, shoppingMallFragment, myCenterFragment};
        showTab(0);
        newCenter();
        NotificationClick notificationClick = (NotificationClick) getIntent().getSerializableExtra("notificationClick");
        // A notification tap passed in the intent gets the same handling as one posted on
        // EventBus.
        if (notificationClick != null) {
            onUserEvent(notificationClick);
        }
    }

    @Override
    public void initListener() {
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    public void showTab(int index) {
        if (index == current) {
            return;
        }
        // Example: going from tab 0 to tab 2 adds the mall fragment if new and shows it, and hides
        // home; the other two tabs are untouched because they were never added, and only tab 2's
        // text turns orange.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.main_content, fragments[i]);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.orange : R.color.text_dark));
        }
        // Runs the transaction at once, and does not throw if the state was already saved.
        transaction.commitNowAllowingStateLoss();
        current = index;
    }

    /**
     * 新消息：刷新"我的"上的红点
     */
    public void newCenter() {
        // The dot shows when either flag in the "Message" preferences is set.
        boolean hasNew = getSharedPreferences("Message", MODE_PRIVATE).getBoolean("hasNotify", false)
                || getSharedPreferences("Message", MODE_PRIVATE).getBoolean("hasTALK", false);
        img_center_dot.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        // num is called only once the fragment has a view, which it lacks before its first
        // showing.
        if (myCenterFragment.isAdded() && myCenterFragment.getView() != null) {
            myCenterFragment.num();
        }
    }

    private void setRegion(int id, String name) {
        regionId = id;
        regionName = name;
        // Saved so that a later start without a "region" extra restores it.
        SPUtils.put(app, "regionId", id);
        SPUtils.put(app, "regionName", name);
    }

    private void reloadRegion() {
        // Fragments not yet added are skipped.
        if (modelHousesFragment.isAdded()) {
            modelHousesFragment.asynLoadData();
        }
        if (shoppingMallFragment.isAdded()) {
            shoppingMallFragment.asynLoadData();
        }
    }

    /**
     * 未登录时在城市页选的城市（登录用户的城市经 /account 保存后以 RegionBean 到达，
     * 登录时的 RegionsBean 是地址页选的城市）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(RegionsBean region) {
        if (UserUtil.isLogin(app)) {
            return;
        }
        setRegion(region.getId(), region.getName());
        reloadRegion();
    }

    /**
     * 登录用户在城市页选的城市（已由 /account 保存）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(RegionBean region) {
        setRegion(region.getRegid(), region.getRegname());
        reloadRegion();
    }

    /**
     * 启动页查到的版本信息：有新版本时提示一次
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UpdateInfo updateInfo) {
        if (!updateChecked) {
            // The flag is set before checking, so later UpdateInfo events are ignored whatever
            // checkUpdate does.
            updateChecked = true;
            UpdateManager.checkUpdate(this, updateInfo);
        }
    }

    /**
     * 点击聊天推送：打开与对方的聊天
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(NotificationClick notificationClick) {
        // Other notification types are ignored here.
        if (notificationClick.getNotificationType() == NotificationClick.NotificationType.TALK) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("id", notificationClick.getManagerId());
            startActivity(intent);
        }
    }
}
