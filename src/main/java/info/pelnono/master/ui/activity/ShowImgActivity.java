/*
 * Pages full screen through a list of image addresses, starting at the index given as "img_id".
 * Each page is a PhotoView loaded with GlideUtil. A label shows the 1-based page number and the
 * total and follows each page change, and tapping any picture finishes the screen.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import info.pelnono.master.R;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.widget.photoview.PhotoView;

/**
 * 查看大图: pages through "imglist" (image keys, http or file:// urls) from "img_id"; a tap closes it.
 */
public class ShowImgActivity extends BaseActivity {

    List<String> imgList;
    int img_id;

    ViewPager vp_show_img;
    TextView tv_img_index;

    @SuppressWarnings("unchecked")
    @Override
    public void initObject(Bundle savedInstanceState) {
        // the content starts below the status bar, as the callers' positions assume
        isTranslucent = false;
        Bundle bundle = getIntent().getExtras();
        imgList = (List<String>) bundle.getSerializable("imglist");
        img_id = bundle.getInt("img_id");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_show_img;
    }

    @Override
    public void initView() {
        vp_show_img = (ViewPager) findViewById(R.id.vp_show_img);
        tv_img_index = (TextView) findViewById(R.id.tv_img_index);
    }

    @Override
    public void initData() {
        vp_show_img.setAdapter(new ImgPagerAdapter());
        // ViewPager clamps an index past the list to the last page, so the label reads the page
        // actually shown: img_id 5 with 3 images shows "3/3".
        vp_show_img.setCurrentItem(img_id);
        showIndex(vp_show_img.getCurrentItem());
    }

    @Override
    public void initListener() {
        vp_show_img.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // position is 0-based: the first of four images shows "1/4".
        tv_img_index.setText((position + 1) + "/" + imgList.size());
    }

    class ImgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the PhotoView itself, which instantiateItem returns and
            // destroyItem removes.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(mActivity);
            // Each page gets a new PhotoView filling the pager; it is not reused after
            // destroyItem.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GlideUtil.loadTagImage(mActivity, imgList.get(position), GlideUtil.IMAGE_ORIGINAL, photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
