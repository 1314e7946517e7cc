package com.drabeVan.dvr.events;

/** Posted when the main screen is reopened from the recorder screen to reconnect. */
public class ReconnectEvent {
    /**
     * Fixed at construction and never changed after posting.
     */
    public final boolean reconnect;

    public ReconnectEvent(boolean reconnect) {
        this.reconnect = reconnect;
    }
}
