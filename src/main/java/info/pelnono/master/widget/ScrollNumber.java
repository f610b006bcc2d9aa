/*
 * setNumber animates a float value from one digit to another, and onDraw shows the digit at the
 * floor of value, modulo 10, shifted up by the fractional part of the view's height, with the next
 * digit coming in from below, so the number rolls like a wheel. The view measures itself as one
 * "0" wide and one line tall, plus padding.
 */
package info.pelnono.master.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * One digit that rolls upward from a start digit to an end digit, like a counter wheel.
 */
public class ScrollNumber extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Current wheel position: the digit shown, plus the part of the roll to the next one. */
    private float value;

    public ScrollNumber(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(14);
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Rolls from the digit from to the digit to, starting after delay milliseconds.
     */
    public void setNumber(int from, int to, long delay) {
        // Set at once, so the start digit shows during the start delay.
        value = from;
        invalidate();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        // 200 ms per digit crossed plus 300 ms: rolling from 2 to 7 takes 1300 ms, and from 4 to 4
        // takes 300 ms.
        animator.setDuration(200L * Math.abs(to - from) + 300);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the shifted digits from being drawn outside the view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getWidth() / 2f;
        // ascent is negative, so this baseline centres the text's ascent to descent box
        // vertically.
        float baseline = (getHeight() - fm.descent - fm.ascent) / 2f;
        int digit = (int) Math.floor(value);
        // For value 3.25 and a height of 40, digit 3 is drawn 10 px higher and digit 4 at 30 px
        // below the baseline.
        float offset = (value - digit) * getHeight();
        // Modulo 10 wraps the wheel, so past 9 comes 0.
        canvas.drawText(String.valueOf(digit % 10), x, baseline - offset, paint);
        // At a whole number only a single digit is drawn.
        if (offset > 0) {
            canvas.drawText(String.valueOf((digit + 1) % 10), x, baseline - offset + getHeight(), paint);
        }
    }
}
