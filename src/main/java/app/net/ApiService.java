/*
 * Maps each server endpoint to an ApiCall. The three holders Main, Pay and Version group endpoints
 * by path segment. Each of their methods passes its fixed segment, its own name and a result class
 * to call, which joins them onto baseUrl. Callers reach a group through main(), pay() or
 * version(), hand in a params map they have already built, and subscribe to the returned ApiCall;
 * LoginApi does this with subscribeOn/observeOn and a BaseHttpListener. The URL string is built
 * when the endpoint method runs, from the baseUrl of that moment, so baseUrl must be set before
 * any endpoint method is called.
 */
package app.net;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CommunityVipInfo;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.FindAccountWithDeviceBean;
import com.beldano.sdk.bean.FindAccountWithPhoneBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayConfigBean;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;

import java.util.Map;

/**
 * The SDK server's endpoints. Each call POSTs its params to baseUrl + "/api/", "/pay/" or
 * "/version/" + the method name.
 */
public class ApiService {

    /** The SDK server; set at start-up from the manifest / SDK config. */
    public static String baseUrl;
    /** Data-center 2.0 and 3.0 report addresses, from the SDK config. */
    public static String reportV2Url;
    /**
     * Like reportV2Url, this is only a holder for other classes to read; nothing in this class
     * uses either report address.
     */
    public static String reportV3Url;

    /**
     * One holder per group, created once. The holders have no fields, so the same instance serves
     * every caller.
     */
    private static final Main MAIN = new Main();
    private static final Pay PAY = new Pay();
    private static final Version VERSION = new Version();

    /**
     * Returns the shared Main holder. For example, ApiService.main().login(params) resolves to
     * baseUrl + "/api/login".
     */
    public static Main main() {
        return MAIN;
    }

    public static Pay pay() {
        return PAY;
    }

    public static Version version() {
        return VERSION;
    }

    /**
     * Builds the URL by plain concatenation. With a baseUrl of "B", service "pay" and method
     * "indentCheck", the result is "B/pay/indentCheck". A null baseUrl becomes the text "null"
     * through string concatenation instead of failing here. The method is package-private, so only
     * classes in app.net can build calls outside the three groups.
     */
    static <T> ApiCall<T> call(String service, String method, Map<String, String> params, Class<T> beanClass) {
        return new ApiCall<>(baseUrl + "/" + service + "/" + method, params, beanClass);
    }

