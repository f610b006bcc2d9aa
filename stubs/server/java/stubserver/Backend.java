/*
 * Stand-in backend: the app's server is not on these machines. A small HTTP server on 127.0.0.1
 * (a free port) that answers the paths the app's NetHelper requests, computed from state in
 * memory that is loaded from stubs/server/seed/seed.json. Errors go out as the app reads them:
 * HTTP 406 with {"MESSAGE": "..."}. Routes live in the *Routes classes beside this one.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each *Routes class registers its handlers through on in the constructor, and on compiles every
 * path template into a regex. After start, serve turns each exchange into a Call and runs dispatch
 * under the state's monitor. It then writes the handler's answer as raw bytes, a string or
 * fastjson JSON. Handlers report errors by throwing Fail; any other exception becomes a 500
 * carrying the exception text. The state, SMS codes and images stay in memory for the server's
 * lifetime, and url needs start to have run first.
 */
public class Backend {

    /** An answer other than 200: 406 carries {"MESSAGE": message}. */
    public static class Fail extends RuntimeException {
        /**
         * The HTTP status serve sends; routes use 406, dispatch uses 404 or 405.
         */
        final int code;
        /**
         * Null for most failures; when set, serve adds it as "CODE" beside "MESSAGE".
         */
        final String appCode;

        public Fail(int code, String message) {
            this(code, message, null);
        }

        /** A 406 whose body also carries the app's "CODE" for the case. */
        public Fail(int code, String message, String appCode) {
            super(message);
            this.code = code;
            this.appCode = appCode;
        }
    }

    /**
     * The answer may be a byte[] (sent as application/octet-stream), a String (sent as it is),
     * null (sent as an empty body) or any object fastjson serializes; throwing Fail chooses the
     * status.
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its path parameters, query, JSON body and the logged-in user. */
    public class Call {
        public final String method;
        public final String path;
        /**
         * Decoded query pairs; a repeated name keeps its last value.
         */
        public final Map<String, String> query = new HashMap<>();
        /**
         * Empty when the Call is built; dispatch fills it from the matching route's {name} groups.
         */
        public final Map<String, String> params = new HashMap<>();
        /**
         * The whole request body, empty when none was sent.
         */
        public final byte[] raw;
        public final String sessionHash;
        public final String contentType;

        Call(String method, String path, String rawQuery, byte[] raw, String sessionHash, String contentType) {
            this.method = method;
            this.path = path;
            this.raw = raw;
            this.sessionHash = sessionHash;
            this.contentType = contentType;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    // eq > 0 drops pairs with no '=' or an empty name ("flag", "=x"), while "a="
                    // keeps a with an empty value.
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        public JSONObject body() {
            // Parses afresh on every call, so changes to the returned object are not seen by a
            // later body() call. An empty body yields an empty object, which lets handlers call
            // getString without a null check.
            JSONObject body = raw.length == 0 ? null : JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
            return body == null ? new JSONObject() : body;
        }

        public String q(String name) {
            return query.get(name);
        }

        public int qInt(String name, int otherwise) {
            String value = query.get(name);
            // Missing, empty or the text "null" gives otherwise, e.g. ?lastId=null; any other
            // non-number throws NumberFormatException, which serve answers with 500.
            return value == null || value.isEmpty() || "null".equals(value) ? otherwise : Integer.parseInt(value);
        }

        public long qLong(String name, long otherwise) {
            String value = query.get(name);
            return value == null || value.isEmpty() || "null".equals(value) ? otherwise : Long.parseLong(value);
        }

        public int id(String name) {
            // A segment that is not an integer, or a name the route lacks, throws
            // NumberFormatException and gives a 500.
            return Integer.parseInt(params.get(name));
        }

        /** The user named by H-SESSION-HASH, or null. */
        public JSONObject user() {
            // Call being an inner class is what gives it the enclosing Backend's state.
            return sessionHash == null ? null : state.first("users", "sessionHash", sessionHash);
        }

        /** The logged-in user; a 406 when there is none. */
        public JSONObject needUser() {
            JSONObject user = user();
            if (user == null) {
                throw new Fail(406, "请先登录");
            }
            return user;
        }
    }

    /**
     * A path template such as "/discuss/{id}/comment" becomes "/discuss/([^/]+)/comment" with
     * names ["id"]; the rest of the template stays regex syntax, and dispatch requires the whole
     * path to match.
     */
    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    public final State state;
    /**
     * Holds the latest code per mobile; sendSms overwrites it, and AccountRoutes.useSms removes it
     * after a successful check.
     */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /**
     * Tried in registration order, and the first route matching both path and method wins. A
     * literal path such as /discuss/search must therefore be registered before /discuss/{id},
     * which would also match it.
     */
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public Backend() {
        // Loaded before any route registers, because the route classes copy b.state into a local
        // when register runs.
        state = State.load();
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        HouseRoutes.register(this);
        CommunityRoutes.register(this);
        SiteRoutes.register(this);
        PeopleRoutes.register(this);
        ShopRoutes.register(this);
        MessageRoutes.register(this);
        WebRoutes.register(this);
    }

    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    public Backend start() throws IOException {
        // Port 0 makes the system pick a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context receives every path; dispatch does the routing.
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The base URL that AppConfig.URL_Base points at. */
    public String url() {
        // Before start, server is null; the port is the one the system picked.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The image host: what /configuration answers as qiniuUrl. */
    public String imageUrl() {
        return url() + "/img";
    }

    /** Where the image-upload stand-in posts (system property qiniu.upload.url). */
    public String uploadUrl() {
        return url() + "/qiniu/upload";
    }

    /** The code the SMS stand-in last "sent" to this mobile. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Keeps a new code for the mobile and prints it, as an SMS would bring it. */
    public String sendSms(String mobile) {
        // 100000 plus 0..899999 always gives six digits, 100000..999999.
        String code = String.valueOf(100000 + state.random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    public void checkSms(String mobile, String code) {
        // A null code, or a mobile with no kept code, fails. The code is not removed here, so
        // callers wanting one-time use remove it themselves, as AccountRoutes.useSms does.
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(406, "验证码错误");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), raw,
                    exchange.getRequestHeaders().getFirst("H-SESSION-HASH"),
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            Object answer;
            // Handlers run one at a time under the state's monitor, so routes change the shared
            // lists without locks of their own.
            synchronized (state) {
                answer = dispatch(call);
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                // DisableCircularReferenceDetect writes an object reached twice in full each time,
                // instead of in fastjson's "$ref" form.
                out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail fail) {
            code = fail.code;
            JSONObject message = new JSONObject();
            message.put("MESSAGE", fail.getMessage());
            if (fail.appCode != null) {
                message.put("CODE", fail.appCode);
            }
            out = message.toJSONString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpExchange there is no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object dispatch(Call call) throws Exception {
        // Set when the path matched under another method, so the failure is 405 instead of 404.
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                // Path segments are URL-decoded, so %2F in a segment becomes '/' only after
                // matching.
                call.params.put(route.names.get(i), decode(m.group(i + 1)));
            }
            Object answer = route.handler.handle(call);
            // A null answer becomes "", which serve sends as a 200 with no body.
            return answer == null ? "" : answer;
        }
        throw new Fail(pathKnown ? 405 : 404, "no route " + call.method + " " + call.path);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            // Also turns '+' into a space; a malformed % escape makes URLDecoder throw, and s is
            // returned unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Returns up to size items starting at offset; a negative offset counts as 0, and an offset
     * past the end gives an empty array. E.g. 25 items, offset 20, size 10 gives items 20..24.
     */
    static JSONArray page(List<?> items, int offset, int size) {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }
}
