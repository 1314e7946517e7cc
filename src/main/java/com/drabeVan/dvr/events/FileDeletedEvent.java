package com.drabeVan.dvr.events;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;

/** Posted when a media file was deleted, so other screens can drop its entry. */
public class FileDeletedEvent {
    /**
     * Starts null and is filled by whoever posts the event.
     */
    public FileBrowser fileBrowser;
}
