/*
 * Shows one page per data item in a ViewPager, with a row of dots pinned bottom centre. setPages
 * installs an adapter that builds each page from a fresh Holder; setPageIndicator makes one dot
 * per item, and setPages rebuilds the dots from the stored ids whenever the pages change.
 * startTurning posts turnTask on the handler, which moves to the next page every turningTime ms
 * and reposts itself; stopTurning removes it. Touches pause turning on down and restart it on up
 * or cancel while canTurn is set.
 */
package info.pelnono.master.widget.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import info.pelnono.master.widget.MyViewPager;
import info.pelnono.master.widget.convenientbanner.holder.CBViewHolderCreator;
import info.pelnono.master.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages that turns to the next page by itself, with a row of dots for the current page.
 * Touching it pauses the turning and tells the GestureListencer.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT
    }

    public interface GestureListencer {
        void down();

        void leave();
    }

    private final MyViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Kept so setPages can rebuild the dots for a new page count.
     */
    private int[] indicatorIds;
    private List<T> datas = new ArrayList<>();
    private GestureListencer gestureListencer;
    private final Handler handler = new Handler();
    /**
     * Whether turnTask may run now; cleared during a touch.
     */
    private boolean turning;
    /**
     * Whether the caller asked for turning; cleared only by stopTurning, so a touch can resume it.
     */
    private boolean canTurn;
    /**
     * Delay in milliseconds, reused when turning resumes after a touch.
     */
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 page, or while paused, the task neither turns nor reposts, which ends
            // the chain.
            if (turning && datas.size() > 1) {
                // With 3 pages, page 2 goes to (2 + 1) % 3 = 0, so the banner wraps to the first
                // page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
                handler.postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new MyViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        // 8 dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        indicator.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for both automatic and swiped page changes, so the dots always follow the
                // pager.
                showIndicator(position);
            }
        });
    }

    public ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> holderCreator, final List<T> datas) {
        // The adapter reads the parameter list, and turnTask and the dots read this field; both
        // hold the same list.
        this.datas = datas;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = holderCreator.createHolder();
                View view = holder.createView(getContext());
                // Position indexes the list directly; the count equals the list size, so pages do
                // not repeat.
                holder.UpdateUI(getContext(), position, datas.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Dots depend on datas.size(), so they are rebuilt when the pages are replaced.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * ids: the dot drawable of a page not shown, then of the page shown.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicator.removeAllViews();
        dots.clear();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Before setPages the list is empty and no dots are made.
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, lp);
            dots.add(dot);
        }
        // Marks the dot of the page already shown, 0 for a new adapter.
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // An anchor of 0 clears the centring rule, so it is not combined with the right-edge rule
        // set next.
        lp.addRule(CENTER_HORIZONTAL, 0);
        lp.addRule(ALIGN_PARENT_RIGHT);
        indicator.setLayoutParams(lp);
        return this;
    }

    private void showIndicator(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Example: position 2 of 4 dots gives dot 2 ids[1] and dots 0, 1 and 3 ids[0].
            dots.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    public void setManualPageable(boolean manualPageable) {
        viewPager.setScrollble(manualPageable);
    }

    public void setGestureListencer(GestureListencer gestureListencer) {
        this.gestureListencer = gestureListencer;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isTurning() {
        return turning;
    }

    public void startTurning(long time) {
        // Clears any pending task so repeated calls never run two chains at once.
        stopTurning();
        canTurn = true;
        turning = true;
        turningTime = time;
        // The first turn comes after one full delay, not at once.
        handler.postDelayed(turnTask, time);
    }

    public void stopTurning() {
        canTurn = false;
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (gestureListencer != null) {
                gestureListencer.down();
            }
            // Paused while touched; canTurn remembers to resume.
            turning = false;
            // Removes the pending turn so the page does not change under the finger.
            handler.removeCallbacks(turnTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureListencer != null) {
                gestureListencer.leave();
            }
            if (canTurn) {
                // Turning restarts with a full delay after the finger lifts.
                startTurning(turningTime);
            }
        }
        // The event still reaches the children, so the pager can be swiped.
        return super.dispatchTouchEvent(ev);
    }
}
