/*
 * Builds a horizontal row in code: a 12dp white circle with a 2dp dark translucent ring and 8dp
 * margins on every side, followed by a white text label on a dark translucent strip. The label
 * stays hidden until setData gives it text.
 */
package info.pelnono.master.widget.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import info.pelnono.master.bean.TagLocationBean;

/**
 * Tag with its point on the left: a white dot centred 14dp from the tag's top left corner, and the
 * tag's text, if it has any, to the right of it.
 */
public class TagViewLeft extends TagView {

    private final TextView textView;

    public TagViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int dp8 = dp(8);
        View dot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circle.setStroke(dp(2), Color.parseColor("#80000000"));
        dot.setBackground(circle);
        LayoutParams dotParams = new LayoutParams(dp(12), dp(12));
        // An 8dp margin plus half the 12dp dot puts the dot's centre 14dp in from the tag's left
        // edge.
        dotParams.setMargins(dp8, dp8, dp8, dp8);
        addView(dot, dotParams);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // setTextSize with no unit is in scaled pixels, so the label follows the user's font size.
        textView.setTextSize(12);
        textView.setBackgroundColor(Color.parseColor("#99000000"));
        textView.setPadding(dp8, dp(2), dp8, dp(2));
        textView.setVisibility(GONE);
        addView(textView);
    }

    private int dp(float value) {
        // The result is cut to whole pixels. Example: at density 2.75, 8dp is 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setData(TagLocationBean data) {
        super.setData(data);
        textView.setText(data.getContent());
        // With null or empty content the label is hidden and the tag shows only the dot. data
        // itself must not be null, because getContent is called on it.
        textView.setVisibility(TextUtils.isEmpty(data.getContent()) ? GONE : VISIBLE);
    }
}
