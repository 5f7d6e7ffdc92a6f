// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): geocoding without
// Baidu's servers. reverseGeoCode looks up the places of StandInPlaces within the request radius,
// nearest first, and reports them to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** Starts the look-up; false when the request has no point or this coder is destroyed. */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.location == null) {
            return false;
        }
        List<PoiInfo> near = new ArrayList<>();
        for (PoiInfo place : StandInPlaces.getPlaces()) {
            if (place.location != null && DistanceUtil.getDistance(option.location, place.location) <= option.radius) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(near.isEmpty() ? null : near);
        mMainHandler.post(() -> {
            OnGetGeoCoderResultListener listener = mListener;
            if (listener != null && !mDestroyed) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
