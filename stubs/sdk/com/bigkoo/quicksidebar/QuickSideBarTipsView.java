// Stand-in for the side-bar library's QuickSideBarTipsView: a round bubble with the current
// letter, drawn level with that letter of the side bar beside it.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickSideBarTipsView extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";
    private float centerY;

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Shows letter at the height of item position of the side bar (items itemHeight px tall). */
    public void setText(String letter, int position, int itemHeight) {
        this.letter = letter;
        centerY = position * itemHeight + itemHeight / 2f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cy = Math.max(radius, Math.min(getHeight() - radius, centerY));
        canvas.drawCircle(getWidth() / 2f, cy, radius, bubblePaint);
        textPaint.setTextSize(radius);
        canvas.drawText(letter, getWidth() / 2f, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
