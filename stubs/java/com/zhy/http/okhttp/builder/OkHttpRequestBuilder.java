// A small working replacement of the okhttputils request builders (get(), post(), postFile()):
// collects url, tag, params or file and builds the okhttp3 request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects the url, the tag, and either params or a file, then build() turns them into one okhttp3
 * Request: GET puts params into the query, POST_FORM puts them into a form body, and any other
 * method posts the file as application/octet-stream.
 */
public class OkHttpRequestBuilder {
    public static final int GET = 0, POST_FORM = 1, POST_FILE = 2;
    private final int method;
    private String url;
    private Object tag;
    private Map<String, String> params;
    private File file;

    public OkHttpRequestBuilder(int method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public OkHttpRequestBuilder file(File file) {
        this.file = file;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (method == GET) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    u.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder.url(u.build());
        } else if (method == POST_FORM) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            builder.url(url).post(form.build());
        } else {
            builder.url(url).post(RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return new RequestCall(builder.build());
    }
}
