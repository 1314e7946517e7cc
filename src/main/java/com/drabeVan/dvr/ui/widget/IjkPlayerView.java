/*
 * Plays a stream URL with android.media.MediaPlayer on this view's surface and reports start and
 * failure to one PlayListener. Each play() releases any earlier player and builds a new one, so at
 * most one exists. The surface callbacks attach or detach the display on their own, so play() may
 * run before the surface exists. Video size reports go to the measurer and request a new layout,
 * so that onMeasure follows the stream's aspect ratio.
 */
package com.drabeVan.dvr.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabeVan.dvr.ui.ijk.AspectRatioMeasurer;

/**
 * The camera's live view: an android.media.MediaPlayer drawing on this SurfaceView, sized to the
 * video's aspect ratio by AspectRatioMeasurer. play() may be called again after release().
 */
public class IjkPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PlayListener {
        /** The stream has started; called on the UI thread. */
        void onPlaying();

        /** The stream could not be opened or broke off; called on the UI thread. */
        void onPlayError();
    }

    private MediaPlayer mediaPlayer;
    private PlayListener playListener;
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
    /**
     * Kept by the surface callbacks, so play() knows whether a display can be attached yet.
     */
    private boolean surfaceReady = false;

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration surfaceReady would stay false and the video would never get a
        // display.
        getHolder().addCallback(this);
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void play(String url) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync returns before the stream is ready, so playback starts here.
                mp.start();
                if (playListener != null) {
                    playListener.onPlaying();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                failed();
                // Returning true marks the error as handled, so MediaPlayer does not also call a
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                measurer.setVideoSize(width, height);
                requestLayout();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // If the surface is not there yet, surfaceCreated attaches it later.
            if (surfaceReady) {
                mediaPlayer.setDisplay(getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            failed();
        }
    }

    private void failed() {
        // Released before notifying, so the listener sees isPlaying() as false and may call play()
        // again.
        release();
        if (playListener != null) {
            playListener.onPlayError();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // A released player cannot be reused; nulling it makes isPlaying() false and lets the
            // next play() start clean.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure must call setMeasuredDimension; the sizes come from the measurer's last
        // measure.
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Detached so the player does not draw on a destroyed surface; the next surfaceCreated
            // attaches it again.
            mediaPlayer.setDisplay(null);
        }
    }
}
