package com.yx.hospitalonline.utils.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.yx.hospitalonline.utils.log.Logger;

/**
 * JSON to bean and back with one shared Gson.
 */
public final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /** The parsed bean, or null when {@code json} is null, empty or not valid for the class. */
    public static <T> T toGson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Logger.e("GsonUtil cannot parse " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static String toGsonString(Object object) {
        return GSON.toJson(object);
    }
}
