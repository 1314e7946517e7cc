package com.drabeVan.dvr.ui.fragment;

import android.net.Uri;

/** Implemented by the activities that host the main fragments. */
public interface FragmentInteractionListener {
    /**
     * Hosted fragments pass a Uri to their activity through this.
     */
    void onFragmentInteraction(Uri uri);
}
