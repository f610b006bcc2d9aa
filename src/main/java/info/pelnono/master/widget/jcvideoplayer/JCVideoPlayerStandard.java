package info.pelnono.master.widget.jcvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player as placed in layouts.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
