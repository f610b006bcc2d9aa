/*
 * Shows a swipeable pager of house-case images, one page per entry of the list passed in the
 * launching Intent, starting at the given position with the title kept as "n/total". initObject
 * reads the extras and gives fragments one null slot per image. The adapter then builds each
 * HouseImageFragment lazily and stores it back in that slot, so dataList, infosList and fragments
 * must line up by position. The index field follows the visible page and is shared by the share
 * request, the comment screen launch and the result that updates the visible fragment's count.
 * Pages can also be switched by an EventBus string event that carries a position.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ImageListBean;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.HouseImageFragment;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.widget.MyViewPager;
import info.pelnono.master.widget.WeiXinSharePopupWindow;
import info.pelnono.master.widget.pagetransformers.Mode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HouseImageActivity extends NetWorkBaseActivity {

    /**
     * Images from the "data" extra; when it is null or empty, fragments stays empty and the pager
     * has no pages.
     */
    List<ImageListBean> dataList;
    int index;// 当前位置
    MyViewPager vp_data;
    /**
     * One slot per image, null until the adapter's getItem builds that page; getCount returns its
     * size.
     */
    List<HouseImageFragment> fragments = new ArrayList<>();
    private Map<String, SoftReference<HouseImageFragment>> imageCache = new HashMap<>();
    public String type = "";
    public String houseCaseTitle;// 案例标题
    public long templateProjectId;// 模板ID
    public String templateProjectName;// 模板名称
    public long houseCaseId = 0;// 案例ID
    WeiXinSharePopupWindow weiXinSharePopupWindow;
    /**
     * Tag positions per image, read from the "dataloaction" extra; getItem reads the entry at the
     * same position as dataList, so it needs at least as many entries as there are images.
     */
    private List<List<List<TagLocationBean>>> infosList = new ArrayList<>();
    /**
     * Image keys in dataList order, filled once in initObject.
     */
    public List<String> imgList = new ArrayList<>();

    @Override
    public void initObject(Bundle savedInstanceState) {
        dataList = (List<ImageListBean>) getIntent().getSerializableExtra("data");
        index = getIntent().getIntExtra("position", 0);
        templateProjectId = getIntent().getLongExtra("templateProjectId", 0);
        templateProjectName = getIntent().getStringExtra("templateProjectName");
        type = getIntent().getStringExtra("type");
        houseCaseTitle = getIntent().getStringExtra("houseCaseTitle");
        houseCaseId = getIntent().getLongExtra("houseCaseId", 0);
        infosList = (List<List<List<TagLocationBean>>>) getIntent().getSerializableExtra("dataloaction");
        // The loop gives fragments exactly dataList.size() null slots, matching the page count.
        if (CollectionUtils.isNonempty(dataList)) {
            for (int i = 0; i < dataList.size(); i++) {
                imgList.add(dataList.get(i).getImageKey());
                fragments.add(null);// 初始化
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_houseimageinfo;
    }

    @Override
    public void initView() {
        setBack();
        // index is 0-based, so a start position of 2 among 5 images shows "3/5".
        setTitle((index + 1) + "/" + fragments.size());
        vp_data = (MyViewPager) findViewById(R.id.vp_data);
        vp_data.setAdapter(new HouseItemPagerAdapter(getSupportFragmentManager()));
        vp_data.setMode(Mode.LEFT_OVERLAY);
        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
        // Once the pager has been laid out, this re-applies the current page if it is past the
        // first, then removes itself so it runs a single time.
        vp_data.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后重新设置当前页，只执行一次
                if (vp_data.getCurrentItem() > 0) {
                    vp_data.setCurrentItem(vp_data.getCurrentItem());
                }
                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT > 15) {
                    vp_data.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    vp_data.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 设置是否允许左右滑动
     */
    public void isenable(boolean enable) {
        // Both branches only pass the flag on to the pager's setScrollble.
        if (!enable) {
            this.vp_data.setScrollble(false);
        } else {
            this.vp_data.setScrollble(true);
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // Requests share data for the image on the current page; the reply comes back to
            // doSuccess or doError under id 1042. Any exception raised while building the request
            // is printed and nothing is sent.
            netHelper.getRequest("/home/share" + getBody("HOUSE_CASE_IMAGE", dataList.get(index).getId(), "",
                    dataList.get(index).getImageKey(), ""), 1042);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_houseCase_imageDetails");
        // Moves to the starting image chosen by the caller.
        vp_data.setCurrentItem(index);
        // A non-empty "type" extra opens the comment screen for the current image 500 ms after the
        // pager was moved.
        if (!TextUtils.isEmpty(type)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    comentImage();
                }
            }, 500);
        }

    }

    @Override
    public void initListener() {
        // 监听viewpager滑动事件item
        vp_data.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the visible page, so share, comment and result handling
                // act on that image.
                index = position;
                setTitle((position + 1) + "/" + fragments.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 分享
        setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed by doSuccess or doError when the share reply arrives.
                loadDialog.show();
                asynLoadData();
            }
        });
    }

    /**
     * Opens the comment screen for the current image with no transition animation; its result
     * returns to onActivityResult under RequestCode.UPDATE_COUNT.
     */
    public void comentImage() {
        try {
            if (CollectionUtils.isNonempty(dataList)) {
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("type", "houseImage");
                intent.putExtra("id", dataList.get(index).getId());
                startActivityForResult(intent, RequestCode.UPDATE_COUNT);
                overridePendingTransition(0, 0); // 不显示切换动画
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CollectionUtils.isNonempty(fragments)) {
            fragments.clear();
            fragments = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its request code, passes the returned "count" (0 if absent) to
        // the current page's fragment, but only if that page has been built.
        if (resultCode == RESULT_OK) {
            if (fragments.get(index) != null) {
                fragments.get(index).updateCount(data.getIntExtra("count", 0));
            }
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        dismissLoadDialog();
        switch (what) {
            case 1042:
                try {
                    // The reply is parsed into a ShareBean and handed to the popup; the popup is
                    // shown at the bottom only if WeiXinSharePopupWindow.isShare is true after
                    // setShard, otherwise a failure toast appears.
                    ShareBean sh = JSON.parseObject(response, ShareBean.class);
                    weiXinSharePopupWindow.setShard(this, sh, "");
                    destoryLoadDialog();
                    if (WeiXinSharePopupWindow.isShare) {
                        weiXinSharePopupWindow.showAtLocation(
                                getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0,
                                0);
                    } else {
                        UIHelper.showToastShort(app, "获取分享信息失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        dismissLoadDialog();
        switch (what) {
            case 1042:
                UIHelper.showToastShort(app, "获取分享信息失败");
                break;
        }
    }

    /**
     * Serves pages from the activity's fragments list rather than creating new ones on each call,
     * so a page rebuilt after destroyItem is the same stored instance.
     */
    public class HouseItemPagerAdapter extends FragmentStatePagerAdapter {
        HouseImageFragment houseImageFragment = null;
        SoftReference<HouseImageFragment> softReference;

        public HouseItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {

            Log.i("zzj", "getItem" + position);
            // Returns the stored fragment when one exists; otherwise it creates one from the image
            // and tag data at that position and saves it in its slot.
            houseImageFragment = fragments.get(position);
            if (houseImageFragment == null) {
                Log.i("zzj", "getItem null");
                LogUtil.v("dataList", new Gson().toJson(dataList.get(position)));
                LogUtil.v("infosList", new Gson().toJson(infosList.get(position)));
                houseImageFragment = HouseImageFragment.getIntance(dataList.get(position), infosList.get(position), position);
                fragments.set(position, houseImageFragment);
            } else {
                Log.i("zzj", "getItem not null");
            }

            return houseImageFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which leaves existing pages in place when the data set
            // changes.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Log.i("zzj", "destroyItem" + position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the share popup if it is showing, and otherwise finishes the activity;
        // either way the key is consumed, while other keys get the default handling.
        boolean keyBackClick = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (weiXinSharePopupWindow.isShowing()) {
                weiXinSharePopupWindow.destory();
            } else {
                finish();
            }
            keyBackClick = true;
        } else {
            keyBackClick = super.onKeyDown(keyCode, event);
        }
        return keyBackClick;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code) {
        // Handles EventBus strings made of SWITCH_HOUSEIMAGE followed by a page number; the prefix
        // followed by "4" moves to the fifth image and shows "5/total". Other strings are ignored,
        // and a suffix that is not an integer makes parseInt throw.
        if (!TextUtils.isEmpty(code)) {
            if (code.startsWith(EventPostCode.SWITCH_HOUSEIMAGE)) {
                int position = Integer.parseInt(code.replace(EventPostCode.SWITCH_HOUSEIMAGE, ""));
                LogUtil.i("position", position + "position");
                this.index = position;
                setTitle((index + 1) + "/" + fragments.size());
                vp_data.setCurrentItem(index);
            }
        }
    }
}
