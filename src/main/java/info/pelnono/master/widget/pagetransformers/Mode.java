package info.pelnono.master.widget.pagetransformers;

/**
 * Page change effects of MyViewPager. LEFT_OVERLAY: the left page stays in place while the right
 * page slides over it.
 */
public enum Mode {
    LEFT_OVERLAY
}
