/*
 * Gives MyDiscussAdapter a click handler at construction. Tapping a tag opens a search for it from
 * the given activity, and tapping a row opens the detail page of that discussion.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;

import java.util.List;

/**
 * The discussions of "我的工地消息": the rows of MyDiscussAdapter, whose taps open the discussion
 * or search its tag from the given activity.
 */
public class MyProjectMsgAdapter extends MyDiscussAdapter {

    public MyProjectMsgAdapter(Context context, List<ResultDiscussBean> list, final Activity activity) {
        super(context, list, activity);
        setOnClick(new OnClickListener() {
            @Override
            public void tagType(String tag) {
                UIHelper.toCommunionSearchDetail(activity, tag);
            }

            @Override
            public void clickItem(int position) {
                Intent i = new Intent(activity, CommunionDetailsActivity.class);
                // The tapped position indexes the backing list directly, and the id travels under
                // the extra key "id".
                i.putExtra("id", MyProjectMsgAdapter.this.list.get(position).getId());
                activity.startActivity(i);
            }
        });
    }
}
