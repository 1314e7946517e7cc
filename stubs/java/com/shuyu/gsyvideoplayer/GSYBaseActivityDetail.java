// A small working replacement of GSYVideoPlayer's detail-screen base activity (members under the
// names the app calls): g() builds the subclass's options into its player; the player pauses,
// resumes and is released with the activity.
package com.shuyu.gsyvideoplayer;

import android.support.v7.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public abstract class GSYBaseActivityDetail extends AppCompatActivity {
    /** The player of this screen. */
    public abstract GSYBaseVideoPlayer r();

    /** The options for the player. */
    public abstract com.shuyu.gsyvideoplayer.a.a s();

    /** Whether the screen may rotate with the device (this stand-in keeps the orientation). */
    public abstract boolean t();

    /** Called for the full-screen control (this stand-in shows none). */
    public abstract void i();

    /** Builds the options into the player. */
    public void g() {
        s().build(r());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (r() != null) {
            r().onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (r() != null) {
            r().onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (r() != null) {
            r().release();
        }
    }
}
