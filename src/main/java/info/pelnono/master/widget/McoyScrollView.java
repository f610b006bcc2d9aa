package info.pelnono.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling top page of McoySnapPageLayout; the snap layout reads its scroll position to know
 * when the page has reached its bottom.
 */
public class McoyScrollView extends ScrollView {

    public McoyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
