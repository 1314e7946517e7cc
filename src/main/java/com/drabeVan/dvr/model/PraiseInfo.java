package com.drabeVan.dvr.model;

/**
 * A praise of an article, as the server sends it: the article's cover and title, the praising
 * user's nickname and zono badge (a drawable name), and the time in milliseconds.
 */
public class PraiseInfo {

    private String coverImage;
    /**
     * A drawable name, so it only resolves if a drawable resource of that name exists.
     */
    private String zono;
    /**
     * Milliseconds since the epoch, e.g. 90000 is 90 s; divide by 1000 for seconds.
     */
    private long time;
    private String nickname;
    private String title;

    public String getCoverImage() {
        return coverImage;
    }

    public String getZono() {
        return zono;
    }

    public long getTime() {
        return time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }
}
