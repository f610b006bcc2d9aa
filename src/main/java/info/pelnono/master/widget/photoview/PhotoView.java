/*
 * Shows a drawable through a matrix made of two parts: baseMatrix fits the drawable's intrinsic
 * size inside the view, centred, and suppMatrix collects the pinch scale and drag or fling
 * translation reported through the OnGestureListener callbacks. Each change to suppMatrix is
 * followed by checkAndDisplayMatrix, which maps the drawable's bounds, shifts the picture back to
 * centre or against the view's edges, records which horizontal edges are reached and sets
 * base-then-supp as the image matrix. Every touch event goes to a platform tap detector and to the
 * scale and drag detector. A fling runs as a runnable posted once per animation frame, and a new
 * touch or a new image or size cancels it.
 */
package info.pelnono.master.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import info.pelnono.master.widget.photoview.gestures.GestureDetector;
import info.pelnono.master.widget.photoview.gestures.OnGestureListener;
import info.pelnono.master.widget.photoview.gestures.ScaleDragDetector;

/**
 * An ImageView that fits its picture to the view, zooms it by pinching (1x to 3x), drags and flings
 * it while zoomed and hands a single tap on to its OnClickListener. Inside a ViewPager it lets the
 * pager swipe once the picture is at its edge.
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * Limits on suppMatrix's scale, so they are relative to the fitted size: 1 is the picture
     * fitted to the view and 3 is three times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Which horizontal edges of the picture touch the view's edges. checkAndDisplayMatrix sets it
     * and onDrag reads it to decide when the parent may take the touch.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * baseMatrix fits the drawable to the view, suppMatrix holds the user's zoom and pan.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused holders so no new objects are made on each call. getDrawMatrix and getDisplayRect
     * return these same instances, so a caller must not keep one across another call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    /**
     * Null when no fling has started since the last cancel; each fling replaces it.
     */
    private FlingRunnable currentFling;
    /**
     * Starts at EDGE_BOTH, so a drag before the first check lets the parent intercept.
     */
    private int scrollEdge = EDGE_BOTH;

    public PhotoView(Context context) {
        super(context);
        // The matrix passed to setImageMatrix is only used for drawing in MATRIX scale type. This
        // goes to super directly, so any setScaleType override cannot change it.
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        // onSingleTapConfirmed fires only once the double-tap timeout has passed without a second
        // tap, so a pinch or double tap does not count as a click; performClick runs the
        // OnClickListener.
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new picture is refitted, which also drops any zoom and pan.
        updateBaseMatrix(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Refits from the drawable the superclass has just loaded, read back with getDrawable.
        updateBaseMatrix(getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix(getDrawable());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0 and updateBaseMatrix returns early, so the picture
        // is fitted here once the view has a size.
        updateBaseMatrix(getDrawable());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On each new gesture the parent is kept from intercepting. onDrag hands the touch back
        // once the picture reaches an edge.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // keep the pager off until a drag shows the picture is at its edge
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While two fingers pinch, pointer motion is left to onScale so the zoom focus is not also
        // panned.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        // The translation is applied first and then clamped, so dragging past an edge is undone by
        // checkAndDisplayMatrix, which also updates scrollEdge for the test below.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        ViewParent parent = getParent();
        // Example: at EDGE_LEFT a finger moving right gives dx = 5, which is at least 1, so the
        // pager may swipe to the previous page; dx = -5 keeps the touch here to pan. Moves under
        // 1px are ignored as jitter.
        if (parent != null && (scrollEdge == EDGE_BOTH
                || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Null when there is no drawable with an intrinsic size, so there is nothing to fling.
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        currentFling = new FlingRunnable(getContext());
        // Velocities are in pixels per second and are cut to whole pixels. The runnable first runs
        // on the next animation frame.
        currentFling.fling(rect, (int) velocityX, (int) velocityY);
        ViewCompat.postOnAnimation(this, currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: scale 2.5 with factor 1.5 gives 3.75, clamped to 3. postScale then applies 3 /
        // 2.5 = 1.2 around the fingers' focus point.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        // At a limit the target equals the current scale, and no matrix change or redraw is made.
        if (target != scale) {
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Only uniform postScale and postTranslate are applied to suppMatrix, so MSCALE_X is the zoom
     * factor on both axes.
     */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    /**
     * Does nothing until there is both a drawable and a laid-out size; onSizeChanged calls it
     * again later.
     */
    private void updateBaseMatrix(Drawable drawable) {
        int viewWidth = getWidth(), viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // A running fling would keep translating the new picture, so it is stopped first.
        cancelFling();
        baseMatrix.reset();
        int drawableWidth = drawable.getIntrinsicWidth(), drawableHeight = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size leaves baseMatrix as identity.
        if (drawableWidth > 0 && drawableHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // The user's zoom and pan are dropped so the new fit starts at scale 1.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies baseMatrix first and then suppMatrix, so suppMatrix scales and moves
        // the already-fitted picture in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * The picture's bounds on the view, or null without a sized drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // The drawable's own bounds are mapped through the full matrix to give where it lands on
        // the view.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one from leaving a gap at an edge.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth(), viewHeight = getHeight();
            float deltaX, deltaY;
            // Vertical case, with viewHeight 800. A picture 600 high with top 50 gets deltaY = 100
            // - 50 = 50, so it is centred at top 100. A picture 1200 high with top 20 gets -20, so
            // no gap is left above it.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top >= 0) {
                deltaY = -rect.top;
            } else if (rect.bottom <= viewHeight) {
                deltaY = viewHeight - rect.bottom;
            } else {
                deltaY = 0;
            }
            // The same rule across, and it also records which edges are reached. A picture no
            // wider than the view touches both sides, so EDGE_BOTH lets the pager swipe either
            // way.
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
                scrollEdge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                deltaX = -rect.left;
                scrollEdge = EDGE_LEFT;
            } else if (rect.right <= viewWidth) {
                deltaX = viewWidth - rect.right;
                scrollEdge = EDGE_RIGHT;
            } else {
                deltaX = 0;
                scrollEdge = EDGE_NONE;
            }
            // The correction is stored in suppMatrix itself, so later drags and scales start from
            // the clamped position.
            suppMatrix.postTranslate(deltaX, deltaY);
        }
        // Applied even when rect is null, so the view still draws with the current matrices.
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Moves the picture's top left corner along a fling, within the range that keeps it covering the
     * view.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void fling(RectF rect, int velocityX, int velocityY) {
            // The scroller moves the picture's left and top in view coordinates. Example: view
            // 1080 wide, picture 2160 wide gives minX = -1080 and maxX = 0. An axis no larger than
            // the view keeps min equal to max and stays put.
            int startX = Math.round(rect.left), startY = Math.round(rect.top);
            int minX = startX, maxX = startX, minY = startY, maxY = startY;
            if (rect.width() > getWidth()) {
                minX = Math.round(getWidth() - rect.width());
                maxX = 0;
            }
            if (rect.height() > getHeight()) {
                minY = Math.round(getHeight() - rect.height());
                maxY = 0;
            }
            currentX = startX;
            currentY = startY;
            // When neither axis can move, the scroller is never started and run returns at once.
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            }
        }

        void cancel() {
            // Forces the scroller to finish so the next posted frame stops at the isFinished
            // check.
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            // Each frame applies only the change since the last frame, so checkAndDisplayMatrix's
            // corrections in between are kept. The runnable reposts itself until
            // computeScrollOffset returns false.
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX(), newY = scroller.getCurrY();
                suppMatrix.postTranslate(newX - currentX, newY - currentY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                ViewCompat.postOnAnimation(PhotoView.this, this);
            }
        }
    }
}
