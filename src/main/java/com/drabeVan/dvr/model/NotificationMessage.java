package com.drabeVan.dvr.model;

/**
 * A notification row: title, intro and time text, as the server sends them.
 */
public class NotificationMessage {

    /**
     * There are no setters. The fields are filled only by code that writes them directly, such as
     * a parser, and are otherwise null.
     */
    private String title;
    private String intro;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getTime() {
        return time;
    }
}
