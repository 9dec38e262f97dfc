/*
 * An Android service whose lifetime bounds one socket: onCreate opens it, onDestroy closes it, and
 * binding is not supported. The URL and token are read only when the service is created, so a
 * token that changes later is not sent until the service is created again.
 */
package com.dorsanix.client.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app-message socket: each message the backend sends (JSON text) is posted on EventBus as an
 * AppWebSocketMessageEvent.
 */
public class WebsocketsService extends Service {
    private WebSocket webSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        String url = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + "/ws/appMsg?token=" + SpUtils.get("token", "");
        webSocket = Http.getInstance().client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Only text frames are passed on; binary frames reach the listener's default
                // no-op.
                EventBus.getDefault().post(new AppWebSocketMessageEvent(text));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Code 1000 is the normal-closure status.
        webSocket.close(1000, null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
