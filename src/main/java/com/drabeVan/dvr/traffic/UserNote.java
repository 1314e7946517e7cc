package com.drabeVan.dvr.traffic;

/**
 * The upload token kept in t_upload_token: title is the endpoint, content the access key id, author the access key secret, date the bucket.
 */
public class UserNote {

    /**
     * These names do not describe what the fields hold. Read and write the row by the mapping
     * above, not by the names.
     */
    private String title;
    private String content;
    private String author;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
