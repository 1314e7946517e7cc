/*
 * Holds a channel's numeric id, title and subtitle, stored and returned unchanged by the getters
 * and setters.
 */
package com.drabeVan.dvr.model;

/**
 * A channel kept in t_channel under its id c_id.
 */
public class Channel {

    /**
     * An unset cid reads as 0, since int fields start at zero.
     */
    private int cid;
    private String title;
    private String subtitle;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
