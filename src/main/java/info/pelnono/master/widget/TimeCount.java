/*
 * Counts down on a TextView such as a resend button. Each tick disables it, greys the text and
 * shows the whole seconds left; on finish it re-enables the view and restores the finish text,
 * background and color. isRun is true from construction until onFinish, but counting begins only
 * when start() is called.
 */
package info.pelnono.master.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import info.pelnono.master.R;

/**
 * 计时器
 */
public class TimeCount extends CountDownTimer {
    private TextView tv;
    public boolean isRun = false;
    private int defaultCompleteBackgroundRes=R.drawable.login_shape_light;
    private String defaultCompleteTextColor="#3B3A38";

    public TimeCount(long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.isRun = true;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        isRun = false;
        tv.setText("重新获取");
        tv.setEnabled(true);
        // A resource of 0, set through setCompleteRes, keeps the current background.
        if(defaultCompleteBackgroundRes!=0){
            tv.setBackgroundResource(defaultCompleteBackgroundRes);
        }
        tv.setTextColor(Color.parseColor(defaultCompleteTextColor));
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程中...
        tv.setEnabled(false);
        tv.setTextColor(Color.parseColor("#989898"));
        // Whole seconds, truncated: 59600 ms shows "59s".
        tv.setText(millisUntilFinished / 1000 + "s");
    }

    public void setCompleteRes(int backgroundRes){
        defaultCompleteBackgroundRes=backgroundRes;
    }
}
