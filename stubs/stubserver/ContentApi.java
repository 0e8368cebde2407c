// Stand-in for the SDK server's config, content, game-data and report endpoints (not served), plus its files and web pages.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** SDK config, version, notices, ranking, roll messages, WeChat id, VIP, game data, reports, data center, files and pages. */
class ContentApi {

    static void register(StubServer s) {
        s.route("/api/getSdkConfig", r -> sdkConfig(s, r));
        s.route("/version/checkVersion", r -> checkVersion(s, r));
        s.route("/api/getNotice", r -> {
            s.auth(r);
            return withIds(s.notices);
        });
        s.route("/api/getRanking", r -> {
            s.auth(r);
            return withIds(s.ranking);
        });
        s.route("/api/getRollMsg", r -> {
            s.auth(r);
            JSONObject o = new JSONObject(true);
            o.put("list", withIds(s.rollMsgs));
            return o;
        });
        s.route("/api/getRedWhiteConfig", r -> {
            s.auth(r);
            JSONObject o = new JSONObject(true);
            o.put("is_allow_simulator", s.allowSimulator);
            return o;
        });
        s.route("/api/getWXAppId", r -> {
            JSONObject o = new JSONObject(true);
            o.put("weixin_appid", StubServer.wxAppId(r.need("app_id", "缺少app_id")));
            return o;
        });
        s.route("/api/getCommunityVipInfo", r -> communityVip(s, s.auth(r)));
        s.route("/api/saveUserGameData", r -> {
            s.auth(r).gameData = r.param("data");
            return null;
        });
        s.route("/api/getUserGameData", r -> s.auth(r).gameData);
        s.route("/api/saveGameConfigData", r -> {
            s.auth(r).gameConfig.put(r.need("config_key", "缺少config_key"), r.param("config_data"));
            return null;
        });
        s.route("/api/getGameConfigData", r -> s.auth(r).gameConfig.get(r.need("config_key", "缺少config_key")));
        s.route("/api/exchangeGameProp", r -> exchangeProp(s, s.auth(r), r.need("good_id", "缺少道具id")));
        s.route("/api/adReport", r -> report(s, "adReport", r));
        s.route("/api/gameReport", r -> report(s, "gameReport", r));
    }

    // ---- config ----

    /** SdkConfigBean.DataBean for the requesting app, with configOverrides merged over it. */
    static JSONObject sdkConfig(StubServer s, StubServer.Req r) {
        String appId = r.need("app_id", "缺少app_id");
        String base = s.getBaseUrl();
        JSONObject c = new JSONObject(true);
        c.put("agreement_url", base + "/page/agreement");
        c.put("privacy_url", base + "/page/privacy");
        c.put("children_url", base + "/page/children");
        c.put("three_share_url", base + "/page/three_share");
        c.put("kefu_menu_url", "");
        c.put("is_show_service_dialog", 1);
        c.put("is_agree_policy", 0);
        c.put("is_show_privacy_explain", 1);
        c.put("login_type", JSON.parseArray("[\"LOGIN_PHONE\",\"LOGIN_USER\",\"LOGIN_VISITOR\",\"LOGIN_WEIXIN\"]"));
        c.put("more_login_type", JSON.parseArray("[\"LOGIN_USER\",\"LOGIN_WEIXIN\",\"LOGIN_VISITOR\"]"));
        c.put("phone_one_key_secret", StubServer.md5("onekey:" + appId));
        c.put("ali_pay_channel_no", PayApi.ALI_CHANNEL);
        c.put("wx_pay_channel_no", PayApi.WX_CHANNEL);
        c.put("pc_pay_channel_no", PayApi.PC_CHANNEL);
        c.put("name_auth_strategy", "");
        c.put("exp_limit", 3600);
        c.put("expire_guide", 600);
        c.put("workday_limit", 0);
        c.put("holiday_limit", 3600);
        java.time.DayOfWeek day = java.time.LocalDate.now().getDayOfWeek();
        c.put("is_holiday", day == java.time.DayOfWeek.SATURDAY || day == java.time.DayOfWeek.SUNDAY ? 1 : 0);
        c.put("is_bind_phone", 1);
        c.put("bind_phone_days", 3);
        c.put("is_show_roll_msg", 1);
        c.put("is_download_by_browser", 0);
        c.put("gift_code", StubServer.md5("gift:" + appId).substring(0, 10).toUpperCase());
        c.put("gift_img_url", base + "/files/gift.png");
        JSONObject ads = new JSONObject(true);
        ads.put("default", "rv_" + appId + "_default");
        c.put("ad_ids", ads);
        JSONObject menu = new JSONObject(true);
        for (String k : new String[]{"user", "gift", "kefu", "minigame"}) menu.put(k, base + "/page/" + k);
        c.put("float_menu", menu);
        // data center: the keys go out XXTEA-encrypted with the app key
        String alias = "game_" + appId;
        s.dcKeys.putIfAbsent(alias, StubServer.md5("dc:" + alias + s.random.nextLong()).substring(0, 16));
        s.dcKeys.putIfAbsent("awsdk", StubServer.md5("dc:awsdk" + s.random.nextLong()).substring(0, 16));
        JSONObject dc = new JSONObject(true);
        dc.put("is_report_to_dc_v2", 1);
        dc.put("is_report_to_dc_v3", 1);
        dc.put("report_v2_url", base + "/dc2");
        dc.put("report_v3_url", base + "/dc3");
        dc.put("alias", alias);
        dc.put("key", XXTea.encryptToBase64(s.dcKeys.get(alias), s.appKey));
        dc.put("awsdk_alias", "awsdk");
        dc.put("awsdk_key", XXTea.encryptToBase64(s.dcKeys.get("awsdk"), s.appKey));
        c.put("dc", dc);
        JSONObject adv = new JSONObject(true);
        adv.put("is_show", s.splashAd);
        adv.put("img_full", base + "/files/splash_full.png");
        adv.put("img_normal", base + "/files/splash.png");
        adv.put("jump_url", base + "/page/activity");
        adv.put("package_name", "");
        c.put("adv", adv);
        JSONObject kefu = new JSONObject(true);
        kefu.put("qq", s.kefuQq);
        kefu.put("weixin", s.kefuWeixin);
        kefu.put("phone", s.kefuPhone);
        kefu.put("contact_kefu", base + "/page/kefu");
        c.put("kefu", kefu);
        c.putAll(s.configOverrides);
        return c;
    }

