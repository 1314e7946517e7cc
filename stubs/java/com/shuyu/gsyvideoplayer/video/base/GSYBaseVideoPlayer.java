// A small working replacement of GSYVideoPlayer's base player view: plays the URL set up by the
// option builder with android.media.MediaPlayer on a SurfaceView, with looping and tap to
// pause/resume.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * This player is a concrete FrameLayout that plays through android.media.MediaPlayer on its own
 * SurfaceView, while in GSYVideoPlayer the base player is abstract and plays through a shared
 * video manager, by default backed by ijkplayer.
 */
public class GSYBaseVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "GSYBaseVideoPlayer";
    private final SurfaceView surfaceView;
    private MediaPlayer player;
    private String url;
    private boolean looping;
    private boolean surfaceReady, prepared, pausedByUser, pausedByScreen;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff000000);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Takes the builder's options. */
    public void setUp(String url, String title, boolean touch) {
        this.url = url;
        surfaceView.setOnClickListener(!touch ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                pausedByUser = !pausedByUser;
                update();
            }
        });
    }

    /** Starts playing the URL. */
    public void s() {
        release();
        pausedByUser = false;
        player = new MediaPlayer();
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                update();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + " " + url);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            if (surfaceReady) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void onVideoPause() {
        pausedByScreen = true;
        update();
    }

    public void onVideoResume() {
        pausedByScreen = false;
        update();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Plays once prepared unless the user or the screen paused it. */
    private void update() {
        if (player == null || !prepared) {
            return;
        }
        boolean play = !pausedByUser && !pausedByScreen;
        if (play && !player.isPlaying()) {
            player.start();
        } else if (!play && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
