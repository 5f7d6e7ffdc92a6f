// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): a reverse geocoding
// request (point -> nearby places within radius metres).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;
    int radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
