/*
 * Stacks two pages, each measured to the layout's full size, one above the other, and switches
 * between them by scrolling the layout itself: scrollY 0 shows the top page and scrollY equal to
 * the height shows the bottom one. onInterceptTouchEvent takes a vertical drag only when the shown
 * page reports it is at its edge in the pull direction. onTouchEvent then moves the scroll by
 * hand, and on release snapTo animates with the Scroller, which computeScroll steps frame by
 * frame. canPull returns false until setSnapPages has set the pages.
 */
package info.pelnono.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked on top of each other, each as tall as the layout. Pulling up at the bottom of
 * the top page brings in the bottom page; pulling down at the top of the bottom page goes back.
 */
public class McoySnapPageLayout extends ViewGroup {

    /** Direction given to onSnapedCompleted: to the bottom page, or back to the top page. */
    private static final int FLIP_DIRECTION_DOWN = 1;
    private static final int FLIP_DIRECTION_UP = -1;

    /**
     * Each page supplies its root view and whether its own content is scrolled to its top or
     * bottom edge, which decides whether a drag moves the pages.
     */
    public interface McoySnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }

    /**
     * Called from snapTo as the snap animation starts, not when it ends, with FLIP_DIRECTION_DOWN
     * or FLIP_DIRECTION_UP.
     */
    public interface PageSnapedListener {
        void onSnapedCompleted(int derection);
    }

    private McoySnapPage topPage, bottomPage;
    private PageSnapedListener pageSnapListener;
    private final Scroller scroller;
    private final int touchSlop;
    /** 0 while the top page is shown, 1 for the bottom page. */
    private int currentPage = 0;
    private float downY, lastY;
    private boolean dragging;

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
        this.topPage = topPage;
        this.bottomPage = bottomPage;
        // Clears old children, so a second call replaces both pages; index 0 must be the top page
        // and index 1 the bottom one, because onLayout places children by index.
        removeAllViews();
        addView(topPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(bottomPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageSnapListener(PageSnapedListener pageSnapListener) {
        this.pageSnapListener = pageSnapListener;
    }

    public void snapToPrev() {
        snapTo(0);
    }

    private void snapTo(int page) {
        // The difference is taken before currentPage is updated, so 0 to 1 gives 1 (down), 1 to 0
        // gives -1 (up), and a spring back to the same page gives 0 and tells the listener
        // nothing.
        int changed = page - currentPage;
        currentPage = page;
        int target = page * getHeight();
        // Starts from the current scrollY, so a release halfway through a drag animates on from
        // where the finger left it, over 300 ms.
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 300);
        // The invalidate makes the framework call computeScroll, which runs the animation.
        invalidate();
        if (changed != 0 && pageSnapListener != null) {
            pageSnapListener.onSnapedCompleted(changed > 0 ? FLIP_DIRECTION_DOWN : FLIP_DIRECTION_UP);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Asks for another frame until the Scroller reports it is finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is forced to exactly the layout's size, so each page fills the whole
            // view.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at i times the height, so the bottom page starts right below the top
            // page's last pixel.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // Re-pins the scroll to the current page, for example after a size change, but not while a
        // snap animation is running, so the animation is not cut short.
        if (scroller.isFinished()) {
            scrollTo(0, currentPage * height);
        }
    }

    /**
     * True when a move of dy (positive: finger going down) should move the pages, not the page's
     * own content.
     */
    private boolean canPull(float dy) {
        if (topPage == null) {
            return false;
        }
        if (currentPage == 0) {
            // On the top page only a finger moving up (negative dy) at the page's bottom pulls; on
            // the bottom page only a finger moving down at its top does.
            return dy < 0 && topPage.isAtBottom();
        }
        return dy > 0 && bottomPage.isAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy is measured from the down point, so the slop counts the whole movement; lastY
                // is then reset so onTouchEvent scrolls from this point and the page does not jump
                // by the slop.
                if (Math.abs(dy) > touchSlop && canPull(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent instead of the page.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture when no child has taken the down event, so later moves arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down lowers scrollY; the clamp to 0..height keeps the view from
                // going past either page.
                int scrollY = (int) (getScrollY() - (ev.getY() - lastY));
                lastY = ev.getY();
                scrollTo(0, Math.max(0, Math.min(getHeight(), scrollY)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A pull of a fifth of the height turns the page; less springs back.
                int moved = getScrollY() - currentPage * getHeight();
                if (Math.abs(moved) > getHeight() / 5) {
                    snapTo(moved > 0 ? 1 : 0);
                } else {
                    snapTo(currentPage);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
