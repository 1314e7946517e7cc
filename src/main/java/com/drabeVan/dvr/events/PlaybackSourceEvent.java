package com.drabeVan.dvr.events;

/** Posted after an edit removed its source: "local_from" or "http_from". */
public class PlaybackSourceEvent {
    /**
     * One of the two strings above, so it must match them exactly.
     */
    public String source;
}
