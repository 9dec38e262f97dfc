/*
 * Owns a single LocationClient built from the given context and forwards listener registration,
 * start and stop to it, keeping no state of its own.
 */
package com.dorsanix.client.component.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务: 包装百度 LocationClient, 每次 start 定位一次。
 */
public class LocationService {
    private final LocationClient client;

    /**
     * The client is created once here; every later call acts on that same client.
     */
    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
