/*
 * Builds standalone views for recommendation search results; it is not a list adapter, and each
 * getView call inflates a fresh row and fills it by item type. SUBJECT items show a title, an
 * optional cover and text, and open a web view on tap. DISCUSS items show their content as the
 * title plus either the first image or a video cover, and open CommunionDetailsActivity with the
 * item id. Thumbnail size is computed once in the constructor from the screen width.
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
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.search_live.SearchRecommend;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;

public class SearchRecommendAdapter {

    private Activity activity;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Thumbnail width in pixels, fixed at construction; getView derives the height as imageLength
     * / 4 * 3.
     */
    private int imageLength = 0;
    private String mKeyword;

    /**
     * These widget fields are overwritten on every getView call, so they reference only the row
     * most recently built. The click listeners capture searchRecommend, not these fields.
     */
    RelativeLayout rl_all;
    FrameLayout fl_image;
    TextView tv_title;
    TextView tv_content;
    ImageView iv_content;
    ImageView iv_video;
    View view_all;

    public SearchRecommendAdapter(Context context, Activity activity, String keyword) {
        mKeyword = keyword;
        this.activity = activity;
        this.context = context;
        layoutInflater = activity.getLayoutInflater();
        // Example: a 1080 px screen with 30 dp at density 3 (90 px) gives (1080 - 90) / 3.14,
        // which truncates to 315. getView then uses a height of 315 / 4 * 3 = 234 because the
        // division is integer.
        imageLength =
                (int) ((DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 30.0F)) / 3.14);
    }

    public View getView(final SearchRecommend searchRecommend) {

        // A new view is inflated on every call and nothing is recycled, so each call returns a
        // separate view for the caller to add.
        view_all = layoutInflater.inflate(R.layout.lv_item_recommend, null);
        rl_all = view_all.findViewById(R.id.rl_all);
        fl_image = view_all.findViewById(R.id.fl_image);
        tv_title = view_all.findViewById(R.id.tv_title);
        tv_content = view_all.findViewById(R.id.tv_content);
        iv_content = view_all.findViewById(R.id.iv_content);
        iv_video = view_all.findViewById(R.id.iv_video);

        // Types other than SUBJECT and DISCUSS get the inflated layout unfilled and with no click
        // listener.
        if ("SUBJECT".equals(searchRecommend.getType())) {
            tv_title.setText(searchRecommend.getTitle());
            // An empty cover hides the whole image frame; otherwise the frame is resized to the
            // computed thumbnail before the image is loaded.
            if (TextUtils.isEmpty(searchRecommend.getCoverImage())) { // 没有图片
                fl_image.setVisibility(View.GONE);
            } else {
                fl_image.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        fl_image.getLayoutParams();
                layoutParams.width = imageLength;
                layoutParams.height = imageLength / 4 * 3;
                fl_image.setLayoutParams(layoutParams); // 调整图片大小
                GlideUtil.loadImage(activity, searchRecommend.getCoverImage(), "-long43",
                        iv_content);
            }
            // Text that is blank after trimming hides the content view instead of showing
            // whitespace.
            if (!TextUtils.isEmpty(searchRecommend.getContentText().trim())) {
                tv_content.setText(searchRecommend.getContentText());
            } else {
                tv_content.setVisibility(View.GONE);
            }
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the url, title and id to UIHelper.toWebview together with three fixed
                    // flags.
                    UIHelper.toWebview(activity, searchRecommend.getUrl(), searchRecommend.getTitle(),
                            searchRecommend.getId(), true, false, false);
                }
            });
        } else if ("DISCUSS".equals(searchRecommend.getType())) {
            // DISCUSS items reuse the title view for their content text.
            tv_title.setText(searchRecommend.getContent());
            // 没有内容
            tv_content.setVisibility(View.GONE);
            // The frame is sized before the media type is checked, so the image and video branches
            // share the same dimensions.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    fl_image.getLayoutParams();
            layoutParams.width = imageLength;
            layoutParams.height = imageLength / 4 * 3;
            fl_image.setLayoutParams(layoutParams); // 调整图片大小
            if ("DEFAULT".equals(searchRecommend.getMediaType())) { // 图片
                iv_video.setVisibility(View.GONE);
                // Only the first image's key is loaded, after casting the element to
                // CommunionImage. A list that CollectionUtils.isNonempty rejects hides the frame.
                if (CollectionUtils.isNonempty(searchRecommend.getImageList())) {
                    fl_image.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(activity,
                            ((CommunionImage) searchRecommend.getImageList().get(0)).getImageKey(), "-long43",
                            iv_content);
                } else {
                    fl_image.setVisibility(View.GONE);
                }
            } else if ("VIDEO".equals(searchRecommend.getMediaType())) { // 视频
                // Video items always show the frame and the play overlay, with the cover taken
                // from getHomeMedia(). A media type that is neither DEFAULT nor VIDEO leaves frame
                // visibility as inflated.
                fl_image.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(activity, searchRecommend.getHomeMedia().getCoverImage(),
                        "-long43",
                        iv_content);
            }

            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the item id is passed, under the extra key "id".
                    activity.startActivity(new Intent(activity, CommunionDetailsActivity.class)
                            .putExtra("id", searchRecommend.getId()));
                }
            });
        }

        return view_all;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }
}
