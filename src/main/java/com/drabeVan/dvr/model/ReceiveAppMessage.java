/*
 * Holds one received message with its linked article id and title, content, publish time, URL and
 * read state; the getters and setters store values unchanged.
 */
package com.drabeVan.dvr.model;

/**
 * A pushed app message kept in t_receive_app_message; isRead 0 means unread.
 */
public class ReceiveAppMessage {

    /**
     * id is an int while articleId is a string, so the two are not interchangeable.
     */
    private int id;
    private String articleTitle;
    private String content;
    private String publishTime;
    private String articleId;
    private String url;
    /**
     * isRead is an int, not a boolean; setIsRead takes any value, and only 0 has a stated meaning.
     */
    private int isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
