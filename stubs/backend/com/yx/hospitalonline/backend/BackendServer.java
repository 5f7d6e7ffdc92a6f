// Backend stand-in (the real hospital backend is not available): a small HTTP server on 127.0.0.1
// that answers the app's requests (RestApi) from in-memory state seeded by seed.json.
//
// How to add a service: write one class in this package, e.g.
//
//     public final class OrderService extends BackendService {
//         public OrderService() {
//             super("orderService");                     // the request's "service"
//             on("getOrderList", this::getOrderList);    // the request's "method"
//         }
//         private JsonObject getOrderList(Call c) {
//             JsonObject r = ok();                       // {"result":"success","info":""}
//             r.add("orderList", array(page(c.store.where("orders", "STAFF_ID", c.str("staffId")), c)));
//             return r;                                  // fields named as the app's result bean reads them
//         }
//     }
//
// and, if it needs rows, a table in seed.json. Nothing else to touch: the server finds every
// concrete BackendService subclass of this package on the class path at start (classes naming
// the same service have their methods merged). The service name "his" answers POST /his (plain
// JSON, dispatched on its "method"). Handlers run one at a time while holding the store's lock.
package com.yx.hospitalonline.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

/**
 * Endpoints (paths relative to the server address; only the last path segment counts for POST):
 * <ul>
 * <li>POST param: JSON request map with service and method; answer {"data": Base64 of the gzipped
 * result JSON}.</li>
 * <li>POST his: JSON request map dispatched to service "his" on its method; plain JSON answer.</li>
 * <li>POST loginDoc: form login_doc_photo, login_doc_code, login_doc_name; kept in table loginDocs.</li>
 * <li>POST upload: multipart (part "type" and one file part); the file is kept in memory and the
 * answer is {"error":0,"url":"http://host/files/id/name","message":""}.</li>
 * <li>GET files/id/name: a stored upload, whatever comes before /files/ (the QR dialog puts the
 * server address before an upload's url); any other GET is 404.</li>
 * </ul>
 * Unknown service or method: {"result":"error","info":"unknown method service.method"}, logged on
 * stderr.
 */
public final class BackendServer {

    public static final String PORT_PROPERTY = "backend.port";
    /** Setting: an APK file that the server offers as the app's next version (update check). */
    public static final String UPDATE_PROPERTY = "backend.update";
    public static final int DEFAULT_PORT = 8390;

    private static final Gson GSON = new Gson();

    /** An uploaded file. */
    private static final class Upload {
        final byte[] bytes;
        final String contentType;

