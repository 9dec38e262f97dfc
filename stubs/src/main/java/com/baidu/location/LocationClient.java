// Stand-in for the Baidu location SDK (not served), a location device: each start() answers the listeners
// once, on the main thread, with Android's last known GPS location (locType 61), else network location
// (161), else none (62); 167 without location permission.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads Android's last known GPS, then network, fix without converting coordinates, where the
 * Baidu SDK runs its own positioning; each start() answers registered listeners once on the main
 * thread unless stop() comes first.
 */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        main.post(() -> {
            if (started) {
                BDLocation location = locate();
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(61, gps.getLatitude(), gps.getLongitude());
            }
            Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (net != null) {
                return new BDLocation(161, net.getLatitude(), net.getLongitude());
            }
            return new BDLocation(62, 0, 0);
        } catch (SecurityException e) {
            return new BDLocation(167, 0, 0);
        }
    }
}
