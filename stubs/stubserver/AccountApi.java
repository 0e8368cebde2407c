// Stand-in for the SDK server's account endpoints (not served); sign-in, SMS codes, passwords, real name.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** /api/ account endpoints: logins, register, SMS codes, passwords, alias, phone, real name, log-off. */
class AccountApi {

    static void register(StubServer s) {
        s.route("/api/login", r -> login(s, r, r.param("login_type")));
        s.route("/api/register", r -> registerAccount(s, r));
        s.route("/api/bindPhoneLogin", r -> {
            // a new WeChat user binds a phone as it signs in (after the 406 of its WeChat login)
            String openid = openid(r.need("session_id", "微信授权失败"));
            String phone = r.need("phone", "请输入手机号");
            s.checkCode(phone, "wxbind", r.param("captcha"));
            Account a = null;
            for (Account o : s.accounts.values()) if (openid.equals(o.openid)) a = o;
            if (a == null) {
                a = create(s, "LOGIN_WEIXIN");
                a.openid = openid;
            }
            a.phone = phone;
            a.loginType = "LOGIN_WEIXIN";
            if (a.deviceKey.isEmpty()) a.deviceKey = deviceKey(r);
            return loginData(s, a, s.newToken(a.account));
        });
        s.route("/api/refreshToken", r -> refreshToken(s, r));
        s.route("/api/logout", r -> {
            s.auth(r);
            s.tokens.remove(r.param("token"));
            return null;
        });
        s.route("/api/accountLogOff", r -> {
            Account a = s.auth(r);
            s.accounts.remove(a.account);
            s.tokens.values().removeIf(t -> t.account.equals(a.account));
            return null;
        });
        s.route("/api/queryUserInfo", r -> userInfo(s, s.auth(r)));
        s.route("/api/setAlias", r -> {
            Account a = s.auth(r);
            String alias = r.need("alias", "请输入账号别名");
            for (Account o : s.accounts.values()) {
                if (o != a && (alias.equals(o.alias) || alias.equals(o.account))) throw new StubServer.Fail(400, "该别名已被使用");
            }
            a.alias = alias;
            return null;
        });
        s.route("/api/alterPW", r -> {
            Account a = s.auth(r);
            if (a.pwdMd5 != null && !a.pwdMd5.equals(r.param("old_pwd"))) throw new StubServer.Fail(400, "原密码错误");
            String pwd = r.need("new_pwd", "请输入新密码");
            if (!pwd.equals(r.param("re_pwd"))) throw new StubServer.Fail(400, "两次输入的密码不一致");
            a.pwdMd5 = pwd;
            return loginData(s, a, s.newToken(a.account));
        });
        // SMS codes: one purpose per flow, a code only opens the flow it was sent for
        s.route("/api/sendVerifyCodePhoneRegister", r -> code(s, r.param("phone"), r.param("tpl").isEmpty() ? "login" : r.param("tpl")));
        s.route("/api/sendVerifyCodeBindPhone", r -> {
            s.auth(r);
            return code(s, r.param("phone"), "bind");
        });
        s.route("/api/sendWXLoginVerifyCodeBindPhone", r -> code(s, r.param("phone"), "wxbind"));
        s.route("/api/sendVerifyCodeFindPwd", r -> {
            String phone = r.param("phone");
            if (phone.isEmpty()) phone = s.auth(r).phone;
            if (phone.isEmpty()) throw new StubServer.Fail(400, "账号未绑定手机号");
            if (s.findByPhone(phone) == null) throw new StubServer.Fail(400, "该手机号未绑定账号");
            return code(s, phone, "findpwd");
        });
        s.route("/api/getUserPasswordCode", r -> {
            Account a = s.accounts.get(r.need("account", "请输入账号"));
            if (a == null) throw new StubServer.Fail(400, "账号不存在");
            String phone = r.need("phone", "请输入手机号");
            if (!phone.equals(a.phone)) throw new StubServer.Fail(400, "账号未绑定该手机号");
            s.pendingReset.put(phone, a.account);
            return code(s, phone, "resetpwd");
        });
        s.route("/api/resetUserPassword", r -> {
            String phone = r.need("phone", "请输入手机号");
            String pwd = r.need("new_pwd", "请输入新密码");
            if (!pwd.equals(r.param("re_pwd"))) throw new StubServer.Fail(400, "两次输入的密码不一致");
            s.checkCode(phone, "resetpwd", r.param("captcha"));
            Account a = s.accounts.get(s.pendingReset.remove(phone));
            if (a == null) throw new StubServer.Fail(400, "账号不存在");
            a.pwdMd5 = pwd;
            return null;
        });
        s.route("/api/forgetPwd", r -> {
            String phone = r.param("phone");
            Account a = phone.isEmpty() ? s.auth(r) : s.findByPhone(phone);
            if (a == null) throw new StubServer.Fail(400, "该手机号未绑定账号");
            s.checkCode(a.phone, "findpwd", r.param("captcha"));
            a.pwdMd5 = r.need("new_pwd", "请输入新密码");
            return loginData(s, a, s.newToken(a.account));
        });
        s.route("/api/bindPhone", r -> {
            Account a = s.auth(r);
            String phone = r.param("phone");
            s.checkCode(phone, "bind", r.param("captcha"));
            a.phone = phone;
            return null;
        });
        s.route("/api/bindWX", r -> {
            Account a = s.auth(r);
            String openid = openid(r.need("session_id", "微信授权失败"));
            for (Account o : s.accounts.values()) {
                if (o != a && openid.equals(o.openid)) throw new StubServer.Fail(400, "该微信已绑定其他账号");
            }
            a.openid = openid;
            JSONObject data = new JSONObject(true);
            data.put("weixin_info", weixinInfo(a));
            return data;
        });
        s.route("/api/findAccountWithDevice", r -> {
            String key = deviceKey(r);
            JSONArray list = new JSONArray();
            for (Account a : s.accounts.values()) {
                if (!key.isEmpty() && key.equals(a.deviceKey) || matchesDevice(a, r)) list.add(deviceItem(a));
            }
            if (list.isEmpty()) throw new StubServer.Fail(400, "该设备没有登录过的账号");
            return list;
        });
        s.route("/api/findAccountWithPhone", r -> {
            String phone = r.need("phone", "请输入手机号");
            s.checkCode(phone, "forgetAccount", r.param("captcha"));
            Account found = null;
            for (Account a : s.accounts.values()) if (phone.equals(a.phone)) found = a;
            if (found == null) throw new StubServer.Fail(400, "该手机号未绑定账号");
            return phoneItem(found);
        });
        s.route("/api/certification", r -> certify(s, s.auth(r), r.param("realname"), r.param("idcard")));
    }

