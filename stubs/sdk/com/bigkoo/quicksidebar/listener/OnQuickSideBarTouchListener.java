// Stand-in for the side-bar library's OnQuickSideBarTouchListener: told which letter of a
// QuickSideBarView is touched.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** letter: the touched letter; position: its index; itemHeight: the height of one letter in px. */
    void onLetterChanged(String letter, int position, int itemHeight);

    void onLetterTouching(boolean touching);
}
