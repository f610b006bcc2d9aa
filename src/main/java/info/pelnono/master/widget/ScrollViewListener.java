/*
 * Callback receiving a scroll view's new x and y offsets with the previous ones.
 */
package info.pelnono.master.widget;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
