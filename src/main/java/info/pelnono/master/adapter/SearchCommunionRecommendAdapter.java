/*
 * Builds one standalone view per recommended search result rather than acting as a list adapter.
 * Each getView call inflates a fresh row, binds it from a SearchRecommend and returns it for the
 * caller to add. SUBJECT items show a cover image and open a web page on click. REPORT items show
 * their first image and open LiveDetailActivity with the report id. The view fields are
 * overwritten on every call and describe only the row built last.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.search_communion.SearchRecommend;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;

public class SearchCommunionRecommendAdapter {
    FrameLayout fl_image;
    TextView tv_title;
    TextView tv_content;
    RelativeLayout rl_all;
    View view_all;
    ImageView iv_content;
    ImageView img_data;

    private int imageLength = 0;
    private Context context;
    private Activity activity;
    private LayoutInflater layoutInflater;
    private String mKeyword;

    public SearchCommunionRecommendAdapter(Context context, Activity activity, String keyword) {
        this.mKeyword = keyword;
        this.activity = activity;
        this.context = context;
        layoutInflater = activity.getLayoutInflater();
        // Image width is the screen width less 40dp, divided by 3.14 and cast to int. Example: a
        // 1080px screen with 40dp as 120px gives 960/3.14 = 305.
        imageLength = (int) ((DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 20 + 20)) / 3.14);
    }

    public View getView(final SearchRecommend searchRecommend) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        view_all = layoutInflater.inflate(R.layout.lv_item_recommend, null);
        rl_all = view_all.findViewById(R.id.rl_all);
        fl_image = view_all.findViewById(R.id.fl_image);
        tv_title = view_all.findViewById(R.id.tv_title);
        tv_content = view_all.findViewById(R.id.tv_content);
        iv_content = view_all.findViewById(R.id.iv_content);
        // Only SUBJECT and REPORT are bound; any other type returns the inflated row unfilled and
        // with no click listener.
        if ("SUBJECT".equals(searchRecommend.getType())) {
            tv_title.setText(searchRecommend.getTitle());
            // Without a cover image the image frame is hidden and takes no space.
            if (TextUtils.isEmpty(searchRecommend.getCoverImage())) {
                fl_image.setVisibility(View.GONE);
            } else {
                fl_image.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_image.getLayoutParams();
                layoutParams.width = imageLength;
                // Height is three quarters of the width after integer division. Example: 305/4 =
                // 76, times 3 = 228.
                layoutParams.height = (imageLength / 4) * 3;
                fl_image.setLayoutParams(layoutParams);
                GlideUtil.loadImage(activity, searchRecommend.getCoverImage(), "-long43", iv_content);
            }
            // Content is shown only when it is not blank after trimming, but the untrimmed text is
            // what gets displayed.
            if (!TextUtils.isEmpty(searchRecommend.getContentText().trim())) {
                tv_content.setText(searchRecommend.getContentText());
            } else {
                tv_content.setVisibility(View.GONE);
            }


            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.toWebview(activity, searchRecommend.getUrl(), searchRecommend.getTitle(), searchRecommend.getId(), true, false, false);
                }
            });
        } else if ("REPORT".equals(searchRecommend.getType())) {
            tv_content.setVisibility(View.GONE);
            // For reports the title view carries the report content, and the separate content line
            // is hidden.
            tv_title.setText(searchRecommend.getContent());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_image.getLayoutParams();
            layoutParams.width = imageLength;
            layoutParams.height = (imageLength / 4) * 3;
            fl_image.setLayoutParams(layoutParams);
            if (CollectionUtils.isNonempty(searchRecommend.getImageList())) {
                fl_image.setVisibility(View.VISIBLE);
                // Only the first image is shown; the list item is cast to DailyReportImage to read
                // its URL.
                GlideUtil.loadImage(activity, ((DailyReportImage) searchRecommend.getImageList().get(0)).getUrl(), "-long43", iv_content);
            } else {
                fl_image.setVisibility(View.GONE);
            }

            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, LiveDetailActivity.class).putExtra("dailyReportId", searchRecommend.getId()));
                }
            });
        }

        return view_all;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

}