    /** Account, config and game endpoints: baseUrl + "/api/" + name. */
    public static final class Main {
        /**
         * Methods in this group differ only in endpoint name and result class. The name string
         * goes into the URL verbatim, so it must match the server path exactly. Endpoints typed
         * JSONObject are parsed only as far as a generic JSON object, which leaves the field
         * reading to the caller.
         */
        public ApiCall<BaseHttpResult> accountLogOff(Map<String, String> params) { return call("api", "accountLogOff", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> adReport(Map<String, String> params) { return call("api", "adReport", params, BaseHttpResult.class); }
        /**
         * A password change answers with LoginResultBean, the same result class as login,
         * register, forgetPwd, refreshToken and bindPhoneLogin.
         */
        public ApiCall<LoginResultBean> alterPW(Map<String, String> params) { return call("api", "alterPW", params, LoginResultBean.class); }
        public ApiCall<BaseHttpResult> bindPhone(Map<String, String> params) { return call("api", "bindPhone", params, BaseHttpResult.class); }
        /**
         * Called from LoginApi.bindPhoneLogin after the server has refused a WeChat login until a
         * phone is bound.
         */
        public ApiCall<LoginResultBean> bindPhoneLogin(Map<String, String> params) { return call("api", "bindPhoneLogin", params, LoginResultBean.class); }
        public ApiCall<BindWXBean> bindWX(Map<String, String> params) { return call("api", "bindWX", params, BindWXBean.class); }
        public ApiCall<AuthNameBean> certification(Map<String, String> params) { return call("api", "certification", params, AuthNameBean.class); }
        public ApiCall<JSONObject> exchangeGameProp(Map<String, String> params) { return call("api", "exchangeGameProp", params, JSONObject.class); }
        public ApiCall<FindAccountWithDeviceBean> findAccountWithDevice(Map<String, String> params) { return call("api", "findAccountWithDevice", params, FindAccountWithDeviceBean.class); }
        public ApiCall<FindAccountWithPhoneBean> findAccountWithPhone(Map<String, String> params) { return call("api", "findAccountWithPhone", params, FindAccountWithPhoneBean.class); }
        public ApiCall<LoginResultBean> forgetPwd(Map<String, String> params) { return call("api", "forgetPwd", params, LoginResultBean.class); }
        public ApiCall<BaseHttpResult> gameReport(Map<String, String> params) { return call("api", "gameReport", params, BaseHttpResult.class); }
        public ApiCall<CommunityVipInfo> getCommunityVipInfo(Map<String, String> params) { return call("api", "getCommunityVipInfo", params, CommunityVipInfo.class); }
        public ApiCall<JSONObject> getGameConfigData(Map<String, String> params) { return call("api", "getGameConfigData", params, JSONObject.class); }
        public ApiCall<NoticeBean> getNotice(Map<String, String> params) { return call("api", "getNotice", params, NoticeBean.class); }
        public ApiCall<PayConfigBean> getPayConfig(Map<String, String> params) { return call("api", "getPayConfig", params, PayConfigBean.class); }
        public ApiCall<BalanceBean> getPcBalance(Map<String, String> params) { return call("api", "getPcBalance", params, BalanceBean.class); }
        public ApiCall<CouponBean> getPcCoupon(Map<String, String> params) { return call("api", "getPcCoupon", params, CouponBean.class); }
        public ApiCall<PcRechargeGearsBean> getPcRechargeGears(Map<String, String> params) { return call("api", "getPcRechargeGears", params, PcRechargeGearsBean.class); }
        public ApiCall<RankingBean> getRanking(Map<String, String> params) { return call("api", "getRanking", params, RankingBean.class); }
        public ApiCall<RedWhiteConfigBean> getRedWhiteConfig(Map<String, String> params) { return call("api", "getRedWhiteConfig", params, RedWhiteConfigBean.class); }
        public ApiCall<RollMsgBean> getRollMsg(Map<String, String> params) { return call("api", "getRollMsg", params, RollMsgBean.class); }
        public ApiCall<SdkConfigBean> getSdkConfig(Map<String, String> params) { return call("api", "getSdkConfig", params, SdkConfigBean.class); }
        public ApiCall<JSONObject> getUserGameData(Map<String, String> params) { return call("api", "getUserGameData", params, JSONObject.class); }
        public ApiCall<BaseHttpResult> getUserPasswordCode(Map<String, String> params) { return call("api", "getUserPasswordCode", params, BaseHttpResult.class); }
        public ApiCall<WXConfigBean> getWXAppId(Map<String, String> params) { return call("api", "getWXAppId", params, WXConfigBean.class); }
        /**
         * Called from LoginApi.login with a map built by baseParams and then signed. The
         * login_type value inside that map selects the credential; every login type uses this same
         * endpoint.
         */
        public ApiCall<LoginResultBean> login(Map<String, String> params) { return call("api", "login", params, LoginResultBean.class); }
        public ApiCall<BaseHttpResult> logout(Map<String, String> params) { return call("api", "logout", params, BaseHttpResult.class); }
        public ApiCall<QueryUserInfoBean> queryUserInfo(Map<String, String> params) { return call("api", "queryUserInfo", params, QueryUserInfoBean.class); }
        public ApiCall<LoginResultBean> refreshToken(Map<String, String> params) { return call("api", "refreshToken", params, LoginResultBean.class); }
        /**
         * Called from LoginApi.register; its LoginResultBean reply is handled exactly like a login
         * reply.
         */
        public ApiCall<LoginResultBean> register(Map<String, String> params) { return call("api", "register", params, LoginResultBean.class); }
        public ApiCall<BaseHttpResult> resetUserPassword(Map<String, String> params) { return call("api", "resetUserPassword", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> saveGameConfigData(Map<String, String> params) { return call("api", "saveGameConfigData", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> saveUserGameData(Map<String, String> params) { return call("api", "saveUserGameData", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> sendVerifyCodeBindPhone(Map<String, String> params) { return call("api", "sendVerifyCodeBindPhone", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> sendVerifyCodeFindPwd(Map<String, String> params) { return call("api", "sendVerifyCodeFindPwd", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> sendVerifyCodePhoneRegister(Map<String, String> params) { return call("api", "sendVerifyCodePhoneRegister", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> sendWXLoginVerifyCodeBindPhone(Map<String, String> params) { return call("api", "sendWXLoginVerifyCodeBindPhone", params, BaseHttpResult.class); }
        public ApiCall<BaseHttpResult> setAlias(Map<String, String> params) { return call("api", "setAlias", params, BaseHttpResult.class); }
    }

    /** Billing endpoints: baseUrl + "/pay/" + name. */
    public static final class Pay {
        /**
         * The billing group differs from Main only in the "pay" segment. queryGameIndent and
         * querySdkIndent share IndentStatusBean as their result class, so a result can be told
         * apart only by which endpoint produced it.
         */
        public ApiCall<PayResultBean> getPayResult(Map<String, String> params) { return call("pay", "getPayResult", params, PayResultBean.class); }
        public ApiCall<BaseHttpResult> indentCheck(Map<String, String> params) { return call("pay", "indentCheck", params, BaseHttpResult.class); }
        public ApiCall<IndentStatusBean> queryGameIndent(Map<String, String> params) { return call("pay", "queryGameIndent", params, IndentStatusBean.class); }
        public ApiCall<IndentStatusBean> querySdkIndent(Map<String, String> params) { return call("pay", "querySdkIndent", params, IndentStatusBean.class); }
    }

    /** Version check: baseUrl + "/version/" + name. */
    public static final class Version {
        /**
         * The only endpoint under the "version" segment.
         */
        public ApiCall<CheckVersionBean> checkVersion(Map<String, String> params) { return call("version", "checkVersion", params, CheckVersionBean.class); }
    }
}
