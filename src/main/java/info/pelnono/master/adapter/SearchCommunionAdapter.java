/*
 * Binds post search results into a list with two row types: ordinary posts with up to three image
 * thumbnails, and video posts with an embedded player sized to a 16:9 frame. getView picks the row
 * layout from the media type and fills the type-specific part. It then fills the parts both
 * layouts share: header, content, tags and comment count. Row clicks, play presses and tag clicks
 * go to the OnClickListener given to the constructor, while avatar and thumbnail clicks open
 * screens through UIHelper directly. The keyword set by setKeywordString is highlighted in the
 * content and moved to the front of the tag list.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class SearchCommunionAdapter extends BasicAdapter<ResultDiscussBean> {

    OnClickListener onClick;
    /**
     * img_data and tv_num are overwritten for every image addImageView inflates, so they refer to
     * the current cell only while that loop runs.
     */
    ImageView img_data;//选中的数组下标
    TextView tv_num;//图片展示超过三张
    Activity mActivity;

    private static final int TYPE_ORDINRAY = 0;//原始数据
    private static final int TYPE_VIDEO = 1;//视频数据

    private int playerHeight = 0;//视频高度
    private int imageLength = 0;//图片宽度

    /**
     * Image row of the row being bound; getView assigns it just before calling addImageView, which
     * writes into whatever this field holds, so that order must be kept.
     */
    LinearLayout ll_image;//图片列表
    View view_image;//图片view
    /**
     * Shared buffer of image keys, cleared and refilled from the clicked post's images on each
     * thumbnail click before the viewer opens.
     */
    List<String> imageKeyList = new ArrayList<>();

    TagAdapter tagAdapter;
    /**
     * Search keyword; when empty, content is shown without highlight and no tag gets the selected
     * background.
     */
    String keywordString = "";


    public SearchCommunionAdapter(Context context, List<ResultDiscussBean> data, Activity mActivity, OnClickListener onClick) {
        super(context, data);
        this.mActivity = mActivity;
        this.onClick = onClick;
        // Video height is 0.5625 (9/16) of the screen width less 40dp. Example: on a 1080px screen
        // where 40dp is 120px this gives (1080-120)*0.5625 = 540.
        playerHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(context, 40)) * 0.5625);
        // Thumbnail side is a third of the screen width after 43dp of margins, using integer
        // division. Example: 1080px screen, 43dp = 129px, gives 951/3 = 317.
        imageLength = (DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(context, 28 + 15)) / 3;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ constants so the list recycles ordinary and video rows
        // separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only "VIDEO" selects the video layout; "DEFAULT" and every other media type fall back to
        // the ordinary layout.
        return list.get(position).getMediaType().equals("DEFAULT") ? TYPE_ORDINRAY : list.get(position).getMediaType().equals("VIDEO") ? TYPE_VIDEO : TYPE_ORDINRAY;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MyViewHolder myViewHolder = null;
        if (type == TYPE_ORDINRAY) {
            myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_communion_search, position);
            // ll_image must be set here before addImageView runs.
            ll_image = myViewHolder.getView(R.id.ll_image);
            addImageView(list.get(position).getImageList());
        } else if (type == TYPE_VIDEO) {
            myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_communion_search2, position);
            //初始化视频
            JCVideoPlayerStandard jcPlayer = myViewHolder.getView(R.id.jcPlayer);
            // The player's parent is a LinearLayout, so its params are cast to that type; only the
            // height is replaced with the precomputed 16:9 value.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jcPlayer.getLayoutParams();
            layoutParams.height = playerHeight;
            jcPlayer.setLayoutParams(layoutParams);
            jcPlayer.setUp(list.get(position).getHomeMedia().getUrl(), "");
            jcPlayer.layout_top.setVisibility(View.GONE);
            GlideUtil.loadImage(context, list.get(position).getHomeMedia().getCoverImage(), "-long169", jcPlayer.thumbImageView);
            // Play presses are forwarded to the host listener rather than handled in the adapter.
            jcPlayer.setOnPlayListencer(new JCVideoPlayer.OnPlayListencer() {
                @Override
                public void play(View view) {
                    onClick.play(view);
                }
            });
        }
        // The views below exist in both row layouts, so they are bound the same way whatever the
        // type.
        LinearLayout ll_all = myViewHolder.getView(R.id.ll_all);//整体布局
        RoundedImageView iv_head = myViewHolder.getView(R.id.iv_head);//头像
        TextView tv_name = myViewHolder.getView(R.id.tv_name);//名称
        TextView tv_time = myViewHolder.getView(R.id.tv_time);//发布时间
        TextView tv_content = myViewHolder.getView(R.id.tv_content);//咨询标题
        ImageView img_type = myViewHolder.getView(R.id.img_type);//身份类型
        TagFlowLayout id_flowlayout_ll = myViewHolder.getView(R.id.id_flowlayout_ll);
        View view_line = myViewHolder.getView(R.id.view_line);//下方分割线
        TextView tv_comm_num = myViewHolder.getView(R.id.tv_comm_num);//评论数量
        // The divider under the last row is hidden but keeps its space (INVISIBLE, not GONE).
        if (position == getCount() - 1) {
            view_line.setVisibility(View.INVISIBLE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        if (list.get(position).getOwnerName() != null) {
            tv_name.setText(list.get(position).getOwnerName().toString());
        } else {
            tv_name.setText("");
        }
        if (list.get(position).getOwnerAvatar() != null) {
            GlideUtil.loadImage(mActivity, list.get(position).getOwnerAvatar(), "none", iv_head);
        } else {
            GlideUtil.loadImage(mActivity, R.drawable.default_head, iv_head);
        }
        tv_time.setText(DateUtil.getStandardDate(list.get(position).getCreateTime()));
        tv_content.setTag(position);
        // With no keyword the plain content is shown; otherwise StringUtils marks the keyword
        // inside it.
        if (TextUtils.isEmpty(keywordString)) {
            tv_content.setText(list.get(position).getContent());
        } else {
            StringUtils.setKeywordHighlight(tv_content, list.get(position).getContent(), keywordString);
        }
        if (!TextUtils.isEmpty(list.get(position).getPassportIcon())) {
            // The identity badge is shown only when the post has an icon URL. It is made three
            // times as wide as its layout height, giving a 3:1 icon.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
            layoutParams.width = layoutParams.height * 3;
            img_type.setVisibility(View.VISIBLE);
            img_type.setLayoutParams(layoutParams);
            GlideUtil.loadImage(mActivity, list.get(position).getPassportIcon(), "none", img_type);
        } else {
            img_type.setVisibility(View.GONE);
        }
        bindTagData(id_flowlayout_ll, position);
        tv_comm_num.setText("评论 · " + list.get(position).getCommentCount());
        tv_comm_num.setTag(position);
        // Row index kept under the tag_img key; onIntoListener reads it back to report which row
        // was clicked.
        ll_all.setTag(R.string.tag_img, position);
        ll_all.setOnClickListener(onIntoListener);
        //去绑定点击事件
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(mActivity, String.valueOf(list.get(position).getOwnerUuid()), list.get(position).getOwnerType());
            }
        });
        return myViewHolder.getConvertView();
    }

    /**
     * Shows the post's tags in the flow layout, or hides the layout when there are none, and
     * builds a new TagAdapter on every bind. Inside that adapter the position passed to tagType is
     * the tag's index in the flow layout, because the inner parameter shadows the row position.
     */
    public void bindTagData(TagFlowLayout id_flowlayout_ll, final int position) {
        final List<String> tagData = list.get(position).getTagList();
        if (CollectionUtils.isNonempty(tagData)) {
            // Reorders the bean's own tag list, so the change persists across binds. Example: tags
            // [a, b, kw] with keyword kw become [kw, a, b]; List.remove drops only the first
            // match.
            if(tagData.contains(keywordString)){
                tagData.remove(keywordString);
                tagData.add(0,keywordString);
            }
            id_flowlayout_ll.setVisibility(View.VISIBLE);
            tagAdapter = new TagAdapter<String>(list.get(position).getTagList()) {
                @Override
                public View getView(FlowLayout parent, int position, final String tagText) {
                    View view = LayoutInflater.from(context).inflate(R.layout.imagetype_item_house, null);
                    TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                    tv_type.setText(tagText);
                    // With no keyword the layout's default background stays. With one, the
                    // matching tag gets the selected background and the others the normal one.
                    if (!TextUtils.isEmpty(keywordString)) {
                        if (TextUtils.equals(keywordString, tagText)) {
                            tv_type.setBackgroundResource(R.drawable.tag_commuion_select);
                        } else {
                            tv_type.setBackgroundResource(R.drawable.tag_commuion);
                        }
                    }
                    tv_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClick.tagType(v, position, tagText);
                        }
                    });
                    return view;
                }
            };
            id_flowlayout_ll.setAdapter(tagAdapter);
        } else {
            id_flowlayout_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 添加图片列表--根据个数展示
     */
    private void addImageView(final List<CommunionImage> imageList) {
        // Fills ll_image with at most three cells. A single image is drawn wide, 1.778 times the
        // side (about 16:9), and two or more are square. Example: side 317 gives a single image
        // (int)(317*1.778) = 563 wide and 317 high.
        if (CollectionUtils.isNonempty(imageList)) {
            ll_image.setVisibility(View.VISIBLE);
            // Clears cells left from a previous post, since row views are recycled.
            ll_image.removeAllViews();
            for (int i = 0; i < imageList.size(); i++) {
                view_image = LayoutInflater.from(context).inflate(R.layout.gv_item_communion, null);
                img_data = (ImageView) view_image.findViewById(R.id.img_data);
                tv_num = (TextView) view_image.findViewById(R.id.tv_num);
                FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();
                if (imageList.size() == 1) {
                    pp.height = imageLength;
                    pp.width = (int) (imageLength * 1.778);
                    img_data.setLayoutParams(pp);
                    GlideUtil.loadImage(context, imageList.get(i).getImageKey(), "-long169", img_data);
                } else {
                    pp.height = imageLength;
                    pp.width = imageLength;
                    // Only the middle cell gets 1dp on each side, which separates the three
                    // squares.
                    if (i == 1) {
                        pp.rightMargin = DensityUtil.dipToPx(context, 1);
                        pp.leftMargin = DensityUtil.dipToPx(context, 1);
                    }
                    img_data.setLayoutParams(pp);
                    GlideUtil.loadImage(context, imageList.get(i).getImageKey(), "-thumb", img_data);
                }
                // The cell's index is its tag, so the click opens the viewer at that image.
                img_data.setTag(i);
                //图片点击事件
                img_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All images of the post are passed, not only the three shown, so the
                        // viewer can page through the full set.
                        imageKeyList.clear();
                        for (CommunionImage communionImage : imageList) {
                            imageKeyList.add(communionImage.getImageKey());
                        }
                        UIHelper.start2ShowImg2(mActivity, imageKeyList, null, (Integer) v.getTag(), v);
                    }
                });
                ll_image.addView(view_image);
                // Stops after the third cell. With more than three images the third cell shows
                // size minus 2 followed by "+". Example: 5 images show "3+", which counts the
                // third image itself plus the two hidden ones.
                if (i == 2) {
                    //展示3张之后，从第三章显示数量
                    if (imageList.size() > 3) {
                        tv_num.setVisibility(View.VISIBLE);
                        tv_num.setText((imageList.size() - 2) + "+");
                    }
                    break;
                }
            }
        } else {
            // Old thumbnails are removed as well, so a recycled row for a post without images
            // shows none.
            ll_image.removeAllViews();
            ll_image.setVisibility(View.GONE);
        }

    }

    /**
     * One listener shared by every row; it always reports isExpand as false.
     */
    private View.OnClickListener onIntoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClick.clickItem(v, (int) v.getTag(R.string.tag_img), false);
        }
    };

    //设置字符串
    public void setKeywordString(String keywordString) {
        this.keywordString = keywordString;
    }

    /**
     * Callbacks the host implements: row clicks, video play presses, and tag clicks carrying the
     * tag text.
     */
    public interface OnClickListener {
        void clickItem(View view, int position, boolean isExpand);//item点击事件

        void play(View view);

        void tagType(View v, int position, String type);
    }

}
