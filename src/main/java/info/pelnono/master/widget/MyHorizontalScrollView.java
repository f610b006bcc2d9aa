/*
 * Fills one horizontal LinearLayout row with a view from the adapter for each position. Each
 * initDatas call empties the row first, so it replaces the row's items rather than appending to
 * them; the two overloads differ only in the adapter type they take.
 */
package info.pelnono.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import info.pelnono.master.adapter.CommunionHorizontalListAdapter;
import info.pelnono.master.adapter.ManagerHorizontalAdapter;

/**
 * Horizontal strip that shows every item of an adapter in one row.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row: the layout's own LinearLayout child, or one made here.
     */
    private LinearLayout getContainer() {
        // With no child given in the layout a row is created here; otherwise the first child is
        // cast, so it must be a LinearLayout.
        if (getChildCount() == 0) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        LinearLayout container = (LinearLayout) getChildAt(0);
        // Clears the items of any earlier call.
        container.removeAllViews();
        return container;
    }

    public void initDatas(CommunionHorizontalListAdapter adapter) {
        LinearLayout container = getContainer();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each position; with a
            // count of 0 the row stays empty.
            container.addView(adapter.getView(i, null, container));
        }
    }

    public void initDatas(ManagerHorizontalAdapter adapter) {
        LinearLayout container = getContainer();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }
}
