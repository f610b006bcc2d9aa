/*
 * Shows a full-screen dropdown of projects whose list slides down from above the screen while a
 * background view fades in, and closes it by reversing those animations before dismissing. show
 * toggles between opening and closing and keeps isShow and the caller's arrow icon in step; the
 * dismiss listener resets both whichever way the window closes. Item clicks go straight to the
 * listener passed in, and bingData creates the adapter on first call and refreshes it afterwards.
 */
package info.pelnono.master.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import info.pelnono.master.R;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.bean.Project;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class ProjectListPopupWindow extends PopupWindow {
    /**
     * Set by show when opening and cleared both by show's close branch and by the dismiss
     * listener.
     */
    public boolean isShow = false;
    /**
     * True while the close animation runs, so a second destory call during those 300 ms returns
     * without starting another animation.
     */
    boolean isRunClose = false;
    View mainView;

    Activity mActivity;
    ListView lv_file;
    MyProjectAdapter adapter;
    View view_bg, footerView;
    ImageView mImageView;

    public ProjectListPopupWindow(Activity activity, AdapterView.OnItemClickListener onItemClickListener, ImageView imageView) {
        super(activity);
        this.mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.pop_projectlist, null);
        footerView = inflater.inflate(R.layout.layout_bindproject_footerview, null);
        lv_file = (ListView) mainView.findViewById(R.id.lv_file);
        view_bg = mainView.findViewById(R.id.view_bg);
        // Added here, before bingData sets the adapter; before API 19 ListView only accepts
        // footers added ahead of setAdapter.
        lv_file.addFooterView(footerView);
        this.mImageView = imageView;
        // 设置弹出窗体的View
        this.setContentView(mainView);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // Outside touches do not dismiss; closing goes through a tap on view_bg or a second show
        // call.
        this.setOutsideTouchable(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full height lets view_bg receive taps across the rest of the screen below the anchor.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.anim_null);

        lv_file.setOnItemClickListener(onItemClickListener);

        // Runs however the window is dismissed, so isShow and the icon are reset even if dismiss
        // is called directly.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                mImageView.setImageResource(R.drawable.selectphoto_close);
            }
        });
        // Taps on the background start the animated close instead of dismissing at once.
        view_bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                destory();
            }
        });
    }

    public void destory() {
        if (!isRunClose) {
            // Slides the list up by one full screen height over 300 ms, e.g. translationY 0 to
            // -1920 on a 1920-pixel screen; the 200 ms fade ends before the slide.
            ObjectAnimator ojectAnimator = ObjectAnimator.ofFloat(lv_file, "translationY", new float[]{0.0F, -DensityUtil.getScreenHeight(mActivity)}).setDuration(300L);
            ObjectAnimator.ofFloat(view_bg, "alpha", new float[]{1, 0}).setDuration(200L).start();
            ojectAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator paramAnonymousAnimator) {
                    isRunClose = true;
                }

                public void onAnimationEnd(Animator paramAnonymousAnimator) {
                    isRunClose = false;
                    // Dismissal is posted to the looper of the thread running this callback, so it
                    // happens after the animator's end callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }

                // A cancelled close only clears the flag; the window stays shown.
                public void onAnimationCancel(Animator paramAnonymousAnimator) {
                    isRunClose = false;
                }

                public void onAnimationRepeat(Animator paramAnonymousAnimator) {
                }
            });
            ojectAnimator.start();
        }
    }

    /**
     * Later calls pass the new list to the existing adapter through resetData rather than
     * replacing the adapter.
     */
    public void bingData(List<Project> list) {
        if (adapter == null) {
            lv_file.setAdapter(adapter = new MyProjectAdapter(mActivity, list));
        } else {
            adapter.resetData(list);
        }
    }

    public class MyProjectAdapter extends BasicAdapter<Project> {
        public MyProjectAdapter(Context context, List<Project> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.project_lv_item, position);
            TextView tv_address = (TextView) myViewHolder.getView(R.id.tv_address);
            // Community and address are joined with no separator, so "A" and "12" show as "A12".
            tv_address.setText(list.get(position).getInfo().getCommunity() + list.get(position).getInfo().getAddress());
            return myViewHolder.getConvertView();
        }

    }

    public void show(View view) {
        if (!isShow) {
            mImageView.setImageResource(R.drawable.selectphoto_open);
            showAsDropDown(view);
            isShow = true;
        } else {
            mImageView.setImageResource(R.drawable.selectphoto_close);
            destory();
            isShow = false;
        }

    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        // Starts from -screen height every time, which is also where destory leaves the list, so
        // each opening slides it fully into view in 300 ms.
        ObjectAnimator.ofFloat(lv_file, "translationY", new float[]{-DensityUtil.getScreenHeight(mActivity), 0}).setDuration(300L).start();
        ObjectAnimator.ofFloat(view_bg, "alpha", new float[]{0f, 1f}).setDuration(300L).start();

    }
}
