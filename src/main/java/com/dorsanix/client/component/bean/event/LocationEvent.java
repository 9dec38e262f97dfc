package com.dorsanix.client.component.bean.event;

/**
 * Result of one location request: coordinates, a failure message, or a refused permission.
 */
public class LocationEvent {
    private double longitude;
    private double latitude;
    private String msg;
    private boolean permissionDenied;

    public LocationEvent(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationEvent(String msg) {
        this.msg = msg;
    }

    public LocationEvent(boolean permissionDenied) {
        this.permissionDenied = permissionDenied;
    }
}
