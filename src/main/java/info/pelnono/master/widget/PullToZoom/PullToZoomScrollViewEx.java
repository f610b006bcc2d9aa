/*
 * Builds a vertical column, the header frame first and then the content, and installs it as the
 * ScrollView's only child on the first setter call; inside the header frame the zoom view lies
 * beneath the header view. Zooming works only once setHeaderLayoutParams has given a positive
 * resting height: while the view is scrolled to the top, onTouchEvent then turns a downward finger
 * movement into a taller header frame, and on release animates the height back to that resting
 * value. With parallax on, onScrollChanged also shifts the header by half the scroll.
 */
package info.pelnono.master.widget.PullToZoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with a header over a zoom view (a picture) and the content below. Pulling down at the
 * top stretches the header and so enlarges the picture; on release it springs back. With parallax
 * the header moves at half speed when the content scrolls.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final LinearLayout rootContainer;
    private final FrameLayout headerContainer;
    private View zoomView, headerView;
    private boolean parallax = true;
    private int headerHeight;
    /**
     * -1 marks that no earlier finger position is known.
     */
    private float lastY = -1;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the header and content column in as the only child, once.
     */
    private void attach() {
        // The column has no parent only before the first call, so later setters leave it in place;
        // removeAllViews drops any child given in the layout, since a ScrollView holds only one.
        if (rootContainer.getParent() == null) {
            removeAllViews();
            addView(rootContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setZoomView(View zoomView) {
        attach();
        if (this.zoomView != null) {
            headerContainer.removeView(this.zoomView);
        }
        this.zoomView = zoomView;
        // Index 0 puts the zoom view beneath the header view in the frame, whichever setter runs
        // first.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        attach();
        if (this.headerView != null) {
            headerContainer.removeView(this.headerView);
        }
        this.headerView = headerView;
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        attach();
        // Keeps only the header frame at index 0, so new content replaces the old.
        while (rootContainer.getChildCount() > 1) {
            rootContainer.removeViewAt(1);
        }
        rootContainer.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // The resting height for zooming; MATCH_PARENT or WRAP_CONTENT are negative, which leaves
        // zooming off because onTouchEvent needs a value above 0.
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallax) {
            // Half the scroll offset: scrolled 200 px, the header moves down 100 px, so it appears
            // to scroll away at half speed.
            headerContainer.setTranslationY(t / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Covers a move that arrives without a down seen here, so the first delta is 0
                    // and not a jump.
                    if (lastY < 0) {
                        lastY = ev.getY();
                    }
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    int current = headerContainer.getLayoutParams().height;
                    // Acts only at the top, and stretches on a downward move or shrinks on an
                    // upward move while the header is still taller than rest, so the user can push
                    // it back before letting go.
                    if (getScrollY() == 0 && (dy > 0 || current > headerHeight)) {
                        // Half the finger's distance goes into stretching the header.
                        setHeaderHeight(Math.max(headerHeight, (int) (current + dy / 2)));
                        // Consumed here, so the ScrollView does not also scroll during the
                        // stretch.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    int stretched = headerContainer.getLayoutParams().height;
                    if (stretched > headerHeight) {
                        // Animates the height back to rest over 200 ms; nothing runs if the header
                        // was not stretched.
                        ValueAnimator animator = ValueAnimator.ofInt(stretched, headerHeight);
                        animator.setDuration(200);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                setHeaderHeight((Integer) animation.getAnimatedValue());
                            }
                        });
                        animator.start();
                    }
                    break;
            }
        }
        // Every other event, and any move that did not stretch the header, goes to the normal
        // ScrollView handling.
        return super.onTouchEvent(ev);
    }
}
