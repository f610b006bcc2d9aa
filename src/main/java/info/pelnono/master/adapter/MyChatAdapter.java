package info.pelnono.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.bean.chat.Session;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;

import java.util.List;

/**
 * Chat session list with swipe to delete. Each row shows the participant's nickname and avatar, a
 * preview of the latest message, its time and an unread marker.
 */
public class MyChatAdapter extends BaseSwipeAdapter<Session> {

    ViewHolder viewHolder = null;
    LayoutInflater mInflater;
    private OnClickInterface onClickInterface;

    public MyChatAdapter(Context context, List<Session> lists) {
        super(context, lists);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the swipe layout inside each row, which the swipe item manager looks up.
        return R.id.swipe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_mychat, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.img_new = (ImageView) convertView.findViewById(R.id.img_new);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.img_head = (RoundedImageView) convertView.findViewById(R.id.img_head);
            convertView.setTag(viewHolder);
            // New rows are registered with initialize, reused rows with updateConvertView. This
            // keeps the swipe open or closed state tied to the position, not to the recycled view.
            mItemManger.initialize(convertView, position);
        } else {
            mItemManger.updateConvertView(convertView, position);
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Session bean=list.get(position);
        // The session is kept on the delete button, so the click handler gets this row's session
        // from the view instead of a captured position.
        viewHolder.ll_delete.setTag(bean);
        if (bean != null) {
            if(bean.getUnread()>0){
                viewHolder.img_new.setVisibility(View.VISIBLE);
            }else{
                viewHolder.img_new.setVisibility(View.GONE);
            }
            viewHolder.tv_name.setText(bean.getParticipant().getNickname());
            // Only TEXT and IMAGE messages set a preview; other types set nothing here.
            if("TEXT".equals(bean.getLatest().getType())){
                viewHolder.tv_content.setText(bean.getLatest().getContent());

            }else if("IMAGE".equals(bean.getLatest().getType())){
                viewHolder.tv_content.setText("[ 图片 ]");
            }
            viewHolder.tv_time.setText(DateUtil.getStandardDate(bean.getLatest().getDatetime()));
            GlideUtil.loadImage(context,bean.getParticipant().getAvatar(),"-thumb",viewHolder.img_head);
        }
        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete taps do nothing until setOnClickInterface has been called.
                if (onClickInterface != null) {
                    onClickInterface.delete((Session)v.getTag());
                }
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView tv_name,tv_content,tv_time;
        RoundedImageView img_head;
        ImageView img_new;
        LinearLayout ll_delete;
    }


    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    public interface OnClickInterface {
        void delete(Session session);
    }
}
