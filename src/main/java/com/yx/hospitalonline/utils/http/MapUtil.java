/*
 * Builds a query-style string of key=value pairs joined by "&", with keys sorted and Lists or Maps
 * rendered after a Gson round trip.
 */
package com.yx.hospitalonline.utils.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapUtil {
    /**
     * 把数组所有元素排序，并按照“参数=参数值”的模式用“&”字符拼接成字符串
     *
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkString(Map<String, Object> params) {
        // Keys are sorted by natural String order, which is case-sensitive, so "Z" sorts before
        // "a".
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);//排序
        StringBuilder prestr = new StringBuilder();
        String temp = null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls() //序列化null
                .create();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (params.get(key) instanceof String) {
                temp = String.valueOf(params.get(key));
            } else if (params.get(key) instanceof List) {
                // The JSON round trip turns elements into Gson's generic types, so numbers become
                // Doubles: a list [1, 2] is written as "[1.0, 2.0]".
                List<Object> list = gson.fromJson(gson.toJson(params.get(key)),
                        new TypeToken<List<Object>>() {}.getType());
                temp = list.toString();
            } else if (params.get(key) instanceof Map) {
                Map<String, Object> map = gson.fromJson(gson.toJson(params.get(key)),
                        new TypeToken<Map<String, Object>>() {}.getType());
                temp = map.toString();
            } else {
                // Other values use their own toString, and a null value becomes the text "null".
                temp = params.get(key) + "";
            }
            // For {b=2, a="x"} the result is "a=x&b=2"; an empty map yields an empty string.
            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                prestr.append(key).append("=").append(temp);
            } else {
                prestr.append(key).append("=").append(temp).append("&");
            }
        }
        return prestr.toString();
    }
}
