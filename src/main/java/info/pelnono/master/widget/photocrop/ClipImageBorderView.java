package info.pelnono.master.widget.photocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay of the crop screen: darkens everything outside the centred crop square and draws a white
 * frame around it. The square is as wide as the view less the horizontal padding on each side.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderWidth;

    public ClipImageBorderView(Context context) {
        super(context);
        borderWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = getWidth() - 2 * mHorizontalPadding;
        int top = (getHeight() - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#AA000000"));
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, mHorizontalPadding, top + side, paint);
        canvas.drawRect(getWidth() - mHorizontalPadding, top, getWidth(), top + side, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + side, paint);
    }
}
