package com.drabeVan.dvr.events;

/** Posted with the index of the main screen tab that was selected. */
public class TabEvent {
    /**
     * Tab index, fixed at construction and never changed after posting.
     */
    public final int tab;

    public TabEvent(int tab) {
        this.tab = tab;
    }
}
