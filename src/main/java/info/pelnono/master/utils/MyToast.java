/*
 * Shows a custom toast-like view in its own window for a fixed time. The constructor inflates the
 * layout and builds the window parameters, settext fills the two text views, and show adds the
 * view to the WindowManager and schedules its removal after showIime milliseconds. Calling show
 * while the view is visible cancels the pending removal and schedules a new one, so the display
 * time restarts without the view being added again.
 */
package info.pelnono.master.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import info.pelnono.master.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：toast 基类
 */
public class MyToast {
    /**
     * Display time in milliseconds for Timer.schedule; 2000 until the constructor replaces it.
     */
    long showIime = 2000;
    private Timer mTimer;
    public TextView percentageTV, chapterNameTV;
    private View mToastView;
    private WindowManager mWdm;
    /**
     * True from addView until the posted removal runs; it decides whether show adds the view or
     * only reschedules its removal.
     */
    private boolean mIsShow;
    private WindowManager.LayoutParams mParams;
    AnimatorSet animatorSet;
    ObjectAnimator bounceAnimX;
    ObjectAnimator bounceAnimY;
    ObjectAnimator alphaAnim;
    RelativeLayout rl_content;

    /**
     * 构造方法
     *
     * @param context  context
     * @param showIime 显示时间
     */
    public MyToast(Context context, long showIime) {
        this.showIime = showIime;

        mIsShow = false;
        mWdm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mToastView = getView(LayoutInflater.from(context));
        setParams();
    }

    public View getView(final LayoutInflater inflater) {

        View view = inflater.inflate(
                R.layout.toast_base, null);
        chapterNameTV = (TextView) view.findViewById(R.id.chapterName);
        percentageTV = (TextView) view.findViewById(R.id.percentage);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        return view;

    }

    private void setParams() {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.anim_view;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not focusable and not touchable, so input goes to whatever lies beneath; the screen
        // stays on while the view is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.gravity = Gravity.CENTER;
    }

    public void settext(String chapterName, String percentage) {
        // A null chapter name keeps the previous text, while a null percentage shows a fixed
        // placeholder instead.
        if (chapterName != null)
            chapterNameTV.setText(chapterName);
        if (percentage != null)
            percentageTV.setText(percentage);
        else
            percentageTV.setText("^O^");
    }

    public void show() throws Exception {
        // Already showing: only the old timer is cancelled, so the view stays attached and the new
        // timer below sets a fresh deadline.
        if (mIsShow) {
            cancel();
        } else {
            mIsShow = true;
            mWdm.addView(mToastView, mParams);
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread; the view is removed on the UI thread that added it.
                mToastView.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                        mIsShow = false;
                    }
                });
            }
        }, showIime);
    }

    public void cancel() {
        // Stops the pending removal only; the view and mIsShow stay as they are until a later show
        // schedules another removal.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void removeView() {
        try {
            // Exceptions, such as removing a view that is not attached, are printed instead of
            // thrown.
            if (mWdm != null && mToastView != null) {
                mWdm.removeView(mToastView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
