// A small working replacement of okhttputils' RequestCall: runs the built request on okhttp3 and
// reports onBefore, onResponse or onError, then onAfter, on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the request asynchronously and posts onBefore, then onResponse or onError followed by
 * onAfter, to the main thread; a positive readTimeOut, in milliseconds, makes it use a derived
 * client.
 */
public class RequestCall {
    private final Request request;
    private long readTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        if (readTimeOut > 0) {
            client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        }
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(call, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        fail(call, new IOException("request failed , response's code is : " + response.code()));
                    } else {
                        final Object result = callback.parseNetworkResponse(response);
                        utils.runOnMain(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                callback.onResponse(result);
                                callback.onAfter();
                            }
                        });
                    }
                } catch (Exception e) {
                    fail(call, e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Call call, final Exception e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                        callback.onAfter();
                    }
                });
            }
        });
    }
}
