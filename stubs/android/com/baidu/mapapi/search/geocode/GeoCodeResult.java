// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): result of forward
// geocoding, which the app never requests; it only appears in the listener it implements.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

    GeoCodeResult() {
    }
}
