/*
 * Plain data holder for one received message, filled through its setters and read through its
 * getters with no checks; a field that is never set keeps Java's default of 0 or null.
 */
package com.drabeVan.dvr.model;

/**
 * A comment (type 1) or praise (type 2) on the user's article, kept in t_receive_message; isRead 0 means unread.
 */
public class ReceiveMessage {

    private int id;
    private String headpic;
    private String userId;
    private String nickName;
    /**
     * Kept as text exactly as given; nothing here parses or orders it.
     */
    private String publishTime;
    private String articleTitle;
    /**
     * The article id is a String here, while the message's own id is an int.
     */
    private String articleId;
    /**
     * Any int is accepted, so values other than the two in the class comment pass through
     * unchanged.
     */
    private int type;
    /**
     * Only the unread value 0 has a stated meaning; the setter does not limit the range.
     */
    private int isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