    static Object code(StubServer s, String phone, String purpose) {
        s.issueCode(phone, purpose);
        return null;
    }

    // ---- sign-in ----

    static Object login(StubServer s, StubServer.Req r, String type) {
        Account a;
        switch (type) {
            case "LOGIN_USER": {
                String name = r.need("account", "请输入账号");
                a = s.accounts.get(name);
                if (a == null) {
                    for (Account o : s.accounts.values()) if (name.equals(o.alias) || name.equals(o.phone)) a = o;
                }
                if (a == null) throw new StubServer.Fail(400, "账号不存在");
                if (a.pwdMd5 == null || !a.pwdMd5.equals(r.param("password"))) throw new StubServer.Fail(400, "账号或密码错误");
                break;
            }
            case "LOGIN_VISITOR": {
                String key = deviceKey(r);
                if (key.isEmpty()) throw new StubServer.Fail(400, "无法获取设备信息");
                a = null;
                for (Account o : s.accounts.values()) if (o.type.equals("LOGIN_VISITOR") && key.equals(o.deviceKey)) a = o;
                if (a == null) a = create(s, "LOGIN_VISITOR");
                break;
            }
            case "LOGIN_PHONE": {
                String phone = r.need("phone", "请输入手机号");
                s.checkCode(phone, "login", r.param("captcha"));
                a = phoneAccount(s, phone, "LOGIN_PHONE");
                break;
            }
            case "LOGIN_ONEKEY": {
                // the carrier token names the number it was issued for
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(r.param("access_token"));
                if (!m.find()) throw new StubServer.Fail(400, "一键登录认证失败，请使用其他方式登录");
                a = phoneAccount(s, m.group(), "LOGIN_ONEKEY");
                break;
            }
            case "LOGIN_WEIXIN": {
                String openid = openid(r.need("session_id", "微信授权失败"));
                a = null;
                for (Account o : s.accounts.values()) if (openid.equals(o.openid)) a = o;
                if (a == null) {
                    if (s.wxBindPhone) throw new StubServer.Fail(406, "首次微信登录请绑定手机号");
                    a = create(s, "LOGIN_WEIXIN");
                    a.openid = openid;
                }
                break;
            }
            default:
                throw new StubServer.Fail(400, "不支持的登录方式：" + type);
        }
        if (a.deviceKey.isEmpty()) a.deviceKey = deviceKey(r);
        a.loginType = type;
        return loginData(s, a, s.newToken(a.account));
    }

