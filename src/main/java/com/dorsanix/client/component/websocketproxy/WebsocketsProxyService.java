package com.dorsanix.client.component.websocketproxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The proxy socket: page requests from JsDataModel run at the backend ({"sn", "token", "version", "args"});
 * each answer ({"sn", "version", "data"}) is posted as a WebSocketProxyResultEvent with the asking screen's from.
 */
public class WebsocketsProxyService extends Service {
    private static WebSocket webSocket;
    /** sn of each request on its way -> from of the screen that sent it */
    private static final Map<String, String> ASKING = new ConcurrentHashMap<>();

    public static void startWebsocketProxyService(Context context) {
        context.startService(new Intent(context, WebsocketsProxyService.class));
    }

    /** False when the socket is not open. */
    public static boolean send(String from, String sn, String json) {
        if (webSocket == null) {
            return false;
        }
        ASKING.put(sn, from);
        return webSocket.send(json);
    }

    private static void post(String from, String sn, String data, String version) {
        WebSocketProxyResultEvent event = new WebSocketProxyResultEvent();
        event.from = from;
        event.oriSn = sn;
        event.responseStr = data;
        event.version = version;
        EventBus.getDefault().post(event);
    }

    /** Each start connects when the socket is not open (a failed one is dropped). */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (webSocket == null) {
            Request request = new Request.Builder().url(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + "/ws/proxy").build();
            webSocket = Http.getInstance().client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket ws, String text) {
                    JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                    String sn = answer.get("sn").getAsString();
                    post(ASKING.remove(sn), sn, answer.get("data").getAsString(), answer.has("version") ? answer.get("version").getAsString() : null);
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response response) {
                    if (webSocket == ws) {
                        webSocket = null;
                    }
                    // The requests on their way get no answer now.
                    for (String sn : ASKING.keySet()) {
                        post(ASKING.remove(sn), sn, Utils.setAppErrorData("代理服务连接失败: " + t.getMessage()), "2");
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
