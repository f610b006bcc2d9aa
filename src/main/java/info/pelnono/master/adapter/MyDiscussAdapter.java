/*
 * Lists the user's own discussion posts in item_my_topic rows. Each row shows time, content,
 * comment count, an image grid of at most three cells and a flow of tags. The constructor
 * precomputes pixel sizes from screen width. getView then uses them to pick the grid's column
 * count and width from the number of images, and reuses the grid's CommunionGridViewAdapter when
 * one is already attached. Row taps and tag taps go to the OnClickListener set through setOnClick,
 * while grid taps open the image viewer with the post's image keys.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MyDiscussAdapter extends BasicAdapter<ResultDiscussBean> {
    Activity mActivity;
    TagAdapter tagAdapter;
    int imageWidth;
    int imageHeight;

    public MyDiscussAdapter(Context context, List<ResultDiscussBean> list, Activity activity) {
        super(context, list);
        mActivity=activity;
        // contentWidth is the screen width less 40 dp. imageLength is one third of the screen
        // width less 43 dp, and dip_distance is a 1.5 dp gap. The field initializers of 0 below
        // run before this constructor body, so these values are not reset.
        contentWidth = DensityUtil.getScreenWidth(activity)-DensityUtil.dipToPx(context, 40);
        imageLength = (DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 43)) / 3;
        dip_distance = DensityUtil.dipToPx(context, 1.5f);
        imageWidth = DensityUtil.getScreenWidth(activity)-DensityUtil.dipToPx(context, 30);
        // imageHeight is 0.5625 of imageWidth, a 16:9 ratio. For example, a width of 990 px gives
        // 556.
        imageHeight = (int) (imageWidth * 0.5625);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    List<String> tagList = new ArrayList<>();
    /**
     * Must be set through setOnClick before rows or tags are tapped, since both click handlers
     * call it without a null check.
     */
    private OnClickListener onClick;
    private int imageLength = 0;
    private int contentWidth = 0;
    private int dip_distance = 0;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent,R.layout.item_my_topic, position);
        TagFlowLayout id_flowlayout_ll= (TagFlowLayout) myViewHolder.getView(R.id.id_flowlayout_ll);
        TextView tv_exchange_comm= (TextView) myViewHolder.getView(R.id.tv_exchange_comm);
        TextView tv_count= (TextView) myViewHolder.getView(R.id.tv_count);
        final TextView tv_communion_time= (TextView) myViewHolder.getView(R.id.tv_close_time);
        LinearLayout ll_all = (LinearLayout) myViewHolder.getView(R.id.ll_all);
        tv_communion_time.setText(DateUtil.getStandardDate(list.get(position).getCreateTime()));
        tv_exchange_comm.setText(list.get(position).getContent());
        tv_count.setText("评论 · "+list.get(position).getCommentCount()+"");

        MyGridView gv_image=(MyGridView)myViewHolder.getView(R.id.gv_image);
        if(CollectionUtils.isNonempty(list.get(position).getImageList())){

            List<String> keyList=new ArrayList<>();
            for(CommunionImage communionImage:list.get(position).getImageList()){
                keyList.add(communionImage.getImageKey());
            }
            // The tag is set to the full key list before the local variable is narrowed to three
            // items below. The item-click handler therefore opens the viewer with every image key,
            // not only the visible ones.
            gv_image.setTag(keyList);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gv_image.getLayoutParams();
            // One image gets a single column about 1.778 cells wide (16:9). Two images get two
            // cells plus one gap. Three or more fill contentWidth with three columns. For example,
            // with imageLength 330, one image is 586 px wide.
            if(keyList.size()==1){
                gv_image.setNumColumns(1);
                layoutParams.width = (int)(imageLength*1.778);
            }else if(keyList.size()==2){
                gv_image.setNumColumns(2);
                layoutParams.width = imageLength*2 + dip_distance;
            }else{
                layoutParams.width = contentWidth;
                gv_image.setNumColumns(3);

            }
            gv_image.setLayoutParams(layoutParams);

            // At most three keys are shown. The full image count is still passed to the grid
            // adapter as its num value.
            if(keyList.size()>3){
                keyList = keyList.subList(0, 3);
            }
            gv_image.setVisibility(View.VISIBLE);
            // A recycled row already carries an adapter, so it is updated in place instead of
            // being replaced.
            if (gv_image.getAdapter()==null){
                CommunionGridViewAdapter communionGridViewAdapter = new CommunionGridViewAdapter(context, keyList,mActivity,list.get(position).getImageList().size());
                gv_image.setAdapter(communionGridViewAdapter);
            }else {
                CommunionGridViewAdapter communionGridViewAdapter = (CommunionGridViewAdapter) gv_image.getAdapter();
                communionGridViewAdapter.setNum(list.get(position).getImageList().size());
                communionGridViewAdapter.resetData(keyList);
            }
        }else{
            gv_image.setVisibility(View.GONE);
        }

        bindTagData(id_flowlayout_ll, position);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This inner position is the tapped cell's index within the grid, which shadows
                // the row position. The key list is read from the grid's tag, so it matches
                // whatever post the row currently shows.
                UIHelper.start2ShowImg2(mActivity, (List<String>)parent.getTag(), null, position, view);
            }
        });
        // The position is stored on the tag so the shared listener reports the row currently
        // bound, not the one captured when the listener was made.
        ll_all.setTag(position);
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.clickItem((int)v.getTag());
            }
        });

        return myViewHolder.getConvertView();
    }

    /**
     * Builds a new TagAdapter for every bind, inflating one imagetype_item_house view per tag.
     * Each tag's tap sends its own text to onClick.tagType. An empty or null tag list hides the
     * flow layout.
     */
    public void bindTagData(TagFlowLayout id_flowlayout_ll,final int position){
        if(CollectionUtils.isNonempty(list.get(position).getTagList())){
            id_flowlayout_ll.setVisibility(View.VISIBLE);

            tagAdapter=new TagAdapter<String>(list.get(position).getTagList()) {
                @Override
                public View getView(FlowLayout parent, int position, final String str) {
                    View view = LayoutInflater.from(context).inflate(R.layout.imagetype_item_house, null);
                    TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                    tv_type.setText(str);
                    tv_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClick.tagType(str);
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
    public interface OnClickListener {
        void clickItem(int position);//点击item
        void tagType(String type);//点击标签

    }

    public void setOnClick(OnClickListener onClick){
        this.onClick = onClick;
    }
}
