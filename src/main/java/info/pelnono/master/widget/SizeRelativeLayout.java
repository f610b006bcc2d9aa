/*
 * Reports the soft keyboard opening or closing by comparing each heightMeasureSpec with the
 * previous one: a smaller value calls open, a larger one calls close, and an equal one does
 * nothing. The first measure only records a baseline. Raw specs are compared, so the result tracks
 * size only while the measure mode stays the same.
 */
package info.pelnono.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import info.pelnono.master.utils.LogUtil;

public class SizeRelativeLayout extends RelativeLayout {
    /**
     * -1 means no measure has happened yet.
     */
    private long oldHeiht = -1;
    InputMethodListencer inputMethodListencer;

    public void setInputMethodListencer(InputMethodListencer inputMethodListencer) {
        this.inputMethodListencer = inputMethodListencer;
    }

    public SizeRelativeLayout(Context context) {
        super(context);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LogUtil.i("SizeRelativeLayout", "heightMeasureSpec:" + heightMeasureSpec);

        if (oldHeiht == -1) {
            oldHeiht = heightMeasureSpec;
        } else {
            if (inputMethodListencer != null) {
                if (heightMeasureSpec - oldHeiht < 0) {
                    inputMethodListencer.open();
                } else if (heightMeasureSpec - oldHeiht > 0) {
                    inputMethodListencer.close();
                }
            }
            oldHeiht = heightMeasureSpec;
        }


    }

    public interface InputMethodListencer {

        void close();

        void open();
    }


}
