package com.dorsanix.client.component.utils;

public class MapUtils {

    /** In range and not the 0,0 (or 4.9E-324) a failed fix reports. */
    public static boolean validate(double latitude, double longitude) {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && (Math.abs(latitude) > 1e-6 || Math.abs(longitude) > 1e-6);
    }
}
