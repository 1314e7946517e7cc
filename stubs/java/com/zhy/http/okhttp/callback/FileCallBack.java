// A small working replacement of okhttputils' FileCallBack: writes the response body to
// destFileDir/destFileName, reporting inProgress(fraction 0..1, total bytes) on the main thread.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Streams the body to destFileDir/destFileName in 8 KB reads, posting each read's fraction to
 * inProgress on the main thread; when the length is unknown or zero, the fraction stays 0.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void inProgress(float progress, long total);

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
        }
        return file;
    }
}
