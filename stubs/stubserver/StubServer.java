// Stand-in for the SDK's HTTP server (not served); in memory on 127.0.0.1: sign-in, billing, config, version, reports.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in of the SDK server. Wire: POST form-urlencoded to /api/&lt;method&gt;,
 * /pay/&lt;method&gt;, /version/&lt;method&gt;; answer {"code":200,"msg":"ok","data":...} or an error
 * code with msg. Data-center reports: JSON to /dc2/api/v1/event and /dc3 (status 200 or 401).
 * Every answer is computed from the request and the state kept here. Orders stay unpaid, except
 * those paid from an account's own platform coins; only a test may mark one paid.
 */
public class StubServer {

    /** A request that the handlers answer with an error code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One parsed request: its form (or query) params, headers and raw body. */
    static class Req {
        final Map<String, String> params;
        final HttpExchange ex;
        final String body;

        Req(Map<String, String> params, HttpExchange ex, String body) {
            this.params = params;
            this.ex = ex;
            this.body = body;
        }

        /** The param, "" when missing (a "null" sent for an unset value counts as missing). */
        String param(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        String need(String name, String msg) {
            String v = param(name);
            if (v.isEmpty()) throw new Fail(400, msg);
            return v;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name));
            } catch (NumberFormatException e) {
                throw new Fail(400, "金额错误");
            }
        }
    }

    interface Api {
        Object handle(Req r);
    }

    // ---- settings a test may change ----
    /** The APP_KEY the app is built with (manifest meta-data AW_APP_KEY); it encrypts the dc keys. */
    public String appKey = "a7c3e9f1b2d4605897e1c3a5b7d9f024";
    /** Newest version code; a request with a lower version_code is told to update. */
    public int latestVersionCode = 1;
    public String latestVersionName = "1.0.0";
    /** 1 = optional update, 2 = forced update. */
    public int updateType = 1;
    /** Notices the getNotice call answers (each a JSONObject with the NoticeBean.DataBean fields). */
    public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<>());
    /** Fields put over the computed SDK config (SdkConfigBean.DataBean names, e.g. "login_type", "name_auth_strategy"). */
    public final JSONObject configOverrides = new JSONObject();
    /** Lifetime of a login token; after it the token answers 401. */
    public long tokenTtlMillis = 7L * 24 * 3600 * 1000;
    /** A new WeChat user must bind a phone to sign in (login answers 406, then bindPhoneLogin). */
    public boolean wxBindPhone = false;
    /** 1 = emulators may play (red/white config). */
    public int allowSimulator = 1;
    /** pay_type list of the pay config (PAY_ALIPAY, PAY_WEIXIN, PAY_H5_ALIPAY, PAY_H5_WEIXIN). */
    public final List<String> payTypes = Collections.synchronizedList(new ArrayList<>(java.util.Arrays.asList("PAY_ALIPAY", "PAY_WEIXIN")));
    /** 1 = platform coins offered (is_platform_coin). */
    public int platformCoin = 1;
    /** Platform coin recharge levels (coins). */
    public int[] chargeLevels = {60, 300, 680, 1280, 3280, 6480};
    /** Ranking pictures and roll messages the getRanking / getRollMsg calls answer (RankingBean / RollMsgBean item fields). */
    public final List<JSONObject> ranking = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> rollMsgs = Collections.synchronizedList(new ArrayList<>());
    /** adv.is_show of the config: show the splash ad before the game. */
    public boolean splashAd = false;
    /** Customer service contacts of the config's kefu block. */
    public String kefuQq = "800012345", kefuWeixin = "aw_kefu", kefuPhone = "400-800-1234";
    /** Coupons every new account receives: {"name","reduce","min_amount"} (yuan). */
    public final List<JSONObject> couponTemplates = Collections.synchronizedList(new ArrayList<>(java.util.Arrays.asList(
            JSON.parseObject("{\"name\":\"新人代金券\",\"reduce\":\"1\",\"min_amount\":\"6\"}"),
            JSON.parseObject("{\"name\":\"满30减5\",\"reduce\":\"5\",\"min_amount\":\"30\"}"))));

    // ---- state ----
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** account of a pending password reset, by phone */
    final Map<String, String> pendingReset = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    /** data-center alias -> plain key */
    final Map<String, String> dcKeys = new HashMap<>();
    private int lastUid = 100000;
    private byte[] apk;
    private int apkVersion = -1;
    final SecureRandom random = new SecureRandom();
    final Map<String, Api> routes = new HashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    static class Session {
        String account;
        long expireAt;
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind port " + port, e);
        }
        AccountApi.register(s);
        PayApi.register(s);
        ContentApi.register(s);
        s.server.createContext("/", s::dispatch);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public String getBaseUrl() {
        InetSocketAddress at = server.getAddress();
        return "http://" + at.getAddress().getHostAddress() + ":" + at.getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = start(port);
        System.out.println("stub server: " + s.getBaseUrl());
    }

    // ---- read-only views for tests ----

    /** The last SMS code issued for this phone (any purpose), null if none. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** A copy of the account as the server keeps it (null when missing or logged off). */
    public synchronized JSONObject account(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.toState();
    }

    /** An order as the server keeps it, by its ORDER_NO or the game's out_trade_no (the newest). */
    public synchronized JSONObject order(String orderNo) {
        Order o = findOrder(orderNo);
        return o == null ? null : o.toState();
    }

    /** Reports received: data-center uploads ({"channel","alias","events"}) and ad/game reports ({"channel","params"}). */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    Order findOrder(String no) {
        Order found = orders.get(no);
        if (found != null) return found;
        for (Order o : orders.values()) if (no.equals(o.outTradeNo)) found = o;
        return found;
    }

    /** The update apk of the latest version (built once per version). */
    synchronized byte[] apk() {
        if (apk == null || apkVersion != latestVersionCode) {
            apk = ContentApi.buildApk(latestVersionName, latestVersionCode);
            apkVersion = latestVersionCode;
        }
        return apk;
    }

    // ---- plumbing ----

    void route(String path, Api api) {
        routes.put(path, api);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/files/") || path.startsWith("/page/")) {
                ContentApi.serveStatic(this, ex, path);
                return;
            }
            if (path.equals("/dc2/api/v1/event") || path.equals("/dc3")) {
                int status;
                synchronized (this) {
                    status = ContentApi.dataCenter(this, path.startsWith("/dc2") ? "dc2" : "dc3",
                            ex.getRequestHeaders().getFirst("Authorization"), body);
                }
                ex.sendResponseHeaders(status, -1);
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("json")) params.putAll(parseForm(body));
            Api api = routes.get(path);
            if (api == null) {
                byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            JSONObject answer = new JSONObject(true);
            try {
                Object data;
                synchronized (this) {
                    data = api.handle(new Req(params, ex, body));
                }
                answer.put("code", 200);
                answer.put("msg", "ok");
                answer.put("data", data);
            } catch (Fail f) {
                answer.put("code", f.code);
                answer.put("msg", f.getMessage());
                answer.put("data", null);
            }
            String json = JSON.toJSONString(answer, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
            System.out.println("[stub] " + path + " " + params + " -> " + json);
            send(ex, HttpURLConnection.HTTP_OK, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    // ---- shared helpers for the handlers ----

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String newToken(String account) {
        String token = md5(account + System.nanoTime() + random.nextLong());
        Session s = new Session();
        s.account = account;
        s.expireAt = System.currentTimeMillis() + tokenTtlMillis;
        tokens.put(token, s);
        return token;
    }

    /** The signed-in account of the request's token; 401 when the token is unknown, expired or its account is gone. */
    Account auth(Req r) {
        String token = r.param("token");
        Session s = tokens.get(token);
        if (token.isEmpty() || s == null) throw new Fail(401, "登录已失效，请重新登录");
        if (s.expireAt < System.currentTimeMillis()) {
            tokens.remove(token);
            throw new Fail(401, "登录已过期，请重新登录");
        }
        Account a = accounts.get(s.account);
        if (a == null) throw new Fail(401, "账号不存在，请重新登录");
        return a;
    }

    /** Issues a random 6-digit code for phone+purpose and logs it. */
    String issueCode(String phone, String purpose) {
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式错误");
        String code = randomDigits(6);
        smsCodes.put(phone + "|" + purpose, code);
        lastCodes.put(phone, code);
        System.out.println("[stub] SMS code for " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** Checks and consumes the code issued for phone+purpose; 400 when wrong. */
    void checkCode(String phone, String purpose, String code) {
        String key = phone + "|" + purpose;
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) throw new Fail(400, "验证码错误");
        smsCodes.remove(key);
    }

    Account newAccount(String name, String type) {
        Account a = new Account(++lastUid, name, type);
        String end = java.time.LocalDate.now().plusDays(30).toString();
        for (JSONObject t : couponTemplates) {
            JSONObject c = new JSONObject(t);
            c.put("id", String.valueOf(a.coupons.size() + 1));
            c.put("cdkey", md5(name + random.nextLong()).substring(0, 12).toUpperCase());
            c.put("end_time", end);
            c.put("used", 0);
            a.coupons.add(c);
        }
        accounts.put(name, a);
        return a;
    }

    /** The WeChat app id the server keeps for an app. */
    static String wxAppId(String appId) {
        return "wx" + md5("wx-app:" + appId).substring(0, 16);
    }

    Account findByPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }
}
