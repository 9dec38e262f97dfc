/*
 * Streams an H5 package zip onto disk with the shared OkHttp client and reports either the saved
 * path or an error message through DownloadCallBack. The network work runs on OkHttp's threads,
 * and each outcome is posted to a main-looper Handler, so the callbacks run on the main thread.
 */
package com.dorsanix.client.component.http.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.http.Http;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads H5 package zips; results come on the main thread.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static DownloadUtil getInstance() {
        return INSTANCE;
    }

    /** Fetches the package's zip_path into dir, named as the last segment of zip_path (the screens delete it by that name). */
    public void downloadSingleFile(PlistPackageBean bean, String dir, DownloadCallBack callBack) {
        HttpUrl url = HttpUrl.parse(bean.getZip_path());
        // HttpUrl.parse returns null for a malformed or non-http(s) zip_path. The error is still
        // posted rather than called directly, so the callback never runs inside this method.
        if (url == null) {
            main.post(() -> callBack.onError("下载地址无效: " + bean.getZip_path()));
            return;
        }
        // Example: a zip_path ending in /pkg/shop.zip saves to dir/shop.zip. A URL ending in a
        // slash has an empty last segment and names dir itself, so the write fails and onError
        // follows.
        File file = new File(dir, url.pathSegments().get(url.pathSize() - 1));
        Http.getInstance().client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // A non-2xx status becomes an IOException, so it takes the same onError path
                    // as a write failure.
                    if (!r.isSuccessful()) {
                        throw new IOException("下载失败: HTTP " + r.code());
                    }
                    // The result of mkdirs is not checked; a missing folder surfaces as the
                    // IOException from Okio.sink.
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(r.body().source());
                    }
                    main.post(() -> callBack.onSuccess(bean, file.getAbsolutePath()));
                } catch (IOException e) {
                    main.post(() -> callBack.onError(e.getMessage()));
                }
            }
        });
    }

    public interface DownloadCallBack {
        void onSuccess(PlistPackageBean bean, String path);

        void onError(String msg);
    }
}
