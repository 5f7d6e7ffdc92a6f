// Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search): receives suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
