/*
 * Declares what a playback control bar must offer: attaching, anchoring, binding a
 * MediaPlayerControl, and showing, hiding or enabling itself.
 */
package com.drabeVan.dvr.ui.ijk;

import android.view.View;
import android.widget.MediaController;

public interface VideoControllerView {
    void attachTo(View view);

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);
}
