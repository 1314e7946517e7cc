// A small working replacement of GSYVideoPlayer's option builder (members under the names the
// app calls). URL, title, tap control and looping reach the player; cache-while-playing,
// rotation, landscape lock, full-screen animation/lock and seek ratio are accepted and unused,
// as this stand-in plays without cache, full screen or seek gestures.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class a {
    private String url;
    private String title;
    private boolean touch;

    /** Video URL or local path. */
    public a b(String url) {
        this.url = url;
        return this;
    }

    /** Cache while playing. */
    public a m(boolean cacheWithPlay) {
        return this;
    }

    /** Video title. */
    public a c(String title) {
        this.title = title;
        return this;
    }

    /** Touch control on the picture: a tap pauses or resumes. */
    public a h(boolean touch) {
        this.touch = touch;
        return this;
    }

    /** Rotate with the device. */
    public a d(boolean rotateViewAuto) {
        return this;
    }

    /** Lock landscape in full screen. */
    public a e(boolean lockLand) {
        return this;
    }

    /** Full-screen animation. */
    public a b(boolean showFullAnimation) {
        return this;
    }

    /** Lock control in full screen. */
    public a q(boolean needLockFull) {
        return this;
    }

    /** Seek gesture ratio. */
    public a b(float seekRatio) {
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        player.setUp(url, title, touch);
    }
}
