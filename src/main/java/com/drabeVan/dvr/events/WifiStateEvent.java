package com.drabeVan.dvr.events;

/** Posted when the phone's connection to the recorder's Wi-Fi changes. */
public class WifiStateEvent {
    /**
     * true when connected. It is fixed at construction.
     */
    private final boolean connected;

    public WifiStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
