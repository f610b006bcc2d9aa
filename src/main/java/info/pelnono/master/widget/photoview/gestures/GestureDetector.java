/*
 * Contract for a touch handler that consumes MotionEvents, reports scaling or dragging state and
 * forwards gestures to a listener.
 */
package info.pelnono.master.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);

}
