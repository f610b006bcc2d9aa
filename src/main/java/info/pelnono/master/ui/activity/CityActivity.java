/*
 * Lets the user pick a city from a list with sticky headers and a letter side bar, and keeps the
 * list's first row as the device's current location. The list is read first from a cache under the
 * key "city". It is then refreshed by the /region/city request (id 1060), whose reply is laid out
 * as location row, hot cities, then all regions by initial, and is cached again. Location starts
 * once permissions are granted, and a fix is turned into a region by request 1105. A timeout, a
 * failed fix or a failed request writes "定位失败" into row 0. Tapping a city saves it to the account
 * (1061), posts it on EventBus, or starts MainActivity, depending on the welcome and type extras.
 */
package info.pelnono.master.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CityListAdapter;
import info.pelnono.master.bean.AllCityBean;
import info.pelnono.master.bean.AllRegionsBean;
import info.pelnono.master.bean.RegionBean;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyLocationListener;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.DividerDecoration;
import info.pelnono.master.widget.MultiStateView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Acts as its own side-bar touch listener and location callback receiver; the request ids 1060,
 * 1061 and 1105 route replies through doSuccess and doError.
 */
public class CityActivity extends NetWorkBaseActivity implements OnQuickSideBarTouchListener, MyLocationListener.LocationListener {

    // 右侧边栏导航区域
    QuickSideBarView quickSideBarView;
    // 中间展示区域
    RecyclerView recyclerView;
    // 悬浮框
    QuickSideBarTipsView quickSideBarTipsView;
    // 首字母集合
    HashMap<String, Integer> letters = new HashMap<>();
    /**
     * Created by the first initcity call; later calls only reset its data, so the decorations are
     * added once.
     */
    CityListWithHeadersAdapter adapter;
    /**
     * When built by doSuccess, row 0 is the current-location entry; the 1105 handlers, newlocation
     * and the timeout overwrite only that index, and only when the list is non-empty.
     */
    List<RegionsBean> citylist = new ArrayList<>();
    /**
     * From the "isback" extra: shows a "关闭" close button and selects the bottom close animation in
     * finish.
     */
    boolean isback = false;
    /**
     * From the "welcome" extra: hides the back control, and a city tap starts MainActivity instead
     * of just finishing.
     */
    boolean welcome = false;
    private CacheHelper<List<RegionsBean>> cacheHelper = new CacheHelper<>();
    /**
     * From the "type" extra; only "UPDATE", for a logged-in user outside the welcome flow, saves
     * the city to the account. It is passed on to MainActivity as is.
     */
    String type = "";
    String citycode = "";
    /**
     * Last tapped city; the 1061 reply handler takes the region name from here and the id from the
     * reply.
     */
    RegionsBean regionsBean = new RegionsBean();
    /**
     * False while a 1105 lookup is pending, so taps on the location icon don't start another
     * round.
     */
    boolean isclick = true;
    /**
     * Entries of checkPermissions not yet granted; cleared and rebuilt on each check.
     */
    List<String> unSelfPermission = new ArrayList<>();
    /**
     * Becomes true after the first denial, so the settings dialog appears only from the second
     * denial on.
     */
    boolean isrot = false;
    ObjectAnimator anim;
    /**
     * Stays true until the first location callback; the timeout in locflag writes a failure only
     * while it is still true.
     */
    boolean locationflag = true;
    MaterialDialog mMaterialDialog;

