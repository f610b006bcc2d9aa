package info.pelnono.master.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import info.pelnono.master.widget.pagetransformers.Mode;

/**
 * ViewPager whose swiping can be turned off, with a page change effect.
 */
public class MyViewPager extends ViewPager {

    private boolean scrollble = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    public void setMode(Mode mode) {
        if (mode == Mode.LEFT_OVERLAY) {
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // A page moving out to the left is held in place, so the next one covers it.
                    if (position < 0 && position > -1) {
                        page.setTranslationX(-position * page.getWidth());
                    } else {
                        page.setTranslationX(0);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
