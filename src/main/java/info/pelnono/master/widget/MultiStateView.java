/*
 * Keeps the children from the layout as content and adds three state views of its own once
 * inflation is done; setViewState then makes visible only the views that belong to the chosen
 * number. Content children show only in state 0, and the error, empty and loading views each show
 * at their own number. The enum maps to these numbers through its ordinal, so its order must stay
 * content, error, empty, loading. A number outside 0..3 hides every child.
 */
package info.pelnono.master.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states over the same place: the content (the children given in the layout),
 * an error text that can be tapped to retry, an empty text, or a progress spinner.
 * State numbers: 0 content, 1 error, 2 empty, 3 loading.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        VIEW_STATE_CONTENT, VIEW_STATE_ERROR, VIEW_STATE_EMPTY, VIEW_STATE_LOADING
    }

    private final TextView errorView;
    private final TextView emptyView;
    private final ProgressBar loadingView;
    /**
     * Kept so that a state set before inflation finishes is applied again in onFinishInflate, once
     * the state views are children.
     */
    private int viewState = 0;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorView = createText(context, "加载失败，点击重试");
        emptyView = createText(context, "暂无数据");
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
    }

    private TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's own children, so they come last, are drawn on top, and every
        // earlier child counts as content.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setViewState(viewState);
    }

    public void setViewState(ViewState state) {
        setViewState(state.ordinal());
    }

    public void setViewState(int state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Identity checks separate the three added views from the content children, which are
            // shown only in state 0.
            boolean isStateView = child == errorView || child == emptyView || child == loadingView;
            child.setVisibility(!isStateView && state == 0 ? VISIBLE : GONE);
        }
        errorView.setVisibility(state == 1 ? VISIBLE : GONE);
        emptyView.setVisibility(state == 2 ? VISIBLE : GONE);
        loadingView.setVisibility(state == 3 ? VISIBLE : GONE);
    }

    public void setErrorOnclick(OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }
}