    static Object registerAccount(StubServer s, StubServer.Req r) {
        String name = r.need("account", "请输入账号");
        if (!name.matches("[A-Za-z0-9_]{6,20}")) throw new StubServer.Fail(400, "账号须为6-20位字母、数字或下划线");
        String pwd = r.need("password", "请输入密码");
        if (s.accounts.containsKey(name)) throw new StubServer.Fail(400, "账号已存在");
        Account a = s.newAccount(name, "LOGIN_USER");
        a.pwdMd5 = pwd;
        a.deviceKey = deviceKey(r);
        return loginData(s, a, s.newToken(a.account));
    }

    static Object refreshToken(StubServer s, StubServer.Req r) {
        Account a = s.auth(r);
        // the old token stays good for a minute, for requests already on their way
        StubServer.Session old = s.tokens.get(r.param("token"));
        old.expireAt = Math.min(old.expireAt, System.currentTimeMillis() + 60_000);
        return loginData(s, a, s.newToken(a.account));
    }

    /** The account bound to the phone, or a new one for it. */
    static Account phoneAccount(StubServer s, String phone, String type) {
        Account a = s.findByPhone(phone);
        if (a == null) {
            a = create(s, type);
            a.phone = phone;
        }
        return a;
    }

    static Account create(StubServer s, String type) {
        String name;
        do {
            name = "aw" + s.randomDigits(8);
        } while (s.accounts.containsKey(name));
        return s.newAccount(name, type);
    }

    static String deviceKey(StubServer.Req r) {
        for (String k : new String[]{"imei", "oaid", "android_id", "imei2"}) {
            if (!r.param(k).isEmpty()) return k + ":" + r.param(k);
        }
        return "";
    }

    static boolean matchesDevice(Account a, StubServer.Req r) {
        for (String k : new String[]{"imei", "oaid", "android_id", "imei2"}) {
            if (!r.param(k).isEmpty() && a.deviceKey.equals(k + ":" + r.param(k))) return true;
        }
        return false;
    }

    /** A WeChat auth code stands for one WeChat user: the same code gives the same openid. */
    static String openid(String code) {
        return "o" + StubServer.md5("wx:" + code).substring(0, 27);
    }

    /** weixin_info: the bound WeChat user as a JSON string (handed on to the game). */
    static String weixinInfo(Account a) {
        JSONObject wx = new JSONObject(true);
        wx.put("openid", a.openid);
        wx.put("nickname", "微信用户" + a.openid.substring(a.openid.length() - 4));
        return wx.toJSONString();
    }

