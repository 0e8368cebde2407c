// Stand-in for the SDK server's user records (not served); one in-memory account of StubServer.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One user as the stub server keeps it. */
class Account {
    final int uid;
    final String account;
    /** Login type the account was created with (LOGIN_USER, LOGIN_VISITOR, LOGIN_PHONE, LOGIN_WEIXIN, LOGIN_ONEKEY). */
    final String type;
    final long regTime = System.currentTimeMillis() / 1000;
    String pwdMd5;
    String alias;
    String phone = "";
    String openid = "";
    String deviceKey = "";
    String lastLogin = "";
    /** How the account signed in last (LoginResultBean.type). */
    String loginType;
    // real name
    String realName = "";
    String idCard = "";
    int isAdult;
    int sex;
    int age;
    String birthDate = "";
    // play time: day (yyyyMMdd) and the first login time that day, seconds
    String onlineDay = "";
    long onlineSince;
    /** Platform coin balance. */
    double coins;
    final List<JSONObject> coupons = new ArrayList<>();
    String gameData = "";
    final Map<String, String> gameConfig = new HashMap<>();
    final List<String> exchangedProps = new ArrayList<>();

    Account(int uid, String account, String type) {
        this.uid = uid;
        this.account = account;
        this.type = type;
        this.alias = account;
        this.loginType = type;
    }

    boolean certified() {
        return !idCard.isEmpty();
    }

    /** State for tests (StubServer.account). */
    JSONObject toState() {
        JSONObject o = new JSONObject(true);
        o.put("uid", uid);
        o.put("account", account);
        o.put("type", type);
        o.put("pwd_md5", pwdMd5);
        o.put("alias", alias);
        o.put("phone", phone);
        o.put("openid", openid);
        o.put("device", deviceKey);
        o.put("realname", realName);
        o.put("idcard", idCard);
        o.put("is_adult", isAdult);
        o.put("age", age);
        o.put("sex", sex);
        o.put("birth_date", birthDate);
        o.put("coins", coins);
        o.put("coupons", new JSONArray(new ArrayList<>(coupons)));
        o.put("game_data", gameData);
        o.put("game_config", new JSONObject(new HashMap<>(gameConfig)));
        o.put("exchanged_props", new JSONArray(new ArrayList<>(exchangedProps)));
        return o;
    }
}
