/*
 * Stand-in for the media backend behind https://api.media.example, which can't be reached here.
 * A small working replacement written from what JetsenxSdk sends and parses: one registered app
 * (ACCESSER, APP_KEY), a few programs, three specs and a few products of its own, with members,
 * tokens and orders held in memory. HTTPS on 127.0.0.1:443; the test JVM maps the host name here
 * (stubs/hosts) and trusts the certificate that the build makes (target/stubs.p12).
 * Billing answers unpaid: nothing here sets an order paid.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves each request from one handler that reads the body and dispatches on the last path
 * segment, answering HTTP 200 with a JSON envelope whose status sits under "ret" or "code" and
 * whose failures carry "desc" or "message". Init and login must be signed with an md5 of accesser,
 * key and reqtime. They create or reuse one member per agcode and uid and issue fresh tokens,
 * which later calls must send as a Bearer app token. Billing and ad calls instead need that
 * signature in the query. Members and orders live in static maps shared by all tests, so
 * createPreOrder must come before the order calls that look its code up.
 */
public class MediaBackendStub {
    public static final String ACCESSER = "stub-accesser";
    public static final String APP_KEY = "stub-app-key";

    static final List<String> SPECS = Arrays.asList("sd", "hd", "4k");
    static final List<String> PROGRAMS = Arrays.asList("p1", "p2", "p3");
    static final List<String> FREE_PROGRAMS = Arrays.asList("f1", "f2");
    static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("prod-single", new Product("prod-single", "ext-single", "Single film", 300, "p1"));
        PRODUCTS.put("prod-pack", new Product("prod-pack", "ext-pack", "Film pack", 1200, "p1", "p2", "p3"));
    }

    public static final Map<String, Member> members = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();

    private static HttpsServer server;

    public static class Member {
        public final String code;
        public String appToken, userToken, refreshToken;

        Member(String code) {
            this.code = code;
        }
    }

    public static class Product {
        final String code, externalId, name;
        final int price;
        final List<String> programs;

        Product(String code, String externalId, String name, int price, String... programs) {
            this.code = code;
            this.externalId = externalId;
            this.name = name;
            this.price = price;
            this.programs = Arrays.asList(programs);
        }
    }

    public static class Order {
        public final String code, memberCode;
        final Product product;
        public boolean paid;
        int actionType;
        String payAccountType, refundReason;

        Order(String code, String memberCode, Product product) {
            this.code = code;
            this.memberCode = memberCode;
            this.product = product;
        }
    }

    private static SSLContext ssl;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        if (ssl == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // JSSE sets up its named groups on first use; do it now, before Robolectric puts its
            // Conscrypt provider first, which can't describe all of them.
            ssl.createSSLEngine();
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", MediaBackendStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("X-Auth-Token"));
        } catch (RuntimeException e) {
            answer = fail("ret", "500", "bad request: " + e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static String answer(String path, String query, String body, String auth, String userToken) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = parse(query);
        switch (name) {
            case "init":
            case "login": {
                Map<String, String> form = parse(body);
                if (!signed(form)) return fail("ret", "1001", "invalid accesser or token");
                Member m = members.computeIfAbsent(form.get("agcode") + "/" + form.get("uid"),
                        k -> new Member("M" + UUID.randomUUID().toString().substring(0, 8)));
                newTokens(m);
                m.appToken = newToken();
                JsonObject data = new JsonObject();
                data.addProperty("memberCode", m.code);
                data.addProperty("appToken", m.appToken);
                data.addProperty("userToken", m.userToken);
                data.addProperty("refreshToken", m.refreshToken);
                return ok("ret", "1", data);
            }
            case "refreshToken": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                for (Member m : members.values()) {
                    if (m.userToken.equals(str(req, "token")) && m.refreshToken.equals(str(req, "refreshToken"))) {
                        newTokens(m);
                        JsonObject data = new JsonObject();
                        data.addProperty("token", m.userToken);
                        data.addProperty("refreshToken", m.refreshToken);
                        return ok("code", "1000", data);
                    }
                }
                return fail("code", "2001", "refresh token refused");
            }
            case "getMovieSpecifications": {
                if (byAppToken(auth) == null) return fail("code", "401", "invalid Authorization");
                JsonObject data = new JsonObject();
                List<Map<String, String>> specs = new ArrayList<>();
                for (String spec : SPECS) {
                    Map<String, String> s = new LinkedHashMap<>();
                    s.put("code", spec);
                    s.put("name", spec.toUpperCase());
                    s.put("desc", spec + " stream");
                    specs.add(s);
                }
                data.add("specs", new Gson().toJsonTree(specs));
                return ok("code", "200", data);
            }
            case "getVideoUrls":
            case "getFreeVideoUrls": {
                Member m = byAppToken(auth);
                if (m == null) return fail("code", "401", "invalid Authorization");
                List<String> known = name.equals("getFreeVideoUrls") ? FREE_PROGRAMS : union(PROGRAMS, FREE_PROGRAMS);
                List<String> codes = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("progCodes")) {
                    if (!known.contains(e.getAsString())) return fail("code", "404", "unknown program " + e.getAsString());
                    codes.add(e.getAsString());
                }
                return ok("code", "200", videoUrls("videoUrls", codes, m));
            }
            case "getFreeSeries": {
                if (byAppToken(auth) == null) return fail("code", "401", "invalid Authorization");
                List<Map<String, String>> list = new ArrayList<>();
                for (String program : FREE_PROGRAMS) list.add(Map.of("program", program));
                JsonObject data = new JsonObject();
                data.add("list", new Gson().toJsonTree(list));
                return ok("code", "200", data);
            }
            case "orderAuth":
            case "orderAuthByExternalId": {
                Map<String, String> form = parse(body);
                if (!signed(form)) return fail("ret", "1001", "invalid accesser or token");
                Member m = byAppToken(auth);
                if (m == null || !m.code.equals(form.get("memberCode")) || !m.userToken.equals(userToken))
                    return fail("ret", "401", "invalid Authorization or X-Auth-Token");
                boolean external = name.equals("orderAuthByExternalId");
                String program = form.get("programCode");
                for (Order o : orders.values()) {
                    String productCode = external ? o.product.externalId : o.product.code;
                    if (o.paid && o.memberCode.equals(m.code) && productCode.equals(form.get("productCode"))
                            && o.product.programs.contains(program)) {
                        return ok("ret", "1", videoUrls("orderAuthInfos", List.of(program), m));
                    }
                }
                return fail("ret", "3001", "no paid order covers " + program);
            }
        }
        // Billing and ad calls: a signed query.
        if (!signed(q)) return fail("ret", "1001", "invalid accesser or token");
        switch (name) {
            case "getAllAssetPrices": {
                if (!members.values().stream().anyMatch(m -> m.code.equals(q.get("memberCode"))))
                    return fail("ret", "4001", "unknown member");
                List<Map<String, Object>> prices = new ArrayList<>();
                for (Product p : PRODUCTS.values()) {
                    Map<String, Object> price = new LinkedHashMap<>();
                    price.put("productCode", p.code);
                    price.put("externalId", p.externalId);
                    price.put("name", p.name);
                    price.put("price", p.price);
                    price.put("programs", p.programs);
                    prices.add(price);
                }
                JsonObject data = new JsonObject();
                data.add("prices", new Gson().toJsonTree(prices));
                return ok("ret", "1", data);
            }
            case "createPreOrder": {
                Product product = PRODUCTS.get(q.get("productCode"));
                if (product == null) return fail("ret", "4004", "unknown product " + q.get("productCode"));
                Order order = new Order("O" + UUID.randomUUID().toString().substring(0, 8), q.get("memberCode"), product);
                orders.put(order.code, order);
                JsonObject data = new JsonObject();
                data.addProperty("orderCode", order.code);
                data.addProperty("preTime", (int) (System.currentTimeMillis() / 1000));
                return ok("ret", "1", data);
            }
            case "getPayQrcodeUrl": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                Order order = orders.get(str(req, "orderCode"));
                if (order == null) return fail("ret", "4005", "unknown order " + str(req, "orderCode"));
                String codeUrl = "https://pay.media.example/pay?order=" + order.code + "&fee=" + order.product.price
                        + "&type=" + str(req, "type") + "&source=" + str(req, "source") + "&agcode=" + q.get("agcode");
                JsonObject data = new JsonObject();
                data.addProperty("codeUrl", codeUrl);
                data.addProperty("qrcodeUrl", "https://pay.media.example/qrcode?text=" + URLEncoder.encode(codeUrl, StandardCharsets.UTF_8));
                return ok("ret", "1", data);
            }
            case "changeOrderDetail": {
                Order order = orders.get(q.get("orderCode"));
                if (order == null) return fail("ret", "4005", "unknown order " + q.get("orderCode"));
                int actionType = Integer.parseInt(q.get("actionType"));
                JsonObject res = new JsonObject();
                res.addProperty("ret", "1");
                if (actionType == order.actionType && q.get("payAccountType").equals(order.payAccountType)
                        && q.get("refundReason").equals(order.refundReason)) {
                    res.addProperty("desc", "order unchanged");
                    return res.toString();
                }
                order.actionType = actionType;
                order.payAccountType = q.get("payAccountType");
                order.refundReason = q.get("refundReason");
                JsonObject data = new JsonObject();
                data.addProperty("orderCode", order.code);
                data.addProperty("payFee", order.paid ? order.product.price : 0);
                res.addProperty("desc", "order changed");
                res.add("data", data);
                return res.toString();
            }
            case "iaaAuth":
            case "iaaUpdate": {
                JsonObject data;
                try {
                    data = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    return fail("ret", "5001", "request body is not a JSON object");
                }
                data.addProperty("memberCode", q.get("memberCode"));
                if (name.equals("iaaAuth")) {
                    data.addProperty("programCode", q.get("programCode"));
                    data.addProperty("movieCode", q.get("movieCode"));
                } else {
                    data.addProperty("playUrl", q.get("playUrl"));
                }
                data.addProperty("adToken", md5(APP_KEY + data));
                return ok("ret", "1", data);
            }
            default:
                return fail("ret", "404", "no such endpoint " + path);
        }
    }

    private static JsonObject videoUrls(String key, List<String> programs, Member m) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String program : programs) {
            for (String spec : SPECS) {
                list.add(Map.of("progCode", program, "specCode", spec,
                        "url", "https://media.example/play/" + program + "/" + spec + ".m3u8?sign=" + md5(m.code + program + spec)));
            }
        }
        JsonObject data = new JsonObject();
        data.add(key, new Gson().toJsonTree(list));
        return data;
    }

    private static void newTokens(Member m) {
        m.userToken = newToken();
        m.refreshToken = newToken();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Member byAppToken(String auth) {
        for (Member m : members.values()) {
            if (("Bearer " + m.appToken).equals(auth)) return m;
        }
        return null;
    }

    private static boolean signed(Map<String, String> p) {
        return ACCESSER.equals(p.get("accesser")) && md5(ACCESSER + APP_KEY + p.get("reqtime")).equals(p.get("token"));
    }

    private static List<String> union(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static String ok(String codeKey, String code, JsonObject data) {
        JsonObject res = new JsonObject();
        res.addProperty(codeKey, code);
        res.add("data", data);
        return res.toString();
    }

    private static String fail(String codeKey, String code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty(codeKey, code);
        res.addProperty(codeKey.equals("ret") ? "desc" : "message", message);
        return res.toString();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
