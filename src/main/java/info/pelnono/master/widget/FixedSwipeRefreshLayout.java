package info.pelnono.master.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout whose pull is decided by a given scrolling view (for example a list wrapped
 * in a MultiStateView), so a pull only refreshes once that view is scrolled to its top.
 */
public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewGroup viewGroup;

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null && viewGroup.isShown()) {
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
