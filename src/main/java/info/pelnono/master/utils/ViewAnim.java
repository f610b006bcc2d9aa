/*
 * Runs fire-and-forget 300 ms animations on a view: a fade of the background colour, and a height
 * change that rewrites the view's layout height on every frame. enlargeAnim and reduceAnim only
 * choose which end the height starts from.
 */
package info.pelnono.master.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small 300 ms view animations.
 */
public class ViewAnim {

    private static final long DURATION = 300;

    /**
     * Fades the view's background colour.
     */
    public static void colorAnim(View view, int fromColor, int toColor) {
        ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor", fromColor, toColor);
        // ArgbEvaluator blends each colour channel; the default integer evaluator would step
        // through unrelated colours between the two packed ints.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Grows the view from reduceHeight to fullHeight.
     */
    public static void enlargeAnim(View view, int reduceHeight, int fullHeight) {
        heightAnim(view, reduceHeight, fullHeight);
    }

    /**
     * Shrinks the view from fullHeight to reduceHeight.
     */
    public static void reduceAnim(View view, int reduceHeight, int fullHeight) {
        heightAnim(view, fullHeight, reduceHeight);
    }

    private static void heightAnim(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The view must already have layout params; setting them again requests a new
                // layout so the parent resizes it.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.setDuration(DURATION);
        animator.start();
    }
}
