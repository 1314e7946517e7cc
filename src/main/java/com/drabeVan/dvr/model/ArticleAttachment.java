package com.drabeVan.dvr.model;

/**
 * An article's attachment: its URL (stored in backup1) and, as the server sends it, its image URL.
 */
public class ArticleAttachment {

    private String url;
    /**
     * There is no setter. The field is filled only by code that writes it directly, such as a
     * parser, and is otherwise null.
     */
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
