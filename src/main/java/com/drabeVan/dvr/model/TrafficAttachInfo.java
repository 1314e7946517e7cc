package com.drabeVan.dvr.model;

/**
 * One traffic violation: time, address, content, and score and fine as the server's text.
 */
public class TrafficAttachInfo {

    private String time;
    private String address;
    private String content;
    /**
     * Score and fine stay the strings the server sent. Parse them before adding or comparing them
     * as numbers.
     */
    private String score;
    private String price;

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getPrice() {
        return price;
    }
}
