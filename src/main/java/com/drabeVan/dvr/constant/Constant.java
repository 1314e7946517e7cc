/*
 * Holds the app's shared constant values: storage directory names and paths, request names, reply
 * codes, intent keys, preference keys and small integer type codes, grouped into static nested
 * classes by purpose. Nothing here has behaviour. The only work happens once, in the static
 * initializer, when the external storage path is read and the derived directory paths are built
 * from it. Fields marked static final with literal values are compile-time constants, so other
 * classes copy their values in when compiled, while the fields without final are read at run time.
 */
package com.drabeVan.dvr.constant;

import android.os.Environment;

public class Constant {

    /**
     * Bare directory names with no separator or parent, so callers decide where to join them,
     * unlike the full paths below.
     */
    public static final String DIR_HEAD_PIC = "headpic";
    public static final String DIR_IMAGE = "image";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_VIDEO_SNAPSHOT = "video_snapshot";
    public static final String GPS_DIR = "gps_dvr";
    /**
     * Read once, when this class is first initialized, so the path stays fixed for the process
     * even if storage changes later. Because it comes from a method call it is not a compile-time
     * constant, so every path built from it is computed at run time too.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();

    /**
     * Must stay below SDCARD_PATH: static fields are initialized in textual order, and reading it
     * earlier would give null and a path starting with "null/". For example, a storage root of
     * /storage/emulated/0 yields /storage/emulated/0/cheyuncld here.
     */
    public static final String BASE_DIR = SDCARD_PATH + "/cheyuncld";
    public static final String PIC_SAVE_DIR = BASE_DIR + "/pic";
    /**
     * The leading dot makes this a hidden directory name under the usual Unix convention.
     */
    public static final String VIDEO_THUMBNAILS_DIR = BASE_DIR + "/.thumbnails";
    /**
     * Built from PIC_SAVE_DIR, so with the example root above it is
     * /storage/emulated/0/cheyuncld/pic/head_pic.jpg, one fixed file name.
     */
    public static final String HEAD_PIC_PATH = PIC_SAVE_DIR + "/head_pic.jpg";

    public static final String REQ_PARAM_JSON = "Json";

    /**
     * Same string as SESSION_EXPIRE in every nested *_BACK_CODE class below that has one. The
     * copies are separate literals, so changing one does not change the others.
     */
    public static final String SESSION_EXPIRE = "010101";

    public static final String ARTICLE_DELETE = "020109";

    /**
     * Video and image share codes 1 and 2 with LOGIN_MODEL_*, MSG_TYPE_* and SHARE_TYPE_*, so a
     * bare int does not tell which group it came from.
     */
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_IMAGE = 2;

    public static final int LOGIN_MODEL_USER = 1;  //登陆方式：用户登陆
    public static final int LOGIN_MODEL_VISITOR = 2;  //登陆方式：游客登陆

    /**
     * Key strings, kept apart from the code classes below.
     */
    public static class REQUEST_BACK_PARAMS {

        public static final String ERRCODE = "errcode";
        public static final String ERRMSG = "errmsg";
        public static final String JSON = "jsonData";

    }

