// Stand-in for the Baidu Map SDK (com.baidu.mapapi): great-circle distance in metres between two
// points (haversine on a spherical earth).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    private static final double EARTH_RADIUS_M = 6378137.0;

    private DistanceUtil() {
    }

    /** Distance in metres; -1 when a point is missing. */
    public static double getDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return -1;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
