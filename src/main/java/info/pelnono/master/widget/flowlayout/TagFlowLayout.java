/*
 * Rebuilds every child from the adapter each time changeAdapter runs: on setAdapter and whenever
 * the adapter calls notifyDataChanged through the reference set here. Each tag gets 4 dp margins
 * unless its view already has params, and starts selected if its position is in the adapter's
 * selected set. A click clears all views and the set before marking the tapped one, so at most one
 * position stays selected, then the listener is called.
 */
package info.pelnono.master.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * FlowLayout filled from a TagAdapter. A tapped tag becomes the selected one (tapping it again
 * clears it); selected tags are shown through the views' selected state.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, TagFlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Lets the adapter's notifyDataChanged and setSelectedList reach changeAdapter.
        mTagAdapter.setLayout(this);
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        // Old tag views are dropped; nothing is reused.
        removeAllViews();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            // Params the view already has, such as from inflation, are kept.
            if (tagView.getLayoutParams() == null) {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                tagView.setLayoutParams(lp);
            }
            // Selection survives a rebuild because it is stored in the adapter's set, not in the
            // views.
            tagView.setSelected(mTagAdapter.selected.contains(i));
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before the loop below, which also unselects v.
                    boolean select = !v.isSelected();
                    for (int j = 0; j < getChildCount(); j++) {
                        getChildAt(j).setSelected(false);
                    }
                    // Keeps the adapter's set in step with the views, so the next rebuild shows
                    // the same selection.
                    mTagAdapter.selected.clear();
                    if (select) {
                        mTagAdapter.selected.add(position);
                    }
                    v.setSelected(select);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}
