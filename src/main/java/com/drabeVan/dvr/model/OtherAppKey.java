/*
 * Holds an app id and a secret id for each of three sharing platforms as plain strings, each with
 * a getter and setter that apply no checks.
 */
package com.drabeVan.dvr.model;

/**
 * The WeChat, QQ and Weibo app keys kept in t_app_key.
 */
public class OtherAppKey {

    /**
     * Each pair is set field by field: setting an id leaves its secret untouched, and any field
     * never set stays null.
     */
    private String weixinAppId;
    private String weixinSecretId;
    private String qqAppId;
    private String qqSecretId;
    private String weiboAppId;
    private String weiboSecretId;

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public void setWeixinAppId(String weixinAppId) {
        this.weixinAppId = weixinAppId;
    }

    public String getWeixinSecretId() {
        return weixinSecretId;
    }

    public void setWeixinSecretId(String weixinSecretId) {
        this.weixinSecretId = weixinSecretId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getQqSecretId() {
        return qqSecretId;
    }

    public void setQqSecretId(String qqSecretId) {
        this.qqSecretId = qqSecretId;
    }

    public String getWeiboAppId() {
        return weiboAppId;
    }

    public void setWeiboAppId(String weiboAppId) {
        this.weiboAppId = weiboAppId;
    }

    public String getWeiboSecretId() {
        return weiboSecretId;
    }

    public void setWeiboSecretId(String weiboSecretId) {
        this.weiboSecretId = weiboSecretId;
    }
}
