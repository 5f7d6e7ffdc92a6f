// Backend stand-in (the real hospital backend is not available): base class of the stand-in's
// services. One subclass per backend service; BackendServer finds them on the class path.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A backend service (the request's "service" value): its name and its methods (the "method"
 * value), each a {@link Handler} registered with {@link #on} in the subclass's constructor.
 * Subclasses need a public no-argument constructor.
 */
public abstract class BackendService {

    /** One method: reads the call, works on call.store and returns the result JSON. */
    @FunctionalInterface
    public interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    private final String name;
    private final Map<String, Handler> methods = new LinkedHashMap<>();

    protected BackendService(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final Map<String, Handler> getMethods() {
        return methods;
    }

    public final Set<String> getMethodNames() {
        return methods.keySet();
    }

    protected final void on(String method, Handler handler) {
        methods.put(method, handler);
    }

    // ---- result helpers ----

    /** {"result":"success","info":""}. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("info", "");
        return o;
    }

    /** {"result":"error","info":info}: the app shows info as a toast. */
    public static JsonObject fail(String info) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("info", info);
        return o;
    }

    public static JsonArray array(Collection<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    /** The rows of the window MIN_ROWS (inclusive) to MAX_ROWS (exclusive); all rows without them. */
    public static <T> List<T> page(List<T> rows, Call call) {
        int min = Math.max(0, call.intParam("MIN_ROWS", 0));
        int max = call.intParam("MAX_ROWS", Integer.MAX_VALUE);
        if (min >= rows.size() || max <= min) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(min, Math.min(max, rows.size())));
    }

    /** "logonPwd" -> "LOGON_PWD": the app's parameter names to the table's column names. */
    public static String column(String camel) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < camel.length(); i++) {
            char c = camel.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && !Character.isUpperCase(camel.charAt(i - 1))) {
                b.append('_');
            }
            b.append(Character.toUpperCase(c));
        }
        return b.toString();
    }

    /** Copies the call's parameters (except the skipped keys) into row, named as columns. */
    public static void applyParams(JsonObject row, Call call, String... skip) {
        List<String> skipped = new ArrayList<>(List.of("service", "method", "api", "token"));
        skipped.addAll(List.of(skip));
        for (Map.Entry<String, JsonElement> e : call.params.entrySet()) {
            if (skipped.contains(e.getKey()) || e.getValue().isJsonNull()) {
                continue;
            }
            row.add(column(e.getKey()), e.getValue().deepCopy());
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text (how passwords are kept). */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
