package com.dorsanix.client.component.http;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one OkHttp client builder and its clients. With the system property dorsanix.gateway set
 * (e.g. http://host:port), every request they send (API, downloads, logs, websockets) goes to that
 * address, path and query kept.
 */
public class Http {
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    /** For requests whose answer nobody reads. */
    public static final Callback QUIET = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };
    private static Http instance;
    /** Downloads, logs and the websockets. */
    public final OkHttpClient client = builder().build();
    /** The API: each request goes to the config's current SERVICE_URL (it changes when a product is chosen). */
    public final OkHttpClient api;

    private Http() {
        OkHttpClient.Builder builder = client.newBuilder();
        // First, so that the gateway still applies after it.
        builder.interceptors().add(0, chain -> moveTo(chain, HttpUrl.get(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL)));
        api = builder.build();
    }

    public static synchronized Http getInstance() {
        if (instance == null) {
            instance = new Http();
        }
        return instance;
    }

    private static OkHttpClient.Builder builder() {
        // The setting is read per request, so a change takes effect at once.
        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).addInterceptor(chain -> {
            String gateway = System.getProperty("dorsanix.gateway");
            return gateway == null || gateway.isEmpty() ? chain.proceed(chain.request()) : moveTo(chain, HttpUrl.get(gateway));
        });
    }

    private static Response moveTo(Interceptor.Chain chain, HttpUrl to) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    /** Sends a trace line to the backend's log; nothing waits for the answer. */
    public static void sendLog(String where, String msg, String detail, String level) {
        Map<String, String> log = new HashMap<>();
        log.put("where", where);
        log.put("msg", msg);
        log.put("detail", detail);
        log.put("level", level);
        Request request = new Request.Builder().url(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + "/api/log")
                .post(RequestBody.create(JSON, GsonUtils.getInstance().toJson(log))).build();
        getInstance().client.newCall(request).enqueue(QUIET);
    }

    /** Drops the idle connections, so the next requests connect afresh. */
    public void clearConnect() {
        client.connectionPool().evictAll();
    }
}
