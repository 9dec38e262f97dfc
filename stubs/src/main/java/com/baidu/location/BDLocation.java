// Stand-in for the Baidu location SDK (not served): one location result. locType 61 GPS, 161 network,
// 62 no location, 167 no location permission.
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case 61:
                return "GPS location";
            case 161:
                return "network location";
            case 167:
                return "no location permission";
            default:
                return "no location";
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