    @Override
    public void initObject(Bundle savedInstanceState) {
        isback = getIntent().getBooleanExtra("isback", false);
        type = getIntent().getStringExtra("type");
        welcome = getIntent().getBooleanExtra("welcome", false);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_city;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        quickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        quickSideBarTipsView = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);

    }

    @Override
    public void initData() {
        // In the welcome flow no back or close control is shown.
        if (!welcome) {
            if (isback) {
                setLeftTextViewOnClick("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else setBack();
        }
        setTitle("城市");
        // The cache callback also fires the network request, so cached rows show first and are
        // then replaced.
        getCacheData();
        // Prompts to turn on GPS when it is off; location setup below runs either way.
        if (!isOPen(app)) {
            openGPS(app);
        }
        // From API 23 on, location starts only after the runtime permission check; older versions
        // start it right away.
        if (DeviceUtil.getSDKVersionNumber() > 22) {
            checkPermission();
        } else {
            app.registLocation(this);
            app.startLocation();
        }

    }

    /**
     * Rebuilds the side-bar letters and adapter data from the given list. letters maps each
     * initial to its first row, and hot cities and the location row share the empty letter.
     * Example: [location, hot1, hot2, A1, A2, B1] gives letters {""→0, "A"→3, "B"→5}, and the bar
     * shows "", "A", "B".
     */
    public void initcity(List<RegionsBean> citylist) {
        letters.clear();
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<String> customLetters = new ArrayList<>();
        int position = 0;
        for (RegionsBean city : citylist) {
            String letter = "";
            if (city.getInitial().equals("热门城市")||city.getInitial().equals("当前定位城市")) {
                letter = "";
            } else {
                letter = city.getInitial();
            }
            if (!letters.containsKey(letter)) {
                letters.put(letter, position);
                customLetters.add(letter);
            }
            position++;
        }
        // Pins the side bar to the right edge, 20dp wide and full height, starting from its
        // existing layout params.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                quickSideBarView.getLayoutParams());
        lp.width = DeviceUtil.dip2px(mActivity, 20);
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        quickSideBarView.setLayoutParams(lp);
        quickSideBarView.setLetters(customLetters);
        // Adapter and both decorations are attached only once; adding decorations on every rebuild
        // would stack headers and dividers.
        if (adapter == null) {
            adapter = new CityListWithHeadersAdapter();
            recyclerView.setAdapter(adapter);
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headersDecor);
            recyclerView.addItemDecoration(new DividerDecoration(this));
        }
        adapter.resetData(citylist);

    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/region/city", 1060);
    }

    /**
     * Saves the chosen region to the account with a PUT of {"regionId": id}; the reply comes back
     * as 1061. If building the JSON throws, the body stays empty.
     */
    public void asyCityData(int id) {
        String body = "";
        try {
            body = new JSONStringer().object()
                    .key("regionId").value(id)
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.putRequestPutHeader("/account", body, 1061);
    }

    private void getCacheData() {
        // The callback calls asynLoadData whether or not the cache held rows, so the list is
        // refreshed from the network on every open.
        cacheHelper.openObject("city", new CacheHelper.CacheListener<List<RegionsBean>>() {
            @Override
            public void onRead(List<RegionsBean> route) {
                // With an empty or missing cache, the view state is left alone until the network
                // answers.
                if (CollectionUtils.isNonempty(route)) {
                    multiStateView.setViewState(0);
                    citylist = new ArrayList<RegionsBean>();
                    citylist.addAll(route);
                    initcity(citylist);
                }
                asynLoadData();

            }
        });
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1060:
                multiStateView.setViewState(0);
                citylist = new ArrayList<RegionsBean>();
                AllCityBean allCityBean = JSON.parseObject(response, AllCityBean.class);
                List<RegionsBean> hotRegionsBean = allCityBean.getHotRegions();
                List<AllRegionsBean> allRegion = allCityBean.getAllRegions();
                // Row 0 uses the last fix saved under locationId/locationName. With no saved id
                // (0) it shows "定位失败" with id 0, and tapping that row retries location instead of
                // selecting it.
                int code = (int) SPUtils.get(app, "locationId", 0);
                String name = (String) SPUtils.get(app, "locationName", "");
                RegionsBean regionsBeand = new RegionsBean();
                regionsBeand.setInitial("当前定位城市");
                if (code > 0 && name != null) {
                    regionsBeand.setId(code);
                    regionsBeand.setName(name);
                } else {
                    regionsBeand.setId(0);
                    regionsBeand.setName("定位失败");
                }
                citylist.add(regionsBeand);
                // Hot cities are relabelled so they group under one "热门城市" header and share the
                // side bar's empty letter.
                for (int i = 0; i < hotRegionsBean.size(); i++) {
                    hotRegionsBean.get(i).setInitial("热门城市");
                }
                citylist.addAll(hotRegionsBean);
                // Regions arrive grouped by initial and are flattened in the order received, which
                // sets the header and letter order.
                for (int j = 0; j < allRegion.size(); j++) {
                    citylist.addAll(allRegion.get(j).getRegions());
                }
                initcity(citylist);
                // Cached so the next open can render before the request returns.
                cacheHelper.saveObject("city", citylist);
                break;
            case 1061:
                UserBean userBean = JSON.parseObject(response, UserBean.class);
                // If parsing yields no user, nothing is stored and the screen stays open.
                if (userBean != null) {
                    UserUtil.updateUser(app, userBean);
                    EventBus.getDefault().post(userBean);
                    RegionBean regionBean = new RegionBean();
                    regionBean.setRegid(userBean.getRegionId());
                    // regionsBean here is the field set by the last tap, not the local of the same
                    // name declared later in case 1105.
                    regionBean.setRegname(regionsBean.getName());
                    EventBus.getDefault().post(regionBean);
                    // The region is stored and has already been posted on EventBus twice, as the
                    // user and as a RegionBean, before the screen closes.
                    SPUtils.put(app, "regionId", userBean.getRegionId());
                    SPUtils.put(app, "regionName", regionsBean.getName());
                    finish();
                }
                break;
            case 1105:
                // Reply to the coordinate lookup; re-enables the location icon.
                isclick = true;
                RegionsBean regionsBean = JSON.parseObject(response, RegionsBean.class);
                RegionsBean regionsBeands = new RegionsBean();
                regionsBeands.setInitial("当前定位城市");
                // A region with a positive id and a name fills row 0; anything else marks row 0 as
                // failed.
                if (regionsBean.getId() > 0 && regionsBean.getName() != null) {
                    regionsBeands.setId(regionsBean.getId());
                    regionsBeands.setName(regionsBean.getName());
                } else {
                    regionsBeands.setId(0);
                    regionsBeands.setName("定位失败");
                }
                // Only row 0 is replaced; an empty list has no location row to update.
                if (citylist != null && citylist.size() > 0) {
                    citylist.set(0, regionsBeands);
                    initcity(citylist);
                    cacheHelper.saveObject("city", citylist);
                }
                break;
        }

    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        switch (what) {
            case 1060:
                // The error view appears only when no rows are shown, so a cached list stays
                // visible after a failed refresh.
                if (adapter == null || adapter.getItemCount() <= 0) {
                    multiStateView.setViewState(1);
                }
                if (!isNetworkAvailable(this)) {
                    UIHelper.showToastShort(app, "请检查当前网络！");
                }
                break;
            case 1061:
                // The save failed; the screen stays open so the user can pick again.
                UIHelper.showToastShort(app, "加载失败！");
                break;
            case 1105:
                // A failed lookup re-enables the icon and marks row 0 as failed, the same as a bad
                // fix in newlocation.
                isclick = true;
                if (citylist != null && citylist.size() > 0) {
                    RegionsBean regionsBeands = new RegionsBean();
                    regionsBeands.setInitial("当前定位城市");
                    regionsBeands.setId(0);
                    regionsBeands.setName("定位失败");
                    citylist.set(0, regionsBeands);
                    initcity(citylist);
                    cacheHelper.saveObject("city", citylist);
                }
                break;
        }
    }

    @Override
    public void onLetterChanged(String letter, int position, int itemHeight) {
        // The tip bubble shows any touched letter; scrolling happens only for letters in the map
        // built by initcity.
        quickSideBarTipsView.setText(letter, position, itemHeight);
        //有此key则获取位置并滚动到该位置
        if (letters.containsKey(letter)) {
            recyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds city rows and sticky headers; rows are grouped by the first character of each entry's
     * initial.
     */
    private class CityListWithHeadersAdapter extends CityListAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item, parent, false);
            // Empty anonymous holder, so child views are looked up again on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_city);
            RelativeLayout layout = (RelativeLayout) holder.itemView.findViewById(R.id.rl_city);
            final ImageView iv_city = (ImageView) holder.itemView.findViewById(R.id.iv_city);
            textView.setText(getItem(position).getName());
            // Only the current-location row shows the locate icon.
            if ("当前定位城市".equals(getItem(position).getInitial())) {
                iv_city.setVisibility(View.VISIBLE);
            } else {
                iv_city.setVisibility(View.GONE);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) throws NullPointerException, ArithmeticException {
                    // Stored in the field so the 1061 reply can read the chosen name.
                    regionsBean = getItem(position);
                    // Id 0 marks the "定位失败" location row; tapping it retries location.
                    if (regionsBean.getId() > 0) {
                        // In the welcome flow the chosen region goes to MainActivity as an extra;
                        // a logged-in user's new city ("UPDATE") is saved with /account (1061);
                        // otherwise it is posted on EventBus.
                        if (!welcome && "UPDATE".equals(type) && UserUtil.isLogin(app)) {
                            asyCityData(regionsBean.getId());
                        } else if (!welcome) {
                            EventBus.getDefault().post(regionsBean);
                            finish();
                        } else {
                            Intent intent = new Intent(app, MainActivity.class);
                            // The whole region entry goes along as an extra, and the "push" extra
                            // is forwarded unchanged.
                            intent.putExtra("region", getItem(position));
                            intent.putExtra("push", getIntent().getStringExtra("push"));
                            intent.putExtra("type", type);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        locStar(iv_city);
                    }
                }
            });
            iv_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored while a 1105 lookup is pending; the text tap on the location row
                    // does not check this flag.
                    if (isclick) {
                        locStar(iv_city);
                    }
                }
            });

        }

        /**
         * Retries location: prompts for GPS if it is off, spins the icon, starts location (through
         * the permission check on API 23+) and arms the 3.6 s timeout.
         */
        public void locStar(View iv_city) {
            if (!isOPen(app)) {
                openGPS(app);
            }
            startPropertyAnim(iv_city);
            if (DeviceUtil.getSDKVersionNumber() > 22) {
                checkPermission();
                locflag();
            } else {
                app.registLocation(CityActivity.this);
                app.startLocation();
                locflag();
            }
        }

        // 定位超时后仍未返回结果则显示定位失败
        public void locflag() {
            // Handler() binds to the calling thread's looper, which is the UI thread here because
            // callers are click handlers. The 3600 ms delay matches the icon animation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Once a location callback has arrived (locationflag false), the timeout
                    // leaves row 0 as that result set it.
                    if (locationflag && citylist != null && citylist.size() > 0) {
                        RegionsBean regionsBeands = new RegionsBean();
                        regionsBeands.setInitial("当前定位城市");
                        regionsBeands.setId(0);
                        regionsBeands.setName("定位失败");
                        citylist.set(0, regionsBeands);
                        initcity(citylist);
                        cacheHelper.saveObject("city", citylist);
                    }
                }
            }, 3600);
        }

        private void startPropertyAnim(View view) {
            // Rotates from 0 to 3600 degrees over 3600 ms: ten full turns at one degree per
            // millisecond, ending together with the locflag timeout.
            anim = ObjectAnimator.ofFloat(view, "rotation", 0, 1 * 3600);
            anim.setDuration(3600);
            anim.start();
        }

        @Override
        public long getHeaderId(int position) {
            // The character's value is the header id, so entries whose initials start with the
            // same character share a header; "A" gives 65. "热门城市" and "当前定位城市" differ in their
            // first character, so each gets its own header.
            return getItem(position).getInitial().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) ((LinearLayout) holder.itemView).findViewById(R.id.tv_citys);
            // Header text is the full initial, such as "热门城市" or "A".
            textView.setText(String.valueOf(getItem(position).getInitial()));
        }

        /**
         * 生成随机颜色
         */
        private int getRandomColor() {
            // Hue from nextInt(359), so 0 to 358, at full saturation and value, with alpha 150.
            SecureRandom rgen = new SecureRandom();
            return Color.HSVToColor(150, new float[]{
                    rgen.nextInt(359), 1, 1
            });
        }
    }

    @Override
    public void newlocation(double latitude, double lontitude, int errorcode) {
        // The first callback stops location and clears locationflag, so the pending timeout no
        // longer writes a failure.
        app.stopLocation();
        locationflag = false;
        // Only these error codes count as a usable fix; its coordinates are saved and sent for
        // lookup. Any other code marks row 0 as failed.
        if (errorcode == 161 || errorcode == 61 || errorcode == 65 || errorcode == 68) {
            SPUtils.put(app, "latitude", latitude);
            SPUtils.put(app, "lontitude", lontitude);
            LogUtil.v("latitude", latitude + "");
            asynLoadCity(latitude, lontitude);
        } else {
            if (citylist != null && citylist.size() > 0) {
                RegionsBean regionsBeands = new RegionsBean();
                regionsBeands.setInitial("当前定位城市");
                regionsBeands.setId(0);
                regionsBeands.setName("定位失败");
                citylist.set(0, regionsBeands);
                initcity(citylist);
                cacheHelper.saveObject("city", citylist);
            }

        }


    }

    public void asynLoadCity(double latitude, double lontitude) {
        super.asynLoadData();
        // Coordinates are appended as Java double strings; the reply arrives as 1105. isclick
        // stays false until that reply or its error.
        netHelper.getRequest("/region/location?latitude=" + latitude + "&longitude=" + lontitude, 1105);
        isclick = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Screens opened with isback or welcome close with the bottom slide animation, applied
        // right after super.finish().
        if (isback || welcome) {
            overridePendingTransition(0, R.anim.activity_close_bottom);//关闭方法
        }
    }

    /**
     * Requests all missing permissions in one call with OPEN_APPPERMISSION, and the answer arrives
     * in onRequestPermissionsResult. With nothing missing, location starts at once.
     */
    private void checkPermission() {
        unSelfPermission.clear();
        for (int i = 0; i < checkPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, checkPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予权限，就去提示用户请求
                unSelfPermission.add(checkPermissions[i]);
            }
        }
        if (unSelfPermission.size() > 0) {
            ActivityCompat.requestPermissions(this, unSelfPermission.toArray(new String[]{}), RequestCode.OPEN_APPPERMISSION);
        } else {
            //定位
            app.registLocation(this);
            app.startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // OPEN_APPPERMISSION matches the request code used in checkPermission; other codes go to
        // the base class.
        if (requestCode == RequestCode.OPEN_APPPERMISSION) {
            // When isOpenAllPermission accepts the results, location starts; otherwise the denial
            // path below runs.
            if (isOpenAllPermission(grantResults)) {
                //定位
                app.registLocation(this);
                app.startLocation();
            } else {
                // 第二次被拒绝后才提示用户去设置中打开权限
                if (isrot) {
                    mMaterialDialog = new MaterialDialog(this)
                            .setTitle("提示")
                            .setMessage("请您打开定位权限!")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    try {
                                        // Opens this app's details page in system settings so the
                                        // user can grant location; a failure to start it is only
                                        // logged.
                                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(myAppSettings);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                }
                // Set after each denial, so the first denial shows nothing and later ones show the
                // dialog.
                isrot = true;
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
