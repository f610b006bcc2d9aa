package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 查看大图 that opens by growing out of the tapped picture's centre ("x", "y", measured below the
 * status bar); without them it opens plainly.
 */
public class ShowImgActivity2 extends ShowImgActivity {

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("x")) {
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.ABSOLUTE, bundle.getInt("x"), Animation.ABSOLUTE, bundle.getInt("y"));
            animation.setDuration(300);
            vp_show_img.startAnimation(animation);
        }
    }
}
