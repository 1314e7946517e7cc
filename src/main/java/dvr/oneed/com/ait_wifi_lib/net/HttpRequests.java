/*
 * Sends HTTP requests in two styles: asynchronous calls through OkHttpUtils builders that report
 * to a callback, and blocking calls that build a new OkHttpClient each time and return an
 * HttpResult. Server API calls name their endpoint by ReqCategory, which getApiUrl maps to an
 * ApiPaths URL; device commands and downloads take a full URL instead. The blocking helpers share
 * executeRequest, which fills in the status code and body text, or -1 and the exception message on
 * an I/O failure. Those helpers block the calling thread, and Android rejects network calls on the
 * main thread, so they must run on a worker thread.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.e.ApiPaths;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.StringEncoder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequests {
    /**
     * Serialises getApiUrl calls so that only one ApiPaths lookup runs at a time.
     */
    private static Object LOCK = new Object();

    /**
     * The map's entries are sent as query parameters.
     */
    public static void getRequest(ReqCategory category, Map<String, String> excludeBaseReqParams, StringCallback stringCb) {
        OkHttpUtils.get().url(getApiUrl(category))//
                .params(excludeBaseReqParams)//
                .build()//
                .execute(stringCb);
    }

    /**
     * Plain GET with the library's default timeouts and no tag.
     */
    public static void getUrl(URL url, StringCallback stringCb) {
        AppLogger.info("send command url:" + url.toString());
        OkHttpUtils.get().url(url.toString())//
                .build()//
                .execute(stringCb);
    }
    /**
     * The tag lets the request be cancelled by tag later; the read timeout for this call is 20
     * seconds.
     */
    public static void getUrlWithTagAndTimeout(URL url, String tag, int timeOut, StringCallback stringCb) {
        AppLogger.info("send command url:" + url.toString());
        OkHttpUtils.get().url(url.toString())//
                .tag(tag)
                .build()//
                .readTimeOut(20000L)
                .execute(stringCb);
    }
    /**
     * Same as getUrl, but tagged so it can be cancelled later.
     */
    public static void getUrlWithTag(URL url, String tag, StringCallback stringCb) {
        AppLogger.info("send command url:" + url.toString());
        OkHttpUtils.get().url(url.toString())//
                .tag(tag)
                .build()//
                .execute(stringCb);
    }

    /**
     * Where the downloaded file is written and how progress is reported are set by the
     * FileCallBack.
     */
    public static void downloadFile(URL url, FileCallBack fileCallBack ) {
        AppLogger.info("send getFile url:" + url.toString());
        OkHttpUtils.get().url(url.toString())//
                .build()//
                .execute(fileCallBack);
    }

    /**
     * The URL is logged first; the map's entries are sent as form fields in a POST.
     */
    public static void postRequest(ReqCategory category, Map<String, String> excludeBaseReqParams, StringCallback stringCb) {
        AppLogger.logWithTag("TAG", "url == " + getApiUrl(category));
        OkHttpUtils.post().url(getApiUrl(category))//
                .params(excludeBaseReqParams)//
                .build()//
                .execute(stringCb);
    }

    public static void uploadFile(ReqCategory category, Map<String, String> excludeBaseReqParams, StringCallback stringCb, File file) {
        // Posts the file's bytes as the request body to the category's URL.
        OkHttpUtils.postFile().url(getApiUrl(category))
                .file(file)
                .build().execute(stringCb);

    }

    /**
     * Joins each value followed by a comma, adds a fixed suffix and encodes the whole string with
     * StringEncoder; for example ("a", "b") encodes "a,b," plus the suffix. A null array gives
     * null, while an empty array encodes the suffix alone.
     */
    public static String buildSignature(String... params) {
        StringBuilder signBuilder = new StringBuilder();
        if (params != null) {
            for (String param : params) {
                signBuilder.append(param).append(",");
            }
            signBuilder.append("SIGN_SALT_PLACEHOLDER");
            return StringEncoder.encode(signBuilder.toString());
        }
        return null;
    }

    /**
     * Categories without a case here leave url null, and the request builders then receive a null
     * URL.
     */
    private static String getApiUrl(ReqCategory category) {
        synchronized (LOCK) {
            String url = null;
            switch (category) {
                case FRIEND_ADD: //添加好友
                    url = ApiPaths.friendAddUrl();
                    break;
                case FRIEND_DEL: //删除好友
                    url = ApiPaths.friendDelUrl();
                    break;
                case FRIEND_QUREY: //查询好友
                    url = ApiPaths.friendQueryUrl();
                    break;
                case FRIEND_UPDATE://修改好友
                    url = ApiPaths.friendUpdateUrl();
                    break;
                case QUREY_ALL_FRIEND: //查询全部好友
                    url = ApiPaths.allFriendsQueryUrl();
                    break;
                case MIE:
                    url = ApiPaths.mieUrl();
                    break;
                case USER_AUTH: //用户认证
                    url = ApiPaths.userAuthUrl();
                    break;
                case USER_DEFAULT_USER_REG: //默认用户注册
                    url = ApiPaths.userDefaultRegUrl();
                    break;
                case USER_DID_LOG_OUT:  //用户退出登录
                    url = ApiPaths.userLogoutUrl();
                    break;
                case USER_QUERY_USER_INFO: //查询用户信息
                    url = ApiPaths.userQueryInfoUrl();
                    break;
                case USER_UPDATE_USER_INFO:  //更新用户信息
                    url = ApiPaths.userUpdateInfoUrl();
                    break;
                case UPLOAD_PIC:
                    url = ApiPaths.uploadPicUrl();
                    break;
                case GETCAPTCAPIC:
                    url = ApiPaths.captchaPicUrl();
                    break;
                case IM_ADD:
                    url = ApiPaths.imAddUrl();
                    break;
                case IM_DEL:
                    url = ApiPaths.imFriendDelUrl();
                    break;
                case IM_UPDATE:
                    url = ApiPaths.imUpdateUrl();
                    break;
                case IM_QUEYR:
                    url = ApiPaths.imQueryUrl();
                    break;
                case IMFRIEND_ADD:
                    url = ApiPaths.imFriendAddUrl();
                    break;
                case IMFRIEND_DEL:
                    url = ApiPaths.imFriendDelUrl();
                    break;
                case IMFRIEND_QUERY:
                    url = ApiPaths.imFriendQueryUrl();
                    break;
                case IMFRIEND_UPDATE:
                    url = ApiPaths.imFriendUpdateUrl();
                    break;
                case IMWEBEX_ADD:
                    url = ApiPaths.imWebexAddUrl();
                    break;
                case IMWEBEX_QUERY:
                    url = ApiPaths.imWebexQueryUrl();
                    break;
                case IMWEBEX_DEL:
                    url = ApiPaths.imWebexDelUrl();
                    break;
                case IMWEBEX_UPDATE:
                    url = ApiPaths.imWebexUpdateUrl();
                    break;
                case PK_ADD:
                    url = ApiPaths.pkAddUrl();
                    break;
                case PK_DEL:
                    url = ApiPaths.pkDelUrl();
                    break;
                case PK_QUERY:
                    url = ApiPaths.pkQueryUrl();
                    break;
                case PK_UPDATE:
                    url = ApiPaths.pkUpdateUrl();
                    break;
                case PK_QUERY_ALL:
                    url = ApiPaths.pkQueryAllUrl();
                    break;
                case IMFRIEND_QUERY_ALL:
                    url = ApiPaths.imFriendQueryAllUrl();
                    break;
                case DEVICE_ADD:
                    url = ApiPaths.deviceAddUrl();
                    break;
                case DEVICE_QUERY:
                    url = ApiPaths.deviceQueryUrl();
                    break;
                case DEFAULT_ACCOUNT_FIRST_FILL_PWD:
                    url = ApiPaths.defaultAccountFirstFillPwdUrl();
                    break;
                case CREATE_VIDEO_ROOT:
                    url = ApiPaths.createVideoRootUrl();
                    break;
                case CURRENT_WBX_VERSION:
                    url = ApiPaths.currentWbxVersionUrl();
                    break;
                case ORDER_LIST:
                    url = ApiPaths.orderListUrl();
                    break;

            }
            return url;
        }
    }

    /**
     * Blocking GET to the given URL; a new client per call means no connection pool is shared
     * between calls.
     */
    public static HttpResult requestSync(URL url) {
        HttpResult result = new HttpResult();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        executeRequest(client, request, result);
        return result;
    }

    /**
     * On success the body is read fully as text, which also closes it. On a non-2xx response the
     * status code is kept, the content is set to a fixed Chinese failure message and the body is
     * closed. An IOException sets status -1 and the message, which may be null, and is logged as a
     * space in that case.
     */
    private static void executeRequest(OkHttpClient client, Request request, HttpResult result) {
        try {
            Response response= client.newCall(request).execute();
            result.statusCode = response.code();
            ResponseBody responseBody = response.body();
            if (response.isSuccessful()) {
                result.content = responseBody.string();
            } else {
                result.content = "网络请求失败";
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.info(e.getMessage() == null ? " " : e.getMessage());
            result.statusCode = -1;
            result.content = e.getMessage();
        }
    }

    /**
     * Blocking PUT of the JSON text with a UTF-8 JSON content type.
     */
    public static HttpResult putJson(String url, String json) {
        HttpResult result = new HttpResult();
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(contentType, json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        executeRequest(client, request, result);
        return result;
    }

    public static HttpResult postForm(String url, Map<String, String> parameters) {
        // A null or empty map returns null instead of an HttpResult, so callers must check for it.
        if (parameters == null || parameters.size() == 0) {
            return null;
        }
        HttpResult result = new HttpResult();
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the map's iteration order.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody baseReqFormBody = builder.build();

        Request request = new Request.Builder().url(url).post(baseReqFormBody).build();
        executeRequest(client, request, result);

        return result;
    }


}
