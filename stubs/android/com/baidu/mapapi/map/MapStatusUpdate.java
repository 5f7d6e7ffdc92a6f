// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a change of the map camera; unset parts
// (no target, NaN zoom) keep the current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(3f, Math.min(21f, zoom));
        return new MapStatus(newTarget, newZoom);
    }
}
