/*
 * Passes each touch event first to the platform ScaleGestureDetector, whose scale callbacks go
 * straight to the listener, then follows one active pointer for drags and flings. A drag begins
 * once that pointer has moved at least the touch slop from the down point; after that each move
 * reports its delta since the last report. On up, a drag whose tracked velocity reaches the
 * minimum fling speed is reported as a fling, and up or cancel then clear the pointer and recycle
 * the tracker. setOnGestureListener must be called before events arrive, because the listener is
 * called without a null check.
 */
package info.pelnono.master.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Reports one pointer's drag (past the touch slop), the fling when it lifts and the pinch scale.
 */
public class ScaleDragDetector implements GestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Both thresholds come from ViewConfiguration, already scaled for screen density.
     */
    private final float touchSlop;
    private final float minimumVelocity;
    private final ScaleGestureDetector scaleDetector;

    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    /**
     * Stays true after the finger lifts until the next down clears it.
     */
    private boolean dragging;
    private float lastTouchX, lastTouchY;
    private int activePointerId = INVALID_POINTER_ID;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex gives -1 when the active pointer is no longer in the event or
                // was reset to INVALID_POINTER_ID.
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0 || velocityTracker == null) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastTouchX, dy = y - lastTouchY;
                if (!dragging) {
                    // Example with a slop of 16: dx 10 and dy 12 give 15.6, so this is not yet a
                    // drag. lastTouch is left at the down point, so the first drag reports the
                    // whole distance, slop included.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    // lastTouch moves only while dragging, so the slop test above always measures
                    // from the down point.
                    lastTouchX = x;
                    lastTouchY = y;
                }
                velocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // the remaining pointer carries on the drag from where it is
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastTouchX = ev.getX(newIndex);
                    lastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 gives pixels per second, the same unit as minimumVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(activePointerId);
                    float vy = velocityTracker.getYVelocity(activePointerId);
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        // Passes the last reported position, not the position where the finger
                        // lifted.
                        listener.onFling(lastTouchX, lastTouchY, vx, vy);
                    }
                }
                // fall through: the gesture is over
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
