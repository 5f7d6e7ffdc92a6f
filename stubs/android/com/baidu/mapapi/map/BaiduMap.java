// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the map controller behind a MapView. It keeps
// the camera (centre, zoom), the "my location" layer state and the gesture settings in memory; a
// camera change is applied at once and reported to the OnMapStatusChangeListener on the main
// thread, as the real map does when its animation ends. Nothing is rendered.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Camera of a new map: the centre of Beijing at city zoom. */
    private static final LatLng DEFAULT_CENTER = new LatLng(39.915119, 116.403963);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mMapStatus = new MapStatus(DEFAULT_CENTER, 12f);
    private OnMapStatusChangeListener mStatusListener;
    private boolean mMyLocationEnabled;
    private boolean mDestroyed;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** Nothing is drawn, so the layer's look and position change nothing. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    void destroy() {
        mDestroyed = true;
        mStatusListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null || mDestroyed) {
            return;
        }
        final MapStatus status = update.applyTo(mMapStatus);
        mMapStatus = status;
        mMainHandler.post(() -> {
            OnMapStatusChangeListener listener = mStatusListener;
            if (listener == null || mDestroyed) {
                return;
            }
            listener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        });
    }
}
