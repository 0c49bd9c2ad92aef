// Stand-in for the app's HTTP backend: an in-memory server for every v1/... endpoint the app's Retrofit APIs call.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: {@code java -cp <classes>:<gson.jar> backend.BackendServer [port]} (or {@code -Dbackend.port=8080};
 * default 8080), then point the app's API base URL at {@code http://127.0.0.1:<port>/}.
 * In-process: {@code BackendServer s = BackendServer.start(0); s.baseUrl(); ... s.stop();}
 * Data: classpath resource {@code backend/seed.json}, kept in memory as a Gson tree ({@link #data()}).
 * Auth: header {@code Authorization: Bearer <token>}. SMS codes are printed and kept ({@link #lastSmsCode}).
 * Errors: HTTP 4xx with {@code {"error": code, "message": text}}.
 * Extra (not called by the app): {@code POST v1/payment/notify {"id": chargeId}} marks a charge's orders paid,
 * as the payment provider's webhook would.
 */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** An error answer: HTTP status plus the code the app compares. */
    @SuppressWarnings("serial")
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A non-JSON answer (downloads, uploaded files). */
    record Raw(String type, byte[] bytes) {
    }

    /** One request as the handlers see it. */
    static final class Req {
        final HttpExchange ex;
        final Matcher m;
        final Map<String, String> query;
        final byte[] raw;
        final String viewer;
        private JsonObject body;

        Req(HttpExchange ex, Matcher m, Map<String, String> query, byte[] raw, String viewer) {
            this.ex = ex;
            this.m = m;
            this.query = query;
            this.raw = raw;
            this.viewer = viewer;
        }

        String path(int i) {
            return m.group(i);
        }

        String q(String key) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        int qi(String key, int def) {
            String v = q(key);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw bad("参数 " + key + " 不是数字");
            }
        }

        /** The limit query parameter, 20 by default, kept within 1..100. */
        int limit() {
            return Math.min(Math.max(qi("limit", 20), 1), 100);
        }

        /** The user whose token came with the request; 401 without one. */
        String uid() {
            if (viewer == null) throw new ApiError(401, "Unauthorized", "请先登录");
            return viewer;
        }

        JsonObject body() {
            if (body == null) {
                String s = new String(raw, StandardCharsets.UTF_8).trim();
                try {
                    body = s.isEmpty() ? new JsonObject() : GSON.fromJson(s, JsonObject.class);
                } catch (RuntimeException e) {
                    throw bad("请求体不是 JSON 对象");
                }
                if (body == null) body = new JsonObject();
            }
            return body;
        }
    }

    interface Handler {
        Object run(Req r);
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, Raw> files = new HashMap<>();
    private final Random random = new Random();
    final Shop shop = new Shop(this);
    private final Social social = new Social(this);
    private JsonObject data;

    private BackendServer(HttpServer http) {
        this.http = http;
        data = loadSeed();
        routes();
        http.createContext("/", this::serve);
    }

    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        BackendServer server = start(port);
        System.out.println("[backend] listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void reset() {
        data = loadSeed();
        smsCodes.clear();
        uploadTokens.clear();
        files.clear();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonObject data() {
        return data;
    }

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private static JsonObject loadSeed() {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json")) {
            if (in == null) throw new IllegalStateException("classpath resource backend/seed.json missing");
            JsonObject d = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            Shop.normalizeSeedOrders(d);
            return d;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- routing ----

    private void on(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private void routes() {
        on("GET", "/v1/config", r -> config());
        on("POST", "/v1/user/login/sms", this::sendSms);
        on("POST", "/v1/user/login", this::login);
        on("PATCH", "/v1/user/info", social::updateInfo);
        on("GET", "/v1/user/relation", social::relations);
        on("POST", "/v1/user/relation/([^/]+)", r -> social.follow(r, true));
        on("DELETE", "/v1/user/relation/([^/]+)", r -> social.follow(r, false));
        on("GET", "/v1/user/address", shop::addresses);
        on("POST", "/v1/user/address", shop::createAddress);
        on("GET", "/v1/user/address/default", shop::defaultAddress);
        on("PATCH", "/v1/user/address/([^/]+)", shop::setDefaultAddress);
        on("PUT", "/v1/user/address/([^/]+)", shop::updateAddress);
        on("DELETE", "/v1/user/address/([^/]+)", shop::deleteAddress);
        on("GET", "/v1/video", social::videos);
        on("GET", "/v1/video/([^/]+)", social::video);
        on("POST", "/v1/video/([^/]+)/like", social::like);
        on("POST", "/v1/video/([^/]+)/view", social::view);
        on("GET", "/v1/profile/mine", r -> social.profile(r.uid(), r.uid()));
        on("GET", "/v1/profile/others/([^/]+)", r -> social.profile(r.path(1), r.viewer));
        on("GET", "/v1/profile/video/liked", social::likedVideos);
        on("GET", "/v1/recommend/main", social::mainRecommend);
        on("GET", "/v1/recommend/for_you", social::forYou);
        on("GET", "/v1/recommend/banner", r -> data.get("banners"));
        on("GET", "/v1/recommend/star", social::stars);
        on("GET", "/v1/product", shop::products);
        on("GET", "/v1/cart", shop::cart);
        on("POST", "/v1/cart", shop::addToCart);
        on("PATCH", "/v1/cart", shop::selectCart);
        on("POST", "/v1/cart/immediate", shop::buyNow);
        on("PATCH", "/v1/cart/([^/]+)", shop::countCart);
        on("DELETE", "/v1/cart/([^/]+)", shop::removeCart);
        on("GET", "/v1/order", shop::orders);
        on("POST", "/v1/order", shop::createOrder);
        on("GET", "/v1/order/([^/]+)", shop::order);
        on("POST", "/v1/order/([^/]+)/action/([^/]+)", shop::orderAction);
        on("POST", "/v1/payment/pay", shop::pay);
        on("POST", "/v1/payment/notify", shop::payNotify);
        on("POST", "/v1/feedback", this::feedback);
        on("GET", "/v1/file/token", this::fileToken);
        on("POST", "/upload", this::upload);
        on("GET", "/files/(.+)", r -> {
            Raw f = files.get(r.path(1));
            if (f == null) throw notFound("文件不存在");
            return f;
        });
        on("GET", "/download/app.apk", r -> new Raw("application/vnd.android.package-archive", appApk()));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            synchronized (this) {
                result = dispatch(ex, path.isEmpty() ? "/" : path, raw);
            }
        } catch (ApiError e) {
            status = e.status;
            result = obj("error", e.code, "message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            result = obj("error", "ServerError", "message", String.valueOf(e));
        }
        Raw out = result instanceof Raw ? (Raw) result
                : new Raw("application/json; charset=utf-8", GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(status, out.bytes().length == 0 ? -1 : out.bytes().length);
        if (out.bytes().length > 0) ex.getResponseBody().write(out.bytes());
        ex.close();
    }

    private Object dispatch(HttpExchange ex, String path, byte[] raw) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(ex.getRequestMethod())) continue;
            Object out = route.handler().run(new Req(ex, m, query(ex.getRequestURI().getRawQuery()), raw, viewer(ex)));
            return out == null ? new JsonObject() : out;
        }
        if (pathKnown) throw new ApiError(405, "MethodNotAllowed", ex.getRequestMethod() + " " + path);
        throw notFound("没有这个接口: " + path);
    }

    private String viewer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().isEmpty()) return null;
        String token = auth.trim().replaceFirst("(?i)^Bearer\\s+", "");
        JsonElement uid = data.getAsJsonObject("tokens").get(token);
        return uid == null ? null : uid.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- shared helpers ----

    static ApiError bad(String message) {
        return new ApiError(400, "InvalidParam", message);
    }

    static ApiError fail(String code, String message) {
        return new ApiError(code.endsWith("NotExists") ? 404 : 400, code, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "DataNotFound", message);
    }

    /** A member as a string, numbers included; null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s.trim();
    }

    /** A member as a long, from a number or a numeric string; def when absent. */
    static long num(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return new java.math.BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e) {
            throw bad(key + " 不是数字");
        }
    }

    static int num(JsonObject o, String key) {
        return (int) num(o, key, 0);
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray arrayOf(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject objectOf(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    /** The next value of a named counter in data.seq. */
    long next(String counter) {
        JsonObject seq = objectOf(data, "seq");
        long v = num(seq, counter, 1);
        seq.addProperty(counter, v + 1);
        return v;
    }

    /** Up to limit items after the one whose idKey equals lastId (from the start without lastId, or with the app's first-page "0"). */
    static List<JsonObject> page(List<JsonObject> items, String idKey, String lastId, int limit) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty() && !lastId.equals("0")) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (lastId.equals(str(items.get(i), idKey))) from = i + 1;
            }
        }
        return items.subList(from, Math.min(items.size(), from + Math.max(limit, 1)));
    }

    /** Page pageNo (from 1) of limit items. */
    static JsonArray slice(List<JsonObject> items, int pageNo, int limit) {
        int from = Math.min((Math.max(pageNo, 1) - 1) * limit, items.size());
        return array(items.subList(from, Math.min(from + limit, items.size())));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o);
        return out;
    }

    // ---- config, login, feedback, files ----

    private JsonObject config() {
        JsonObject android = objectOf(data, "android").deepCopy();
        String url = text(android, "download_url");
        if (!url.startsWith("http")) android.addProperty("download_url", baseUrl() + url.replaceFirst("^/", ""));
        return obj("hotline", data.get("hotline"), "android", android);
    }

    private JsonObject sendSms(Req r) {
        String mobile = text(r.body(), "mobile");
        if (!mobile.matches("1\\d{10}")) throw bad("手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return obj("mobile", mobile);
    }

    private JsonObject login(Req r) {
        JsonObject b = r.body();
        String name = text(b, "name"), code = text(b, "code"), type = text(b, "type");
        if (type.isEmpty()) type = "mobile";
        if (name.isEmpty() || code.isEmpty()) throw bad("缺少账号或验证码");
        String key;
        if (type.equals("mobile")) {
            if (!code.equals(smsCodes.get(name))) throw new ApiError(400, "InvalidCode", "验证码错误");
            smsCodes.remove(name);
            key = "mobile";
        } else if (type.matches("weixin|qq|weibo")) {
            key = type + "_id";
        } else {
            throw bad("不支持的登录方式: " + type);
        }
        JsonArray users = arrayOf(data, "users");
        JsonObject user = find(users, key, name);
        if (user == null) {
            user = obj("id", String.valueOf(next("user")), key, name, "level", 1, "role", 0, "balance", 0, "income", 0,
                    "name", key.equals("mobile") ? "用户" + name.substring(name.length() - 4)
                            : Map.of("weixin", "微信", "qq", "QQ", "weibo", "微博").get(type) + "用户");
            users.add(user);
        }
        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        objectOf(data, "tokens").addProperty(token, str(user, "id"));
        user.addProperty("token", token);
        return obj("token", token, "user", social.userBean(user, str(user, "id")));
    }

    private JsonObject feedback(Req r) {
        JsonObject b = r.body().deepCopy();
        boolean any = false;
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            any |= e.getValue().isJsonPrimitive() && !e.getValue().getAsString().trim().isEmpty();
        }
        if (!any) throw bad("反馈内容为空");
        b.addProperty("id", next("feedback"));
        b.addProperty("user_id", r.viewer);
        b.addProperty("create_at", System.currentTimeMillis());
        arrayOf(data, "feedback").add(b);
        return obj("id", b.get("id"));
    }

    private JsonObject fileToken(Req r) {
        r.uid();
        String token = "up-" + UUID.randomUUID().toString().replace("-", "");
        String type = r.q("type");
        uploadTokens.put(token, type == null ? "file" : type.replaceAll("[^A-Za-z0-9_]", ""));
        return obj("token", token, "upload_url", baseUrl() + "upload");
    }

    /** Multipart (fields "token" and a file part) or a raw body with the token as header or query. */
    private JsonObject upload(Req r) {
        String token = r.ex.getRequestHeaders().getFirst("token");
        if (token == null) token = r.q("token");
        byte[] bytes = r.raw;
        String name = r.q("name"), type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String ct = type == null ? "" : type;
        if (ct.startsWith("multipart/form-data")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (!bm.find()) throw bad("multipart 缺少 boundary");
            bytes = null;
            String all = new String(r.raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4).replaceFirst("\r\n$", "");
                String field = group(head, "name=\"([^\"]*)\""), file = group(head, "filename=\"([^\"]*)\"");
                if (file != null || "file".equals(field)) {
                    bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    name = file;
                    type = group(head, "(?i)content-type:\\s*(\\S+)");
                } else if ("token".equals(field)) {
                    token = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
                }
            }
            if (bytes == null) throw bad("没有文件");
        }
        String kind = token == null ? null : uploadTokens.get(token);
        if (kind == null) throw new ApiError(401, "Unauthorized", "上传凭证无效");
        if (bytes.length == 0) throw bad("文件为空");
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String key = kind + "-" + next("file") + ext;
        files.put(key, new Raw(type == null || type.startsWith("multipart") ? "application/octet-stream" : type, bytes));
        return obj("key", key, "url", baseUrl() + "files/" + key);
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    /** A tiny valid (empty) zip archive standing in for the app package. */
    private static byte[] appApk() {
        byte[] zip = new byte[22];
        zip[0] = 'P';
        zip[1] = 'K';
        zip[2] = 5;
        zip[3] = 6;
        return zip;
    }

    static JsonPrimitive s(Object v) {
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A JSON object from key/value pairs (values: JsonElement, copied; Number, Boolean, String or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
