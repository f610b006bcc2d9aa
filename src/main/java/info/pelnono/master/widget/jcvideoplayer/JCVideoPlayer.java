/*
 * Builds its children in code: the surface at the back, the cover above it, the title bar on top
 * and a round start button in the centre. The first tap creates a MediaPlayer that prepares
 * asynchronously; later taps pause or resume it. The playing flag can change before preparation
 * ends, so onPrepared starts playback only if it is still set. The static current field points to
 * the instance that owns a MediaPlayer; completion, errors, a destroyed surface and setUp on that
 * instance all release it through releaseAllVideos.
 */
package info.pelnono.master.widget.jcvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Video player view on Android's MediaPlayer: a cover picture with a start button over the video
 * surface, and a title bar on top. The start button plays and pauses; only one player plays at a
 * time, and releaseAllVideos() stops it.
 */
public abstract class JCVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public interface OnPlayListencer {
        void play(View view);
    }

    /** The player that holds the MediaPlayer, if any. */
    private static JCVideoPlayer current;

    /**
     * Public so callers can change the bar, cover and button.
     */
    public LinearLayout layout_top;
    public ImageView thumbImageView;
    public TextView startButton;
    private final TextView titleView;
    private final SurfaceView surfaceView;
    /**
     * Null until the first tap and again after release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The state the button shows; before preparation it can differ from what the MediaPlayer does.
     */
    private boolean playing;
    /**
     * Set by onPrepared and cleared by release; pause and start are called only while it is true.
     */
    private boolean prepared;
    /**
     * Read by start() as the data source; changed only through setUp.
     */
    private String url;
    private OnPlayListencer onPlayListencer;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // Added first so the cover, bar and button draw over the video.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Covers the surface until the video is prepared.
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        layout_top = new LinearLayout(context);
        layout_top.setBackgroundColor(Color.parseColor("#66000000"));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(dp(10), dp(8), dp(10), dp(8));
        layout_top.addView(titleView);
        addView(layout_top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new TextView(context);
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(14);
        startButton.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#99000000"));
        startButton.setBackground(circle);
        // Sets the initial label and clears playing.
        showPlaying(false);
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No player yet, or released: start a new one from url.
                if (mediaPlayer == null) {
                    start();
                } else if (playing) {
                    // Before preparation only the flag changes; onPrepared reads it.
                    if (prepared) {
                        mediaPlayer.pause();
                    }
                    showPlaying(false);
                } else {
                    if (prepared) {
                        mediaPlayer.start();
                    }
                    showPlaying(true);
                }
            }
        });
    }

    private int dp(float value) {
        // Example: 56 dp at density 2 gives 112 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        startButton.setText(playing ? "暂停" : "播放");
    }

    public void setUp(String url, String title) {
        // Only the owning instance is released, so a new url always starts fresh and another
        // playing instance is left alone.
        if (current == this) {
            releaseAllVideos();
        }
        this.url = url;
        titleView.setText(title);
    }

    public void setOnPlayListencer(OnPlayListencer onPlayListencer) {
        this.onPlayListencer = onPlayListencer;
    }

    public boolean isPlay() {
        return playing;
    }

    private void start() {
        // Releases whichever instance owns a player, so at most one MediaPlayer exists.
        releaseAllVideos();
        current = this;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // If the surface exists it is attached now; otherwise surfaceCreated attaches it
            // later.
            if (surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Ignores a callback from a player that has since been released and replaced.
                    if (mp == mediaPlayer) {
                        prepared = true;
                        thumbImageView.setVisibility(GONE);
                        // Paused before it was ready: it waits for the next tap.
                        if (playing) {
                            mp.start();
                        }
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end of the video brings back the cover and the play label.
                    releaseAllVideos();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releaseAllVideos();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
            // The label switches at once, while preparation is still running.
            showPlaying(true);
            if (onPlayListencer != null) {
                // Called for each new start, not when a paused video resumes.
                onPlayListencer.play(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also clears current, which was set before the failing call.
            releaseAllVideos();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset so the next start waits for a new onPrepared.
        prepared = false;
        thumbImageView.setVisibility(VISIBLE);
        showPlaying(false);
    }

    /**
     * Stops and frees the video that is playing, if any.
     */
    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Attaches the display when the surface appears after playback has started.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the surface goes away, playback ends and the cover returns.
        if (current == this) {
            releaseAllVideos();
        }
    }
}
