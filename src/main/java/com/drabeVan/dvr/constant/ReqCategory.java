/*
 * Lists the request kinds as enum constants whose names parallel the Constant.REQUEST fields and
 * *_BACK_CODE classes, though the enum holds no data tying them together. values() and ordinal()
 * follow declaration order, so inserting a constant shifts every later ordinal.
 */
package com.drabeVan.dvr.constant;

public enum ReqCategory {

    ARTICLE_LOAD_WELL_CHOSEN,//精选
    ARTICLE_LOAD_UPLOAD_TOKEN_OAUTH,//文章上传的token
    ARTICLE_LOAD_CATEGORY,
    ARTICLE_LIST_BY_CATEGORY,//文章列表
    ARTICLE_DETAIL,//文章详情
    ARTICLE_LIST_FAVORITE,//收藏列表
    ARTICLE_SAVE_FAVORITE,
    ARTICLE_CANCEL_FAVORITE,
    ARTICLE_LIST_PRAISE,//点赞列表
    ARTICLE_SAVE_PRAISE,
    ARTICLE_CANCEL_PRAISE,
    ARTICLE_SAVE_REWARD,//打赏
    ARTICLE_SAVE_COMMENT,//评论
    ARTICLE_LISE_COMMENT,//评论列表
    ARTICLE_LISE_BY_USER,//用户文章列表
    ARTICLE_LISE_BY_FOCUS,//关注文章列表
    AD_LIST_SLIDE,//幻灯片

    SYSTEM_LOAD_LOCAL_INFO,
    SYSTEM_CHECK_VERSIONS,

    ARTICLE_CLICKS_UPLOAD,

    LOGIN_BY_WEIXIN,

    QUERY_TRAFFIC,
    QUERY_TRAFFIC_HISTORY,
    QUERY_TRAFFIC_ORG,

    QUERY_TRAFFIC_ADD_CAR,
    QUERY_TRAFFIC_DELETE_CAR,
    QUERY_TRAFFIC_MODIFY_CAR,
    QUERY_TRAFFIC_LIST_CAR,
    QUERY_TRAFFIC_LIST_CAR_CATEGORY,

    UPLOAD_DVR,
    UPLOAD_OPINION,
    DELETE_ARTICLE,
    CHECK_DVR_FIRMWARE,

    /**
     * The trailing comma after the last constant is legal and needs no semicolon, since the enum
     * has no body.
     */
    SHARE_ARTICLE_OUT,
}
