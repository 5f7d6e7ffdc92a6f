// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): place suggestions without
// Baidu's servers. A request matches the keyword against the names and addresses of StandInPlaces
// (limited to the request's city when citylimit is set) and reports to the listener on the main
// thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;
    private boolean mDestroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    /** Starts the look-up; false when the keyword is empty or this search is destroyed. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (mDestroyed || option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
            return false;
        }
        String keyword = option.keyword.trim().toLowerCase(Locale.ROOT);
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (PoiInfo place : StandInPlaces.getPlaces()) {
            if (option.cityLimit && !sameCity(option.city, place.city)) {
                continue;
            }
            if (contains(place.name, keyword) || contains(place.address, keyword)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place.name;
                info.city = place.city;
                info.district = place.area;
                info.address = place.address;
                info.pt = place.location;
                found.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
        mMainHandler.post(() -> {
            OnGetSuggestionResultListener listener = mListener;
            if (listener != null && !mDestroyed) {
                listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** "北京" and "北京市" name the same city. */
    private static boolean sameCity(String wanted, String city) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        if (city == null) {
            return false;
        }
        return city.contains(wanted) || wanted.contains(city);
    }
}
