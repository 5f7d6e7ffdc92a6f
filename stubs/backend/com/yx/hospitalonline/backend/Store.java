// Backend stand-in (the real hospital backend is not available): the in-memory state of the
// stand-in server. Generic tables (name -> list of JSON objects), seeded from seed.json at start.
package com.yx.hospitalonline.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables of JSON objects. Column values are kept as the seed gives them (mostly strings, numbers
 * where a bean field is numeric); {@link #str} reads any of them as text.
 *
 * The seed is one JSON object: each key is a table name, its value an array of rows; keys that
 * start with "_" are comments. In string values "{{today}}" and "{{today-N}}" become the date
 * (yyyy-MM-dd) of today or N days ago, so seeded rows can fall into the app's "today" filters;
 * "{{age ID}}" becomes today's age of the holder of that ID card number, as the app reads it.
 *
 * All methods are synchronized; BackendServer also runs each request while holding this store's
 * lock, so a handler sees and leaves a consistent state.
 */
public final class Store {

    public static final String SEED_PROPERTY = "backend.seed";
    public static final String SEED_RESOURCE = "seed.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Pattern TODAY = Pattern.compile("\\{\\{today(?:-(\\d+))?\\}\\}");
    private static final Pattern AGE = Pattern.compile("\\{\\{age (\\w+)\\}\\}");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** An empty store. */
    public Store() {
    }

    /** A store holding a copy of the seed's tables. */
    public Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().startsWith("_") || !e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                if (row.isJsonObject()) {
                    rows.add(row.getAsJsonObject().deepCopy());
                }
            }
        }
    }

    /**
     * The seed named by the system property backend.seed (a file path) if set, else the class
     * path resource seed.json; an empty store (with a warning) if neither is found.
     */
    public static Store load() {
        try {
            String path = System.getProperty(SEED_PROPERTY);
            String text = null;
            if (path != null && !path.trim().isEmpty()) {
                text = new String(Files.readAllBytes(Paths.get(path.trim())), StandardCharsets.UTF_8);
            } else {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = Store.class.getClassLoader();
                }
                InputStream in = loader.getResourceAsStream(SEED_RESOURCE);
                if (in == null) {
                    in = Store.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
                }
                if (in != null) {
                    try (InputStream input = in) {
                        text = new String(readAll(input), StandardCharsets.UTF_8);
                    }
                }
            }
            if (text == null) {
                System.err.println("[backend] no seed.json on the class path and no -D" + SEED_PROPERTY
                        + ": starting with an empty store");
                return new Store();
            }
            return new Store(JsonParser.parseString(expandDates(text)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the backend seed: " + e, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String expandDates(String text) {
        Matcher m = TODAY.matcher(text);
        StringBuffer out = new StringBuffer();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            if (m.group(1) != null) {
                c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1)));
            }
            m.appendReplacement(out, day.format(c.getTime()));
        }
        m.appendTail(out);
        Matcher a = AGE.matcher(out.toString());
        StringBuffer aged = new StringBuffer();
        while (a.find()) {
            a.appendReplacement(aged, DzService.age(a.group(1)));
        }
        a.appendTail(aged);
        return aged.toString();
    }

    // ---- tables ----

    /** The live rows of a table (created empty when missing). */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<String> tableNames() {
        return new ArrayList<>(tables.keySet());
    }

    /** The first row whose column equals value (as text), or null. */
    public synchronized JsonObject find(String table, String column, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (value.equals(str(row, column))) {
                return row;
            }
        }
        return null;
    }

    /** The first row matching, or null. */
    public synchronized JsonObject find(String table, Predicate<JsonObject> test) {
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** The live rows matching, in table order. */
    public synchronized List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The live rows whose column equals value (as text). */
    public synchronized List<JsonObject> where(String table, String column, String value) {
        return filter(table, row -> value != null && value.equals(str(row, column)));
    }

    /** Appends the row (kept as given) and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /** One more than the largest numeric value of the column (1 for an empty table), as text. */
    public synchronized String nextId(String table, String column) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(row, column)));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part
            }
        }
        return String.valueOf(max + 1);
    }

    /** Copies every member of changes into the first row whose column equals value; that row or null. */
    public synchronized JsonObject update(String table, String column, String value, JsonObject changes) {
        JsonObject row = find(table, column, value);
        if (row != null) {
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                row.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return row;
    }

    /** Removes the rows matching; how many were removed. */
    public synchronized int remove(String table, Predicate<JsonObject> test) {
        int n = 0;
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            if (test.test(it.next())) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** The whole state as JSON (same shape as the seed). */
    public synchronized String dump() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            e.getValue().forEach(rows::add);
            all.add(e.getKey(), rows);
        }
        return GSON.toJson(all);
    }

    // ---- value helpers ----

    /** The column as text: "" when missing or null; a number or boolean as its text. */
    public static String str(JsonObject row, String column) {
        if (row == null) {
            return "";
        }
        JsonElement e = row.get(column);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A deep copy (rows handed out in answers are copies, so enriching them leaves the store alone). */
    public static JsonObject copy(JsonObject row) {
        return row == null ? null : row.deepCopy();
    }

    /** Sorts by a column: numbers numerically, other text lexically. */
    public static Comparator<JsonObject> byColumn(String column) {
        return (a, b) -> {
            String x = str(a, column);
            String y = str(b, column);
            try {
                return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
            } catch (NumberFormatException e) {
                return x.compareTo(y);
            }
        };
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
