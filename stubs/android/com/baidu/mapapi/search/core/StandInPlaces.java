// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): not part of the real SDK.
// The place directory that GeoCoder and SuggestionSearch answer from instead of Baidu's servers;
// a small list around the centre of Beijing until setPlaces(...) replaces it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandInPlaces {

    private static volatile List<PoiInfo> sPlaces = Collections.unmodifiableList(Arrays.asList(
            new PoiInfo("天安门", "北京市东城区东长安街", "北京市", "东城区", new LatLng(39.915119, 116.403963)),
            new PoiInfo("中国国家博物馆", "北京市东城区东长安街16号", "北京市", "东城区", new LatLng(39.911013, 116.408105)),
            new PoiInfo("天安门广场", "北京市东城区前门大街", "北京市", "东城区", new LatLng(39.909187, 116.404017)),
            new PoiInfo("王府井步行街", "北京市东城区王府井大街", "北京市", "东城区", new LatLng(39.915547, 116.411886)),
            new PoiInfo("国家大剧院", "北京市西城区西长安街2号", "北京市", "西城区", new LatLng(39.910452, 116.396207)),
            new PoiInfo("故宫博物院", "北京市东城区景山前街4号", "北京市", "东城区", new LatLng(39.922536, 116.403414))));

    private StandInPlaces() {
    }

    public static List<PoiInfo> getPlaces() {
        return sPlaces;
    }

    public static void setPlaces(List<PoiInfo> places) {
        sPlaces = Collections.unmodifiableList(new ArrayList<>(places == null ? Collections.<PoiInfo>emptyList() : places));
    }
}
