/*
 * Base view for a product tag: it holds a TagLocationBean and, on a click, passes itself and that
 * bean to the listener. With no listener set the click is ignored, and the bean is null until
 * setData is called.
 */
package info.pelnono.master.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import info.pelnono.master.bean.TagLocationBean;

/**
 * A product tag pinned on a picture; a tap reports the tag's data to the TagViewListener.
 */
public class TagView extends LinearLayout {

    public interface TagViewListener {
        void onTagViewClicked(View tagView, TagLocationBean tagLocationBean);
    }

    /**
     * Protected so subclasses can read it. An override of setData has to call super, or clicks
     * keep reporting the previous bean.
     */
    protected TagLocationBean data;
    private TagViewListener tagViewListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagViewListener != null) {
                    tagViewListener.onTagViewClicked(TagView.this, data);
                }
            }
        });
    }

    public void setData(TagLocationBean data) {
        this.data = data;
    }

    public void setTagViewListener(TagViewListener tagViewListener) {
        this.tagViewListener = tagViewListener;
    }
}
