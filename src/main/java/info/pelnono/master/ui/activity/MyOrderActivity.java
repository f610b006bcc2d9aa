/*
 * Shows the user's orders in four tabs held in a ViewPager, with an underline under the tab labels
 * that slides to the selected tab. initView binds the views, initData sizes the underline and
 * attaches the adapter, and initListener wires the clicks and the page listener and then selects
 * intoPage. A tapped label only moves the pager. The page listener then animates the underline and
 * recolors the labels, so all tab visuals follow the pager. The underline math needs `one`, so
 * initLine must run before any page change.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.MyOrderFragment;
import info.pelnono.master.utils.DensityUtil;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends NetWorkBaseActivity implements View.OnClickListener {
    ViewPager vp_my_order;
    View view_line;
    TextView tv_goods_all, tv_goods_wait_pay, tv_wait_deliver, tv_goods_receipt;
    /**
     * Page the underline was last drawn at. The next animation starts from it, and onPageSelected
     * updates it.
     */
    int currIndex = 0;
    HouseItemPagerAdapter adapter;
    /**
     * Width in pixels of one tab: a quarter of the screen width. It is both the underline width
     * and the step for its translation.
     */
    int one;
    /**
     * Page selected when the listeners are installed. Label taps also record the tapped index
     * here.
     */
    int intoPage=0;
    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView() {

        vp_my_order = (ViewPager) findViewById(R.id.vp_my_order);
        view_line = findViewById(R.id.view_line);
        tv_goods_all = (TextView) findViewById(R.id.tv_goods_all);
        tv_goods_wait_pay = (TextView) findViewById(R.id.tv_goods_wait_pay);
        tv_wait_deliver = (TextView) findViewById(R.id.tv_wait_deliver);
        tv_goods_receipt = (TextView) findViewById(R.id.tv_goods_receipt);

    }

    private void initLine() {
        ViewGroup.LayoutParams lp = view_line.getLayoutParams();
        int screenW = DensityUtil.getScreenWidth(mActivity);
        // Integer division, e.g. a 1080 px screen gives 270, while 1081 px also gives 270. The
        // four tabs can therefore total slightly less than the screen width.
        one = screenW / 4;
        lp.width = one;
        view_line.setLayoutParams(lp);
    }

    @Override
    public void initData() {
        setTitle("我的订单");
        setBack();
        initLine();

        adapter = new HouseItemPagerAdapter(getSupportFragmentManager());
        vp_my_order.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        tv_goods_all.setOnClickListener(this);
        tv_goods_wait_pay.setOnClickListener(this);
        tv_wait_deliver.setOnClickListener(this);
        tv_goods_receipt.setOnClickListener(this);
        vp_my_order.setOnPageChangeListener(new PageChangeListener());
        //设置fragment缓存数，不让fragment销毁
        vp_my_order.setOffscreenPageLimit(4);
        // ViewPager fires onPageSelected only when the item changes, so with intoPage 0 no
        // callback runs. The first label colors and the underline position come from the layout.
        vp_my_order.setCurrentItem(intoPage);
    }

    @Override
    public void onClick(View view) {
        // Only the pager is moved here. Highlighting and the underline follow through
        // onPageSelected.
        switch (view.getId()) {
            case R.id.tv_goods_all:
                intoPage=0;
                vp_my_order.setCurrentItem(0);
                break;
            case R.id.tv_goods_wait_pay:
                intoPage=1;
                vp_my_order.setCurrentItem(1);
                break;
            case R.id.tv_wait_deliver:
                intoPage=2;
                vp_my_order.setCurrentItem(2);
                break;
            case R.id.tv_goods_receipt:
                intoPage=3;
                vp_my_order.setCurrentItem(3);
                break;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The animation starts from where the line was last drawn. fillAfter keeps it drawn
            // there while its layout position stays at 0. Example with one = 270: moving from page
            // 1 to page 3 animates x from 270 to 810.
            Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
            // currIndex must be read for the start point above before it is overwritten here.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            view_line.startAnimation(animation);

            switchPage(position);
        }
    }

    /**
     * The selected label gets text_title and the other three get text_dark. Positions outside 0 to
     * 3 change nothing.
     */
    private void switchPage(int position) {
        if (position == 0) {
            tv_goods_all.setTextColor(getResources().getColor(R.color.text_title));
            tv_goods_wait_pay.setTextColor(getResources().getColor(R.color.text_dark));
            tv_wait_deliver.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_receipt.setTextColor(getResources().getColor(R.color.text_dark));
        } else if (position == 1) {
            tv_goods_all.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_wait_pay.setTextColor(getResources().getColor(R.color.text_title));
            tv_wait_deliver.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_receipt.setTextColor(getResources().getColor(R.color.text_dark));
        } else if (position == 2) {
            tv_goods_all.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_wait_pay.setTextColor(getResources().getColor(R.color.text_dark));
            tv_wait_deliver.setTextColor(getResources().getColor(R.color.text_title));
            tv_goods_receipt.setTextColor(getResources().getColor(R.color.text_dark));
        } else if (position == 3) {
            tv_goods_all.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_wait_pay.setTextColor(getResources().getColor(R.color.text_dark));
            tv_wait_deliver.setTextColor(getResources().getColor(R.color.text_dark));
            tv_goods_receipt.setTextColor(getResources().getColor(R.color.text_title));

        }


    }

    /**
     * Four fixed pages. getItem builds a new MyOrderFragment from the position whenever the
     * adapter needs that page.
     */
    public class HouseItemPagerAdapter extends FragmentStatePagerAdapter {
        public HouseItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public MyOrderFragment getItem(int position) {
            return MyOrderFragment.Initent(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Logs the position of each destroyed page under the "zzj" tag.
            Log.i("zzj", "v" + position);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


}