    /** CheckVersionBean.DataBean: an update (apk on this server) when the app's version_code is below latestVersionCode. */
    static JSONObject checkVersion(StubServer s, StubServer.Req r) {
        r.need("app_id", "缺少app_id");
        int code = r.intParam("version_code", -1);
        if (code < 0) throw new StubServer.Fail(400, "版本号错误");
        JSONObject o = new JSONObject(true);
        boolean update = code < s.latestVersionCode;
        o.put("update_url", update ? s.getBaseUrl() + "/files/game.apk" : "");
        o.put("version_name", s.latestVersionName);
        o.put("version_code", s.latestVersionCode);
        o.put("update_info", update ? "发现新版本 v" + s.latestVersionName + "（当前版本号 " + code + "）" : "");
        o.put("update_type", update ? s.updateType : 0);
        o.put("notice_mode", 0);
        return o;
    }

    static JSONArray withIds(java.util.List<JSONObject> list) {
        JSONArray arr = new JSONArray();
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(i + 1));
                o.putAll(list.get(i));
                arr.add(o);
            }
        }
        return arr;
    }

    /** VIP level from the account's paid orders: 6 / 100 / 500 yuan; valid 30 days after the last payment. */
    static JSONObject communityVip(StubServer s, Account a) {
        double paid = 0;
        long last = 0;
        for (Order o : s.orders.values()) {
            if (o.account.equals(a.account) && o.status != 0) {
                paid += o.amount;
                last = Math.max(last, o.payTime);
            }
        }
        int level = paid >= 500 ? 3 : paid >= 100 ? 2 : paid >= 6 ? 1 : 0;
        JSONObject d = new JSONObject(true);
        d.put("is_vip", level > 0 ? 1 : 0);
        d.put("vip_level", level);
        d.put("expire_time", level > 0 ? last + 30L * 86400 : 0);
        return d;
    }

    /** A prop can be exchanged once per account. */
    static Object exchangeProp(StubServer s, Account a, String goodId) {
        if (a.exchangedProps.contains(goodId)) throw new StubServer.Fail(400, "该道具已兑换");
        a.exchangedProps.add(goodId);
        JSONObject d = new JSONObject(true);
        d.put("good_id", goodId);
        d.put("account", a.account);
        return d;
    }

    static Object report(StubServer s, String channel, StubServer.Req r) {
        s.auth(r);
        JSONObject o = new JSONObject(true);
        o.put("channel", channel);
        o.put("params", new JSONObject(new java.util.LinkedHashMap<>(r.params)));
        s.reports.add(o);
        return null;
    }

    // ---- data center ----

    /**
     * Checks Authorization = Base64(alias_secs_ + md5(alias_secs_ + json + "_" + key)) against the
     * key of the alias; keeps the events. 200 when right, 401 otherwise.
     */
    static int dataCenter(StubServer s, String channel, String authorization, String body) {
        if (authorization == null) return 401;
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(authorization.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return 401;
        }
        int last = plain.lastIndexOf('_');
        int mid = last > 0 ? plain.lastIndexOf('_', last - 1) : -1;
        if (mid <= 0) return 401;
        String prefix = plain.substring(0, last + 1);
        String alias = plain.substring(0, mid);
        String key = s.dcKeys.get(alias);
        if (key == null || !StubServer.md5(prefix + body + "_" + key).equals(plain.substring(last + 1))) return 401;
        JSONArray events;
        try {
            events = JSON.parseArray(body);
        } catch (RuntimeException e) {
            return 400;
        }
        JSONObject o = new JSONObject(true);
        o.put("channel", channel);
        o.put("alias", alias);
        o.put("events", events);
        s.reports.add(o);
        return 200;
    }

    // ---- files and pages ----

    static void serveStatic(StubServer s, HttpExchange ex, String path) throws IOException {
        try {
            if (path.equals("/files/game.apk")) {
                serveFile(ex, s.apk(), "application/vnd.android.package-archive");
            } else if (path.endsWith(".png") && path.startsWith("/files/")) {
                serveFile(ex, PNG, "image/png");
            } else if (path.equals("/page/h5pay")) {
                StubServer.send(ex, HttpURLConnection.HTTP_OK, "text/html;charset=utf-8", h5Pay(s, ex).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6);
                String html = page(PAGE_TITLES.getOrDefault(name, name), "<p>" + PAGE_TITLES.getOrDefault(name, name) + "</p>");
                StubServer.send(ex, HttpURLConnection.HTTP_OK, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    static final Map<String, String> PAGE_TITLES = Map.of(
            "agreement", "用户协议", "privacy", "隐私政策", "children", "儿童隐私保护指引",
            "three_share", "第三方信息共享清单", "user", "个人中心", "gift", "礼包中心",
            "kefu", "联系客服", "minigame", "小游戏", "activity", "活动");

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The H5 pay page creates the order from its query (like getPayResult) and shows it unpaid. */
    static String h5Pay(StubServer s, HttpExchange ex) {
        Map<String, String> q = StubServer.parseForm(ex.getRequestURI().getRawQuery());
        String type = q.getOrDefault("pay_type", "");
        q.put("channel", String.valueOf(type.contains("ALIPAY") ? PayApi.ALI_CHANNEL : PayApi.WX_CHANNEL));
        synchronized (s) {
            try {
                JSONObject d = (JSONObject) PayApi.createOrder(s, new StubServer.Req(q, ex, ""));
                return page("收银台", "<p>订单号：" + d.getString("ORDER_NO") + "</p><p>商品：" + esc(q.get("item_name"))
                        + "</p><p>金额：￥" + esc(q.get("amount")) + "</p><p>支付方式：" + (type.contains("ALIPAY") ? "支付宝" : "微信")
                        + "</p><p id=\"status\">等待支付</p>");
            } catch (StubServer.Fail f) {
                return page("收银台", "<p id=\"error\">" + esc(f.getMessage()) + "</p>");
            }
        }
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Serves bytes with Content-Length; a "Range: bytes=a-b" request gets 206 and that part. */
    static void serveFile(HttpExchange ex, byte[] data, String type) throws IOException {
        int from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", 2);
            try {
                from = p[0].isEmpty() ? data.length - Integer.parseInt(p[1]) : Integer.parseInt(p[0]);
                if (!p[0].isEmpty() && p.length > 1 && !p[1].isEmpty()) to = Math.min(to, Integer.parseInt(p[1]));
            } catch (NumberFormatException e) {
                from = -1;
            }
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            partial = true;
        }
        int len = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, len);
        ex.getResponseBody().write(data, from, len);
        ex.getResponseBody().close();
    }

    /** A small zip (the apk's form) of about 8 KB: a manifest and a payload. */
    static byte[] buildApk(String versionName, int versionCode) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(0);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest versionName=\"" + versionName + "\" versionCode=\"" + versionCode + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] payload = new byte[8192];
                new java.util.Random(versionCode).nextBytes(payload);
                zip.write(payload);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 1x1 PNG for the splash and gift images. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
}