    /** FindAccountWithDeviceBean.DataBean */
    static JSONObject deviceItem(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("account", a.account);
        o.put("show_account", a.alias);
        o.put("last_login_time", a.lastLogin);
        return o;
    }

    /** FindAccountWithPhoneBean.DataBean */
    static JSONObject phoneItem(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("account", a.account);
        o.put("bind_phone", maskPhone(a.phone));
        return o;
    }

    static String maskPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** LoginResultBean.DataBean of the account with a fresh token. */
    static JSONObject loginData(StubServer s, Account a, String token) {
        a.lastLogin = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        JSONObject o = userInfo(s, a);
        o.put("token", token);
        o.put("type", a.loginType);
        o.put("show_account", a.alias);
        o.put("is_bind_mobile", a.phone.isEmpty() ? 0 : 1);
        o.put("bind_phone", maskPhone(a.phone));
        o.put("new_game_user_regtime", a.regTime);
        o.put("is_cert", a.certified() ? "1" : "0");
        return o;
    }

    /** QueryUserInfoBean.DataBean: real-name state and today's play time. */
    static JSONObject userInfo(StubServer s, Account a) {
        String today = LocalDate.now().toString();
        long now = System.currentTimeMillis() / 1000;
        if (!today.equals(a.onlineDay)) {
            a.onlineDay = today;
            a.onlineSince = now;
        }
        if (a.certified()) fillAge(a);
        JSONObject o = new JSONObject(true);
        o.put("account", a.account);
        o.put("is_cert", a.certified() ? 1 : 0);
        o.put("is_adult", a.isAdult);
        o.put("sex", a.sex);
        o.put("age", a.age);
        o.put("birth_date", a.birthDate);
        o.put("online_time", (int) (now - a.onlineSince));
        o.put("left_play_time", a.certified() ? leftPlayTime(a) : 0);
        o.put("msg", a.certified() && a.isAdult == 0 ? MINOR_MSG : "");
        return o;
    }

    static final String MINOR_MSG = "根据国家防沉迷规定，未成年人仅可在周五、周六、周日及法定节假日的20:00-21:00进行游戏";

    // ---- real name ----

    static Object certify(StubServer s, Account a, String name, String idCard) {
        if (a.certified()) throw new StubServer.Fail(400, "该账号已完成实名认证");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) throw new StubServer.Fail(400, "请输入正确的姓名");
        idCard = idCard.toUpperCase();
        if (!validIdCard(idCard)) throw new StubServer.Fail(400, "身份证号码错误");
        a.realName = name;
        a.idCard = idCard;
        fillAge(a);
        if (a.age < 0) {
            a.idCard = "";
            throw new StubServer.Fail(400, "身份证号码错误");
        }
        JSONObject o = new JSONObject(true);
        o.put("is_adult", a.isAdult);
        o.put("sex", a.sex);
        o.put("age", a.age);
        o.put("birth_date", a.birthDate);
        o.put("left_play_time", leftPlayTime(a));
        o.put("msg", a.isAdult == 0 ? MINOR_MSG : "");
        return o;
    }

    /** 18 characters, a real birth date, and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Birth date, age, sex (1 male, 2 female: the 17th digit odd or even) and adulthood from the id. */
    static void fillAge(Account a) {
        LocalDate birth = LocalDate.parse(a.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        a.birthDate = birth.toString();
        a.age = birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        a.isAdult = a.age >= 18 ? 1 : 0;
        a.sex = (a.idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    /** Seconds a minor may still play now (Fri/Sat/Sun 20:00-21:00); adults are not limited (0). */
    static int leftPlayTime(Account a) {
        if (a.isAdult == 1) return 0;
        LocalDateTime now = LocalDateTime.now();
        DayOfWeek d = now.getDayOfWeek();
        boolean day = d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
        if (!day || now.getHour() != 20) return 0;
        return 3600 - now.getMinute() * 60 - now.getSecond();
    }
}
