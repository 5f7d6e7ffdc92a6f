// Stand-in for the Baidu Location SDK (com.baidu.location): the location client. There is no GPS
// or network positioning here: after start() it reports the device position set by
// setStandInLocation(...), else the system properties baidu.location.latitude,
// baidu.location.longitude and baidu.location.city (default: the centre of Beijing), to its
// listeners on the main thread, once or every scanSpan ms until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static volatile BDLocation sStandInLocation;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : mListeners) {
                listener.onReceiveLocation(new BDLocation(location));
            }
            int span = mOption.getScanSpan();
            if (mStarted && span >= 1000) {
                mMainHandler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Sets the position every client reports from now on; null goes back to the system properties. */
    public static void setStandInLocation(BDLocation location) {
        sStandInLocation = location == null ? null : new BDLocation(location);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMainHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mReport);
    }

    private static BDLocation currentLocation() {
        BDLocation set = sStandInLocation;
        if (set != null) {
            return set;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(doubleProperty("baidu.location.latitude", 39.915119));
        location.setLongitude(doubleProperty("baidu.location.longitude", 116.403963));
        location.setCity(System.getProperty("baidu.location.city", "北京市"));
        location.setRadius(30f);
        return location;
    }

    private static double doubleProperty(String key, double fallback) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