    /**
     * Two success constants here both equal "0", so comparing a value against either gives the
     * same answer.
     */
    public static class ARTICLE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String LOAD_UPLOAD_TOKEN_OAUTH_SUCCESS = "0";
        public static final String LOAD_WELL_CHOSEN_SUCCESS = "0";

    }

    /**
     * Every *_BACK_CODE class from here down defines SUCCESS as "0". Most also repeat
     * SESSION_EXPIRE, but the version-check, click-upload, local-info and WeiXin login classes
     * have no SESSION_EXPIRE field.
     */
    public static class ARTICLE_LOAD_CATEGORY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LIST_BY_CATEGORY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LOAD_DETAIL_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LIST_FAVORITY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_SAVE_FAVORITY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LIST_PRAISE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_SAVE_PRAISE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_SAVE_REWARD_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_SAVE_COMMENT_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LISE_COMMENT_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LISE_BY_USER_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_LISE_BY_FOCUS_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class AD_LIST_SLIDE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    /**
     * Has SUCCESS only, so code cannot reach a session-expiry code through this class.
     */
    public static class SYSTEM_CHECK_VERSIONS_BACK_CODE {

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_CANCEL_FAVORITE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_CANCEL_PRAISE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class ARTICLE_CLICKS_UPLOAD_BACK_CODE {

        public static final String SUCCESS = "0";

    }

    public static class SYSTEM_LOAD_LOCAL_INFO_BACK_CODE {

        public static final String SUCCESS = "0";

    }

    public static class LOGIN_BY_WEIXIN_BACK_CODE {

        public static final String SUCCESS = "0";

    }


    /**
     * The traffic, car, upload, delete, firmware and share classes from here on all follow the
     * same two-field pattern, SESSION_EXPIRE plus SUCCESS.
     */
    public static class QUERY_TRAFFIC_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_HISTORY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_ORG_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_ADD_CAR_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_DELETE_CAR_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_MODIFY_CAR_CAR_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_LIST_CAR_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class QUERY_TRAFFIC_LIST_CAR_CATEGORY_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class UPLOAD_DVR_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class UPLOAD_OPINION_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class DELETE_ARTICLE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class CHECK_DVR_FIRMWARE_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    public static class SHARE_ARTICLE_OUT_BACK_CODE {

        public static final String SESSION_EXPIRE = "010101";

        public static final String SUCCESS = "0";

    }

    /**
     * Field names and values differ in spelling and style, and the later values switch from
     * camelCase to snake_case. Only the value counts where it is used. Since these are
     * compile-time constants, a changed value reaches other classes only after they are
     * recompiled.
     */
    public static class REQUEST {

        public static final String LOAD_WELL_CHOSEN = "loadWellChosen";
        public static final String LOAD_UPLOAD_TOKEN_OAUTH = "loadUploadTokenOauth";
        public static final String LOAD_CATEGORY = "loadCategory";
        public static final String LIST_BY_CATEGORY = "listByCategory";
        public static final String LOAD_DETAIL = "loadDetail";
        public static final String LIST_FAVORITE = "listFavorite";
        public static final String SAVE_FAVORITE = "saveFavorite";
        public static final String CANCEL_FAVORITE = "cancelFavorite";
        public static final String LIST_PRAISE = "listPraise";
        public static final String SAVE_PRAISE = "savePrise";
        public static final String CANCEL_PRAISE = "cancelPrise";
        public static final String SAVE_REWARD = "saveReword";
        public static final String SAVE_COMMENT = "saveComment";
        public static final String LISE_COMMENT = "listComment";
        public static final String LISE_BY_USER = "listByUser";
        public static final String LIST_BY_FOCUS = "listByFocus";
        public static final String LIST_SLIDE = "listSlide";
        public static final String LOAD_LOCAL_INFO = "loadLocalInfo";
        public static final String CHECK_VERSIONS = "checkVersions";
        public static final String CLICKS_UPLOAD = "clickUpload";
        public static final String LOGIN_BYWEIXIN = "loginByWeiXin";
        public static final String QUERY_TRAFFIC = "queryTraffic";
        public static final String QUERY_TRAFFIC_HISTORY = "queryTrafficHistory";
        public static final String QUERY_TRAFFIC_CARORG = "queryTrafficOrg";
        public static final String QUERY_TRAFFIC_ADD_CAR = "addCar";
        public static final String QUERY_TRAFFIC_DELETE_CAR = "deleteCar";
        public static final String QUERY_TRAFFIC_MODIFY_CAR = "modifyCar";
        public static final String QUERY_TRAFFIC_LIST_CAR = "listCar";
        public static final String QUERY_TRAFFIC_LIST_CAR_CATEGORY = "listCarCategory";
        public static final String UPLOAD_DVR = "upload_dvr";
        public static final String UPLOAD_OPINION = "upload_opinion";
        public static final String DELETE_ARTICLE = "delete_article";
        public static final String CHECK_DVR_FIRMWARE = "check_dvr_firmware";
        public static final String SHARE_ARTICLE_OUT = "share_article_out";

    }

    /**
     * These fields lack final, so they are ordinary mutable statics read at run time. An
     * assignment anywhere changes the key that every later reader sees.
     */
    public static class IntentParameter {

        public static String PARAM_POSITION = "position";
        public static String PARAM_COMMENT = "comment";
        public static String PARAM_CATEGORYID = "categoryId";
        public static String PARAM_USERID = "userId";
        public static String PARAM_TITLE = "title";
        public static String PARAM_CHANNELID = "channelId";
        public static String PARAM_ARITICLEID = "articleId";
        public static String PARAM_TYPE = "type";
        public static String PARAM_IMAGEPOSITION = "imagePosition";
        public static String PARAM_ARTICLE = "article";
        public static String PARAM_COMMENT_NUM = "comment_num";
        public static String PARAM_PRAISE = "praise";
        public static String PARAM_TAG = "tag";
        public static String PARAM_IMAGEURLS = "imageUrls";
        public static String PARAM_WEBURL = "webUrl";
        public static String PARAM_CARORG = "carOrg";
        public static String PARAM_CARORG_PROVINCE = "carorg_province";
        public static String PARAM_CARORG_LSPREFIX = "carorg_lsprefix";
        public static String PARAM_TAGTITLE = "tagTitle";
        public static String PARAM_CHOSEN_CAR = "chosen_car";
        public static String PARAM_MODIFY_CAR = "modify_car";
        public static String PARAM_CITY_NAME = "city_name";
        public static String PARAM_NEW_DVR = "new_dvr";
        public static String PARAM_NEW_DVR_PATH = "new_dvr_path";
    }

    /**
     * The four TYPE_FROM_* values are distinct and consecutive, 96 to 99, and are not final,
     * unlike the int codes above them.
     */
    public static int TYPE_FROM_LATEST =96;

    public static int TYPE_FROM_STATE = 97;

    public static int TYPE_FROM_WELL = 98;

    public static int TYPE_FROM_ARTICLESPECIFIED = 99;

    /**
     * Inside Constant this nested name hides android.content.SharedPreferences, so code in this
     * class would need the full name for the Android type. Elsewhere it is reached as
     * Constant.SharedPreferences.
     */
    public static class SharedPreferences {

        public static final String USER_PHONE = "phone";
        // 用户首次启动应用时使用。
        public static final String KEY_FIRST_USED = "key_first_used";
        // 用户首次进行发布时使用。
        public static final String KEY_FIRST_PUBLISH = "key_first_publish";

        /**
         * Keys only; the type stored under each key is decided by the code that reads and writes
         * it.
         */
        public static final String KEY_UMTOKEN = "umToken";
        public static final String SHARE_URL = "share_url";
        public static final String SET_RECEIVE_ALL = "set_receive_all";
        public static final String SET_RECEIVE_COMMENT = "set_receive_comment";
        public static final String SET_RECEIVE_PRAISE = "set_receive_praise";
        public static final String SET_RECEIVE_AT_DAY = "set_receive_at_day";

    }

    /**
     * Not final, like TYPE_FROM_*, while the MSG_TYPE_* values just below are final; both pairs
     * use 1 and 2.
     */
    public static int ADS_TYPE_COVER = 1;//封面焦点图
    public static int ADS_TYPE_SLIDE = 2;//幻灯片
    public static final int MSG_TYPE_REGISTER = 1;
    public static final int MSG_TYPE_RESET_PWD = 2;

    /**
     * Numbered 1 to 4 in the order listed. Values 1 and 2 overlap FILE_TYPE_VIDEO and
     * FILE_TYPE_IMAGE but belong to a separate group.
     */
    public static final int SHARE_TYPE_VIDEO = 1;//分享行车记录仪的实时视频或者回放视频
    public static final int SHARE_TYPE_IMAGE = 2;//分享行车记录仪的实时抓拍图片
    public static final int SHARE_TYPE_CYCLE = 3;//分享行车循环的列表记录
    public static final int SHARE_TYPE_EVENT = 4;//分享行车事件的列表记录

}
