// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): one point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    /** District (区县) of the place. */
    public String area;
    public LatLng location;

    public PoiInfo() {
    }

    public PoiInfo(String name, String address, String city, String area, LatLng location) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.area = area;
        this.location = location;
    }
}
