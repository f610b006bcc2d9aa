/*
 * Builds one standalone view per live search result. Each getView call inflates a new row and
 * binds the poster, time, keyword-highlighted content, identity badge, comment count, stage tag
 * image and a photo grid, then returns it. Clicking the row opens the report detail and clicking
 * the location opens the project home page. The avatar opens the poster's profile, and a photo
 * opens the image viewer at that photo. setKeyword only affects rows built after it is called,
 * since the highlight is applied while binding. The fields hold the views of the row built last.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.search_live.SearchLive;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchLiveAdapter {
    RelativeLayout.LayoutParams layoutParams;
    private Context context;
    private Activity activity;
    private LayoutInflater layoutInflater;
    View view_all;
    RoundedImageView img_head;
    ImageView img_type;
    MyGridView myGridView;
    ImageView iv_img_stage_b;
    TextView tv_name;
    TextView tv_time;
    TextView tv_content;
    TextView tv_location;
    TextView tv_number;
    LinearLayout ll_all;
    RelativeLayout rl_location;
    View line1;
    private String mKeyword;

    public SearchLiveAdapter(Context context, Activity activity, String keyword) {
        this.mKeyword = keyword;
        this.activity = activity;
        this.context = context;
        layoutInflater = activity.getLayoutInflater();
    }

    public View getView(final SearchLive searchLive) {
        view_all = layoutInflater.inflate(R.layout.lv_item_search_live, null);
        img_head = view_all.findViewById(R.id.img_head);
        img_type = view_all.findViewById(R.id.img_type);
        tv_name = view_all.findViewById(R.id.tv_name);
        tv_time = view_all.findViewById(R.id.tv_time);
        tv_content = view_all.findViewById(R.id.tv_content);
        tv_location = view_all.findViewById(R.id.tv_location);
        tv_number = view_all.findViewById(R.id.tv_comment_num);
        line1 = view_all.findViewById(R.id.line1);
        ll_all = view_all.findViewById(R.id.ll_all);
        myGridView = (MyGridView) view_all.findViewById(R.id.grid_buiding_img);
        iv_img_stage_b = view_all.findViewById(R.id.iv_img_stage_b);
        rl_location = view_all.findViewById(R.id.rl_location);


        // The grid is configured only when there are images; with none it is left as inflated.
        if (searchLive.getImageList() != null && searchLive.getImageList().size() > 0) {

            // Column count by image count: 1 gives 1 column with no spacing, 2 or 4 give 2
            // columns, and 3 or 5 and more give 3 columns. So 4 images form a 2x2 square rather
            // than 3 plus 1. Multi-column grids get 1dp gaps.
            int num = 1;
            if (searchLive.getImageList().size() == 1) {
                num = 1;
                myGridView.setVerticalSpacing(0);
                myGridView.setHorizontalSpacing(0);
            } else if (searchLive.getImageList().size() > 4 || searchLive.getImageList().size() == 3) {
                num = 3;
                myGridView.setVerticalSpacing(DeviceUtil.dip2px(context, 1));
                myGridView.setHorizontalSpacing(DeviceUtil.dip2px(context, 1));
            } else if (searchLive.getImageList().size() == 4 || searchLive.getImageList().size() == 2) {
                num = 2;
                myGridView.setVerticalSpacing(DeviceUtil.dip2px(context, 1));
                myGridView.setHorizontalSpacing(DeviceUtil.dip2px(context, 1));
            }
            myGridView.setNumColumns(num);

            // A grid without an adapter gets a new one. If it already has one, the column count
            // (passed as a string) and the image data are updated in place.
            if (myGridView.getAdapter() == null) {
                MyGridViewAdapter adapter = new MyGridViewAdapter(context, searchLive.getImageList(), activity, String.valueOf(num));
                myGridView.setAdapter(adapter);
            } else {
                MyGridViewAdapter adapter = (MyGridViewAdapter) myGridView.getAdapter();
                adapter.setNum(String.valueOf(num));
                adapter.resetData(searchLive.getImageList());
            }
        }
        tv_location.setText(searchLive.getProjectCommunity());

        // The bean is stored on the row so the click handler can read it back from the view tag.
        ll_all.setTag(searchLive);

        tv_time.setText(DateUtil.getStandardDate(searchLive.getPostTime()));

        tv_name.setText(searchLive.getPosterName());
        GlideUtil.loadImage(activity, searchLive.getPosterAvatar(), "none", img_head);

        //设置内容颜色
        StringUtils.setKeywordHighlight(tv_content, searchLive.getContent(), mKeyword);

        if (!TextUtils.isEmpty(searchLive.getPassportIcon())) {
            // The badge is made three times as wide as its layout height; it is hidden when there
            // is no icon URL.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
            layoutParams.width = layoutParams.height * 3;
            img_type.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, searchLive.getPassportIcon(), "none", img_type);
            img_type.setLayoutParams(layoutParams);
        } else {
            img_type.setVisibility(View.GONE);
        }

        // The count label and its separator line appear only for a positive count; zero hides
        // both.
        if (searchLive.getCommunicationCount() > 0) {
            tv_number.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            tv_number.setText("评论 · " + searchLive.getCommunicationCount());
        } else {
            tv_number.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        GlideUtil.loadTagImage(activity, searchLive.getCheckPointTag(), "-long169", iv_img_stage_b);

        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the item from the clicked view's tag rather than from the captured
                // parameter; both are the same bean, since the tag was set from it above.
                SearchLive searchLive = (SearchLive) arg0.getTag();
                Intent intent = new Intent(activity, LiveDetailActivity.class);
                intent.putExtra("dailyReportId", searchLive.getId());
                activity.startActivity(intent);
            }
        });

        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProjectHomePageActivity.class);
                intent.putExtra("projectId", searchLive.getProjectId());
                activity.startActivity(intent);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(activity, searchLive.getPosterId(), searchLive.getFromType());
            }
        });
        // Rebuilds the URL list from all images on each click and passes the clicked grid position
        // as the viewer's start index.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> list = new ArrayList<>();
                for (DailyReportImage image : searchLive.getImageList()) {
                    list.add(image.getUrl());
                }
                UIHelper.start2ShowImg2(activity, list, null, position, view);
            }
        });
        return view_all;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }
}
