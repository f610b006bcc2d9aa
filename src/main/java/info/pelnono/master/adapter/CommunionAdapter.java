/*
 * Displays discussion posts in two row layouts, one with up to three image thumbnails and one with
 * an inline video player, picked by the post's media type. Player and thumbnail sizes are derived
 * once from the screen width in the constructor. getView fills a reused holder, inserts hot/latest
 * section headers, draws tags through bindTagData and thumbnails through addImageView, and reports
 * taps on rows, tags and videos to the caller's OnClickListener. addImageView and the tag adapter
 * work through instance fields that getView reassigns per row, so they rely on being called from
 * getView in that order.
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
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class CommunionAdapter extends BasicAdapter<ResultDiscussBean> {
    /**
     * Caller callback that receives row, tag and video taps.
     */
    OnClickListener onClick;
    /**
     * When true, getView never touches the section header views.
     */
    boolean isHideTitle = false;
    Activity mActivity;

    /**
     * Video height in pixels for a 16:9 frame, fixed at construction.
     */
    private int playerHeight = 0;
    private static final int TYPE_ORDINRAY = 0;
    private static final int TYPE_VIDEO = 1;
    /**
     * Side of one square thumbnail in pixels.
     */
    private int imageLength = 0;
    private int dip_distance = 0;

    /**
     * Scratch list rebuilt on every thumbnail tap with all image keys of the tapped post.
     */
    List<String> imageKeyList = new ArrayList<>();
    /**
     * 进入评论列表
     */
    private View.OnClickListener onIntoCommListener;
    /**
     * 进入详情
     */
    private View.OnClickListener onIntoListener;

    /**
     * Tag highlighted in the tag rows and moved to the front of each post's tag list.
     */
    private String selectTag;

    private int contentWidth;

    public CommunionAdapter(Context context, List<ResultDiscussBean> list, Activity activity, OnClickListener listener) {
        super(context, list);
        this.mActivity = activity;
        this.onClick = listener;
        // Example: if the screen is 1080px and 40dp is 120px, the player is (1080 − 120) × 0.5625
        // = 540px tall.
        playerHeight = (int) ((DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 40)) * 0.5625);
        contentWidth = DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 40);
        // Three thumbnails share the width left after 43dp; e.g. a 1080px screen with 43dp as
        // 129px gives (1080 − 129) / 3 = 317px each.
        imageLength = (DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 43)) / 3;
        dip_distance = DensityUtil.dipToPx(context, 1.5f);
        onIntoCommListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the clicked view to carry its row position as an Integer plain tag, as
                // tv_content and tv_comm_num do; true marks a tap from the comment entry.
                CommunionAdapter.this.onClick.clickItem(v, (Integer) v.getTag(), true);
            }
        };
        onIntoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position stored under the R.string.tag_img key, as set on ll_all;
                // false marks a tap that opens the post details.
                CommunionAdapter.this.onClick.clickItem(v, (Integer) v.getTag(R.string.tag_img), false);
            }
        };
    }

    public CommunionAdapter(Context context, List<ResultDiscussBean> list, Activity activity, OnClickListener listener, boolean isHideTitle, String selectTag) {
        this(context, list, activity, listener);
        this.isHideTitle = isHideTitle;
        this.selectTag=selectTag;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so ListView keeps separate recycle pools and a video row is never reused
        // for an image row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // DEFAULT and any other media type map to the image layout; only VIDEO gets the player
        // layout.
        return list.get(position).getMediaType().equals("DEFAULT") ? TYPE_ORDINRAY : list.get(position).getMediaType().equals("VIDEO") ? TYPE_VIDEO : TYPE_ORDINRAY;
    }

    public void setSelectTag(String selectTag){
        // Takes effect on rows bound after this call; visible rows keep their tag look until they
        // are redrawn.
        this.selectTag=selectTag;
    }

    /**
     * Per-row scratch fields: getView and addImageView overwrite them for each row, so they only
     * hold the latest row's views.
     */
    TagAdapter tagAdapter;
    ImageView img_data;
    TextView tv_num;
    View view_image;
    LinearLayout ll_image;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MyViewHolder myHolder = null;
        if (type == TYPE_ORDINRAY) {
            myHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_communion, position);
            // Must be assigned before addImageView, which writes thumbnails into this field.
            ll_image = myHolder.getView(R.id.ll_image);
            addImageView(list.get(position).getImageList());
        } else if (type == TYPE_VIDEO) {
            myHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_communion2, position);
            JCVideoPlayerStandard jcPlayer = myHolder.getView(R.id.jcPlayer);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jcPlayer.getLayoutParams();
            // Forces the height computed in the constructor, whatever the layout declares.
            layoutParams.height = playerHeight;
            jcPlayer.setLayoutParams(layoutParams);
            jcPlayer.setUp(list.get(position).getHomeMedia().getUrl(), "");
            // Hides the player's top bar inside list rows.
            jcPlayer.layout_top.setVisibility(View.GONE);
            GlideUtil.loadImage(context, list.get(position).getHomeMedia().getCoverImage(), "-long169", jcPlayer.thumbImageView);
            // Play taps go straight to the caller's play callback.
            jcPlayer.setOnPlayListencer(new JCVideoPlayer.OnPlayListencer() {
                @Override
                public void play(View view) {
                    onClick.play(view);
                }
            });
        }
        LinearLayout ll_all = myHolder.getView(R.id.ll_all);
        RoundedImageView iv_head = myHolder.getView(R.id.iv_head);
        TextView tv_name = myHolder.getView(R.id.tv_name);
        TextView tv_time = myHolder.getView(R.id.tv_time);
        TextView tv_content = myHolder.getView(R.id.tv_content);
        View view_distance = myHolder.getView(R.id.view_distance);
        LinearLayout ll_title = myHolder.getView(R.id.ll_title);
        View view_line_title = myHolder.getView(R.id.view_line_title);
        ImageView img_title = myHolder.getView(R.id.img_title);
        TextView tv_title = myHolder.getView(R.id.tv_title);
        TagFlowLayout id_flowlayout_ll = myHolder.getView(R.id.id_flowlayout_ll);
        View view_line = myHolder.getView(R.id.view_line);
        TextView tv_comm_num = myHolder.getView(R.id.tv_comm_num);
        final ImageView img_type=  myHolder.getView(R.id.img_type);
        if (!isHideTitle) {
            // A header appears at row 0 and wherever isHot flips between neighbors; e.g. hot, hot,
            // new, new puts headers on rows 0 and 2, so hot posts must be grouped together to get
            // one header per group.
            if (position == 0 || getItem(position).isHot() != getItem(position - 1).isHot()) {
                view_distance.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.VISIBLE);
                view_line_title.setVisibility(View.VISIBLE);
                if (getItem(position).isHot()) {
                    img_title.setImageResource(R.drawable.communion_hot);
                    tv_title.setText("置顶");
                } else {
                    img_title.setImageResource(R.drawable.communion_new);
                    tv_title.setText("最新");
                }
            } else {
                view_distance.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                view_line_title.setVisibility(View.GONE);
            }
        }
        if (position == getCount() - 1) {
            // INVISIBLE hides the last row's divider while keeping its space.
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
            // A null avatar falls back to the bundled default head image.
            GlideUtil.loadImage(mActivity, R.drawable.default_head, iv_head);
        }
        tv_time.setText(DateUtil.getStandardDate(list.get(position).getCreateTime()));
        // This plain tag carries the position for onIntoCommListener.
        tv_content.setTag(position);
        tv_content.setText(list.get(position).getContent());
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)img_type.getLayoutParams();
        // Only these five owner types get a visible badge; every other type, including null, hides
        // it.
        if ("INSPECTOR".equals(list.get(position).getOwnerType()) || "MANAGER".equals(list.get(position).getOwnerType())|| "DECORATOR".equals(list.get(position).getOwnerType())|| "ASSISTANT".equals(list.get(position).getOwnerType())|| "DESIGNER".equals(list.get(position).getOwnerType())) {
            // The badge is three times as wide as it is tall.
            layoutParams.width = layoutParams.height * 3;
            img_type.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(mActivity, list.get(position).getPassportIcon(), "none", img_type);
        } else {
            img_type.setVisibility(View.GONE);
        }
        // Applied in both branches; in the hidden case the params are set back unchanged.
        img_type.setLayoutParams(layoutParams);

        /***
         *查看tag绑定数据
         */
        bindTagData(id_flowlayout_ll,position);
        // Shows e.g. "评论 · 12" for a post with 12 comments.
        tv_comm_num.setText("评论 · " + list.get(position).getCommentCount());
        tv_comm_num.setTag(position);
        // Keyed tag, separate from the plain tag, read back by onIntoListener.
        ll_all.setTag(R.string.tag_img, position);
        ll_all.setOnClickListener(onIntoListener);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the post up at tap time with the captured position, so the target depends
                // on the list as it is then.
                UIHelper.toAllUser(mActivity, String.valueOf(list.get(position).getOwnerUuid()), list.get(position).getOwnerType());
            }
        });


        return myHolder.getConvertView();
    }


    /**
     * Shows a post's tags in the flow layout, or hides the layout when the post has none.
     */
    public void bindTagData(TagFlowLayout id_flowlayout_ll,final int position) {
        final  List<String> tagData = list.get(position).getTagList();
        if (CollectionUtils.isNonempty(tagData)) {
            // Moves selectTag to the front of tagData; e.g. tags [A, B, C] with selectTag B become
            // [B, A, C], changing the list the bean returned.
            if(tagData.contains(selectTag)){
                tagData.remove(selectTag);
                tagData.add(0,selectTag);
            }
            id_flowlayout_ll.setVisibility(View.VISIBLE);
            // A fresh TagAdapter is built on every bind and kept in the shared tagAdapter field.
            tagAdapter = new TagAdapter<String>(list.get(position).getTagList()) {
                @Override
                public View getView(FlowLayout parent, final int position, final String tag) {
                    View view = LayoutInflater.from(context).inflate(R.layout.imagetype_item_house, null);
                    TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                    tv_type.setText(tag);
                    // With no selectTag, the background from the item layout is kept.
                    if(!TextUtils.isEmpty(selectTag)){
                        if(TextUtils.equals(selectTag,tag)){
                            tv_type.setBackgroundResource(R.drawable.tag_commuion_select);
                        }else{
                            tv_type.setBackgroundResource(R.drawable.tag_commuion);
                        }
                    }
                    tv_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClick.tagType(v, position, tag);
                        }
                    });
                    return view;
                }
            };
            id_flowlayout_ll.setAdapter(tagAdapter);
        }else{
            id_flowlayout_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Fills ll_image with at most three thumbnails for one post.
     */
    private void addImageView(final List<CommunionImage> imageList) {
        if (CollectionUtils.isNonempty(imageList)) {
            ll_image.setVisibility(View.VISIBLE);
            ll_image.removeAllViews();
            for (int i = 0; i < imageList.size(); i++) {
                // Each thumbnail is inflated without a parent and then added to ll_image below.
                view_image = LayoutInflater.from(context).inflate(R.layout.gv_item_communion, null);
                img_data = view_image.findViewById(R.id.img_data);
                tv_num = view_image.findViewById(R.id.tv_num);
                FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();
                // A single image is shown wide: height imageLength and width near 16:9, e.g. 317 ×
                // 1.778 gives 563px.
                if (imageList.size() == 1) {
                    pp.height = imageLength;
                    pp.width = (int) (imageLength * 1.778);
                    img_data.setLayoutParams(pp);
                    GlideUtil.loadImage(context, imageList.get(i).getImageKey(), "-long169", img_data);
                } else {
                    pp.height = imageLength;
                    pp.width = imageLength;
                    // Only the middle thumbnail gets 1dp side margins, separating it from its
                    // neighbors.
                    if (i == 1) {
                        pp.rightMargin = DensityUtil.dipToPx(context, 1);
                        pp.leftMargin = DensityUtil.dipToPx(context, 1);
                    }
                    img_data.setLayoutParams(pp);
                    GlideUtil.loadImage(context, imageList.get(i).getImageKey(), "-thumb", img_data);
                }
                // Index into the full image list, passed to the viewer as the starting picture.
                img_data.setTag(i);
                img_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the keys of every image, not just the three shown, so the
                        // viewer can page through all of them.
                        imageKeyList.clear();
                        for (CommunionImage communionImage : imageList) {
                            imageKeyList.add(communionImage.getImageKey());
                        }
                        UIHelper.start2ShowImg2(mActivity, imageKeyList,
                                null, (int) v.getTag(), v);
                    }
                });
                ll_image.addView(view_image);
                // Stops after the third thumbnail; with more than three images its overlay counts
                // the rest, e.g. 5 images show "3+" because 5 − 2 is evaluated before the string
                // is joined.
                if (i == 2) {
                    if (imageList.size() > 3) {
                        tv_num.setVisibility(View.VISIBLE);
                        tv_num.setText(imageList.size() - 2 + "+");
                    }
                    break;
                }
            }
        } else {
            // Visibility is left as it was; only the old thumbnails are removed.
            ll_image.removeAllViews();
        }

    }

    /**
     * Callbacks the host screen implements for taps inside rows.
     */
    public interface OnClickListener {
        /**
         * 进入详情或评论列表
         *
         * @param view
         * @param position 下标
         * @param isComm   true；评论列表进入，false；发布详情进入
         */
        public void clickItem(View view, int position, boolean isComm);

        /**
         * 频道分类点击
         */
        public void tagType(View view, int position, String tag);

        /**
         * 视频点击
         */
        public void play(View view);
    }

}