        Upload(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final int requestedPort;
    private final Store store;
    private final Map<String, Map<String, BackendService.Handler>> services = new TreeMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    /** Port from the system property backend.port (default 8390), state from Store.load(). */
    public BackendServer() {
        this(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    /** The given port (0: any free port), state from Store.load(). */
    public BackendServer(int port) {
        this(port, Store.load());
    }

    public BackendServer(int port, Store store) {
        this.requestedPort = port;
        this.store = store;
        for (BackendService s : discoverServices()) {
            register(s);
        }
    }

    /** Adds a service's methods (merged with any already registered under its name). */
    public synchronized void register(BackendService service) {
        Map<String, BackendService.Handler> methods =
                services.computeIfAbsent(service.getName(), k -> new TreeMap<>());
        for (Map.Entry<String, BackendService.Handler> e : service.getMethods().entrySet()) {
            if (methods.containsKey(e.getKey())) {
                System.err.println("[backend] " + service.getName() + "." + e.getKey()
                        + " registered twice; " + service.getClass().getSimpleName() + " wins");
            }
            methods.put(e.getKey(), e.getValue());
        }
    }

    public synchronized BackendServer start() throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        String apk = System.getProperty(UPDATE_PROPERTY, "");
        if (!apk.isEmpty()) {
            offerUpdate(new File(apk));
        }
        return this;
    }

    /**
     * Puts the APK among the files and a version row for it, one above the newest one and named
     * as they are (54: 5.4.0), so that the update check offers it.
     */
    private void offerUpdate(File apk) throws IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(apk.toPath());
        synchronized (store) {
            JsonObject row = null;
            for (JsonObject v : store.table("versions")) {
                if (row == null || Store.byColumn("VER_VALUE").compare(v, row) > 0) {
                    row = v;
                }
            }
            row = Store.copy(row);
            int value = Integer.parseInt(Store.str(row, "VER_VALUE")) + 1;
            String path = "/files/update/" + apk.getName().replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(path, new Upload(bytes, typeOf(apk.getName(), null)));
            row.addProperty("VER_ID", store.nextId("versions", "VER_ID"));
            row.addProperty("VER_VALUE", String.valueOf(value));
            row.addProperty("VER_NAME", value / 10 + "." + value % 10 + ".0");
            row.addProperty("VER_URL", getBaseUrl() + path.substring(1));
            row.addProperty("REMARK", apk.getName());
            row.addProperty("UPDATE_TIME", Store.now());
            store.insert("versions", row);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The bound port (after start), else the requested one. */
    public synchronized int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    /** "http://127.0.0.1:port/": the value for the app's server_url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store getStore() {
        return store;
    }

    /** "service.method" of every handled method, sorted. */
    public synchronized List<String> methodNames() {
        List<String> out = new ArrayList<>();
        services.forEach((s, m) -> m.keySet().forEach(k -> out.add(s + "." + k)));
        return out;
    }

    /** Runs one call as the app would send it (also used by the HTTP endpoints). */
    public JsonObject call(JsonObject request) {
        String service = Store.str(request, "service");
        String method = Store.str(request, "method");
        BackendService.Handler handler;
        synchronized (this) {
            Map<String, BackendService.Handler> methods = services.get(service);
            handler = methods == null ? null : methods.get(method);
        }
        if (handler == null) {
            System.err.println("[backend] unknown method " + service + "." + method + " " + request);
            return BackendService.fail("unknown method " + service + "." + method);
        }
        if (Boolean.getBoolean("backend.verbose")) {
            System.err.println("[backend] " + service + "." + method + " " + request);
        }
        synchronized (store) {
            try {
                JsonObject result = handler.handle(new Call(service, method, request, store, this));
                return result != null ? result : BackendService.ok();
            } catch (Exception e) {
                System.err.println("[backend] " + service + "." + method + " failed: " + e);
                e.printStackTrace();
                return BackendService.fail("服务器错误：" + e.getMessage());
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("GET".equals(verb) || "HEAD".equals(verb)) {
                serveFile(ex, path);
                return;
            }
            if (!"POST".equals(verb)) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = Store.readAll(ex.getRequestBody());
            switch (last) {
                case "param": {
                    JsonObject result = call(parseObject(body));
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("data", Base64.getEncoder().encodeToString(
                            gzip(GSON.toJson(result).getBytes(StandardCharsets.UTF_8))));
                    sendJson(ex, envelope);
                    break;
                }
                case "his": {
                    JsonObject request = parseObject(body);
                    JsonObject routed = request.deepCopy();
                    routed.addProperty("service", "his");
                    routed.addProperty("method", Store.str(request, "method"));
                    sendJson(ex, call(routed));
                    break;
                }
                case "loginDoc":
                    sendJson(ex, loginDoc(parseForm(new String(body, StandardCharsets.UTF_8))));
                    break;
                case "upload":
                    sendJson(ex, upload(ex, body));
                    break;
                default:
                    System.err.println("[backend] no endpoint POST " + path);
                    send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            System.err.println("[backend] bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject parseObject(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("the body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    private JsonObject loginDoc(Map<String, String> form) {
        synchronized (store) {
            String code = form.getOrDefault("login_doc_code", "");
            store.remove("loginDocs", row -> code.equals(Store.str(row, "LOGIN_DOC_CODE")));
            JsonObject row = new JsonObject();
            row.addProperty("LOGIN_DOC_CODE", code);
            row.addProperty("LOGIN_DOC_NAME", form.getOrDefault("login_doc_name", ""));
            row.addProperty("LOGIN_DOC_PHOTO", form.getOrDefault("login_doc_photo", ""));
            row.addProperty("LOGIN_TIME", Store.now());
            store.insert("loginDocs", row);
        }
        return BackendService.ok();
    }

    private JsonObject upload(HttpExchange ex, byte[] body) {
        JsonObject answer = new JsonObject();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) {
            answer.addProperty("error", 1);
            answer.addProperty("url", "");
            answer.addProperty("message", "不是multipart请求");
            return answer;
        }
        String kind = "";
        Upload file = null;
        String fileName = null;
        for (byte[] part : splitParts(body, boundary)) {
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (split < 0) {
                continue;
            }
            String headers = new String(part, 0, split, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(part, split + 4, part.length);
            String disposition = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                if (name.equals("content-disposition")) {
                    disposition = line.substring(colon + 1);
                } else if (name.equals("content-type")) {
                    partType = line.substring(colon + 1).trim();
                }
            }
            String filename = headerParam(disposition, "filename");
            if (filename != null) {
                fileName = filename.isEmpty() ? "file" : filename;
                file = new Upload(content, typeOf(fileName, partType));
            } else if ("type".equals(headerParam(disposition, "name"))) {
                kind = new String(content, StandardCharsets.UTF_8);
            }
        }
        if (file == null) {
            answer.addProperty("error", 1);
            answer.addProperty("url", "");
            answer.addProperty("message", "没有收到文件");
            return answer;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + getPort();
        }
        String url;
        synchronized (store) {
            String id = store.nextId("uploads", "FILE_ID");
            String safeName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/files/" + id + "/" + safeName;
            url = "http://" + host + path;
            uploads.put(path, file);
            JsonObject row = new JsonObject();
            row.addProperty("FILE_ID", id);
            row.addProperty("TYPE", kind);
            row.addProperty("NAME", fileName);
            row.addProperty("SIZE", file.bytes.length);
            row.addProperty("URL", url);
            row.addProperty("CREATE_TIME", Store.now());
            store.insert("uploads", row);
        }
        answer.addProperty("error", 0);
        answer.addProperty("url", url);
        answer.addProperty("message", "");
        return answer;
    }

    /**
     * A picture at an address the app loads: an http(s) address as it is; a data: URI or a local
     * file (a picture sent in a chat) put among the served files, at its http address.
     */
    public String pictureUrl(String picture) {
        if (picture == null || picture.startsWith("http")) {
            return picture;
        }
        byte[] bytes;
        String type;
        try {
            if (picture.startsWith("data:")) {
                int comma = picture.indexOf(',');
                type = picture.substring(5, picture.indexOf(';'));
                bytes = Base64.getDecoder().decode(picture.substring(comma + 1));
            } else {
                File file = new File(picture.startsWith("file:") ? java.net.URI.create(picture).getPath() : picture);
                type = typeOf(file.getName(), "image/jpeg");
                bytes = java.nio.file.Files.readAllBytes(file.toPath());
            }
        } catch (IOException | RuntimeException unreadable) {
            return picture;
        }
        String path = "/files/pictures/" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "." + type.substring(type.indexOf('/') + 1);
        uploads.put(path, new Upload(bytes, type));
        return getBaseUrl() + path.substring(1);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        int at = path.indexOf("/files/");
        Upload file = at < 0 ? null : uploads.get(path.substring(at));
        if (file == null) {
            send(ex, 404, "text/plain", ("not found " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", file.contentType);
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, file.contentType, file.bytes);
    }

    private static String typeOf(String fileName, String partType) {
        String n = fileName.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return partType != null ? partType : "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> out = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A parameter of a header value such as {@code form-data; name="a"; filename="b"}, or null. */
    private static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** The parts of a multipart body (each: headers, blank line, content), without delimiters. */
    private static List<byte[]> splitParts(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            parts.add(java.util.Arrays.copyOfRange(body, start, end));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- service discovery ----

    /** One instance of every concrete BackendService subclass in this package on the class path. */
    static List<BackendService> discoverServices() {
        String pkg = BackendServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        ClassLoader loader = BackendServer.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            addClassName(names, pkg, f.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String entry = e.nextElement().getName();
                            if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                                addClassName(names, pkg, entry.substring(dir.length() + 1));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[backend] cannot list the services: " + e);
        }
        Collections.sort(names);
        List<BackendService> services = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, true, loader);
                if (BackendService.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                    services.add((BackendService) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                System.err.println("[backend] cannot load service class " + name + ": " + e);
            }
        }
        return services;
    }

    private static void addClassName(List<String> names, String pkg, String file) {
        if (file.endsWith(".class") && file.indexOf('$') < 0) {
            String name = pkg + "." + file.substring(0, file.length() - ".class".length());
            if (!names.contains(name)) {
                names.add(name);
            }
        }
    }

    /** Runs the stand-in on its own: port from the first argument, else backend.port, else 8390. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        BackendServer server = new BackendServer(port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
        System.out.println("Methods: " + String.join(", ", server.methodNames()));
        Thread.currentThread().join();
    }
}
