/*
 * Builds a crop screen entirely in code: a ClipZoomImageView that holds the bitmap, a
 * ClipImageBorderView overlay, and two text buttons for cancel and select along the bottom edge.
 * Both image layers fill the parent, and the buttons are added last so they are drawn above them.
 * The same horizontal padding is pushed to both the image view and the border so they agree on the
 * crop area. Callers set a bitmap, attach the two click listeners, then call clip() to get the
 * result from the image view.
 */
package info.pelnono.master.widget.photocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;

public class ClipImageLayout extends RelativeLayout
{
    /**
     * Holds the bitmap and produces the cropped result; setBitmap and clip only forward to it.
     */
    private ClipZoomImageView clipZoomImageView;
    /**
     * Added after the image view, so it is drawn over the image; it must receive the same padding
     * as the image view.
     */
    private ClipImageBorderView mClipImageView;
    // 水平方向与View的边距
     private int mHorizontalPadding = 0;

    private TextView tv_cancel;
    private TextView tv_complete;
    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        clipZoomImageView=new ClipZoomImageView(context);
        mClipImageView=new ClipImageBorderView(context);
        tv_cancel = new TextView(context);
        tv_cancel.setText("取消");
        tv_cancel.setTextColor(getResources().getColor(
                R.color.white));
        tv_cancel.setTextSize(15);
        tv_cancel.setPadding(20, 20, 20, 20);
        // Cancel is pinned bottom-left; these margins and the text padding are raw pixels, while
        // setTextSize(15) uses the default sp unit.
        LayoutParams lp_tv1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_tv1.bottomMargin=30;
        lp_tv1.leftMargin=10;
        lp_tv1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_tv1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_cancel.setLayoutParams(lp_tv1);
        tv_complete = new TextView(context);
        tv_complete.setText("选择");
        tv_complete.setTextColor(getResources().getColor(
                R.color.white));
        tv_complete.setPadding(20, 20, 20, 20);
        tv_complete.setTextSize(15);
        // Select mirrors cancel, pinned to the bottom-right corner with the same raw-pixel
        // margins.
        LayoutParams lp_tv2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_tv2.bottomMargin=30;
        lp_tv2.rightMargin=10;
        lp_tv2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_tv2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_complete.setLayoutParams(lp_tv2);
        ViewGroup.LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Add order sets the drawing order: image first, border over it, then the two buttons on
        // top so they stay clickable.
        this.addView(clipZoomImageView, lp);
        this.addView(mClipImageView,lp);
        this.addView(tv_cancel);
        this.addView(tv_complete);
        // 计算padding的px
        mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources().getDisplayMetrics());
        // The field still holds its initial 0 here, so the dp conversion yields 0 px and both
        // children start with no horizontal padding.
        clipZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * Unlike the constructor, the value is not converted from dp, so callers pass pixels; both
     * children are updated together to keep the border and image aligned.
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
        clipZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    public void setBitmap(Bitmap bitmap)
    {
        clipZoomImageView.setImageBitmap(bitmap);
    }


    public ClipZoomImageView getImageView(){
        return clipZoomImageView;
    }

    public Bitmap clip()
    {
        return clipZoomImageView.clip();
    }

    /**
     * Cancel and select have no handler of their own; whatever the caller passes here is the whole
     * behaviour of each button.
     */
    public void setOnClickCancle(View.OnClickListener cancleClickListener){
        tv_cancel.setOnClickListener(cancleClickListener);
    }
    public void setOnClickSelelct(View.OnClickListener selectClickListener){
        tv_complete.setOnClickListener(selectClickListener);
    }
}
