/*
 * Builds, signs and sends the login requests, then turns the answers into local state. Each
 * request starts from baseParams and adds credential fields; sign then appends an MD5 of the
 * sorted params plus the app key. Results come back on the main scheduler to BaseHttpListener
 * callbacks. A success goes through onLoginResult to onLoginSuccess, which saves the user, clears
 * BusyGuard.pickerShown, closes the dialogs in LOGIN_DIALOG_TAGS and notifies the game. Failures
 * of login go to onLoginFail, which handles WeChat's bind-phone code and one-key failures.
 * loggingIn brackets login and refreshLogin so BusyGuard.isBusy rejects account actions meanwhile.
 */
package app.reward;

import android.app.Activity;
import android.os.Build;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountCopyDialog;
import app.account.AccountLoginDialog;
import app.account.BindPhoneDialog;
import app.account.FindAccountDialog;
import app.account.PhoneFindAccountDialog;
import app.account.FindPasswordDialog;
import app.account.ForgetAccountDialog;
import app.account.LoginDialog;
import app.account.LoginPageLauncher;
import app.account.OtherLoginDialog;
import app.account.RegisterDialog;
import app.http.ApiError;
import app.http.RxSchedulers;
import app.net.ApiService;
import app.net.SdkApiFacade;

/**
 * 登录接口：账号密码、手机验证码、一键登录、微信、游客，注册，首次绑定手机登录，已保存用户的自动登录。
 * 登录成功后保存用户（及用户列表），关闭登录弹窗，回调游戏，再开始实名 / 防沉迷流程。
 */
public class LoginApi {

    /**
     * 微信登录的账号需要先绑定手机：服务端返回此码，随后用同一个微信授权码走 bindPhoneLogin
     */
    public static final int CODE_NEED_BIND_PHONE = 406;

    /**
     * 登录请求进行中
     */
    public static volatile boolean loggingIn;

    /**
     * 登录成功后要关闭的登录相关弹窗（BaseDialog 的 tag 为其所属类名）
     */
    public static final String[] LOGIN_DIALOG_TAGS = {
            LoginDialog.class.getName(), LoginPageLauncher.class.getName(), AccountLoginDialog.class.getName(),
            OtherLoginDialog.class.getName(), RegisterDialog.class.getName(), ForgetAccountDialog.class.getName(),
            FindAccountDialog.class.getName(), PhoneFindAccountDialog.class.getName(), FindPasswordDialog.class.getName(),
            AccountCopyDialog.class.getName()};

    /**
     * @param account   账号（LOGIN_USER）
     * @param password  md5 后的密码（LOGIN_USER）
     * @param phone     手机号（LOGIN_PHONE）
     * @param code      该登录方式的凭证：短信验证码（LOGIN_PHONE）、一键登录 token（LOGIN_ONEKEY）、微信授权码（LOGIN_WEIXIN）
     * @param loginType LOGIN_USER / LOGIN_PHONE / LOGIN_ONEKEY / LOGIN_WEIXIN / LOGIN_VISITOR
     */
    public static void login(String account, String password, String phone, String code, String loginType) {
        // Shortcut that always shows the loading dialog.
        login(account, password, phone, code, loginType, true);
    }

    /**
     * @param showLoading 请求时是否显示加载框
     */
    public static void login(String account, String password, String phone, String code, final String loginType, boolean showLoading) {
        // Null or empty credentials are left out instead of being sent as empty values. For
        // example, a LOGIN_VISITOR call with all nulls sends only the base params and sign.
        Map<String, String> params = baseParams(loginType);
        putIfNotEmpty(params, "account", account);
        putIfNotEmpty(params, "password", password);
        putIfNotEmpty(params, "phone", phone);
        // loginType must not be null, because a switch on a null String throws
        // NullPointerException. code is sent under a field name chosen by login type; for
        // LOGIN_USER and LOGIN_VISITOR it is not sent at all.
        switch (loginType) {
            case "LOGIN_PHONE":
                putIfNotEmpty(params, "captcha", code);
                break;
            case "LOGIN_ONEKEY":
                putIfNotEmpty(params, "access_token", code);
                break;
            case "LOGIN_WEIXIN":
                putIfNotEmpty(params, "session_id", code);
                break;
            default:
                break;
        }
        // Must run after every field is added. The signature covers exactly the params present at
        // this point, and sign itself then adds "sign".
        sign(params);
        if (showLoading) {
            ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        }
        // Set on the calling thread before subscribing, and cleared in both callbacks before the
        // result is handled, so code run from onLoginResult or onLoginFail already sees it false.
        loggingIn = true;
        ApiService.main().login(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean result) {
                super.onNext(result);
                loggingIn = false;
                onLoginResult(result, loginType);
            }

            @Override
            public void onFail(ApiError error) {
                loggingIn = false;
                super.onFail(error);
                // code is passed on so a WeChat bind-phone failure can reuse the same
                // authorization code.
                onLoginFail(error, loginType, code);
            }
        });
    }

    /**
     * 手机号 + 短信验证码登录
     */
    public static void loginWithCode(String account, String password, String phone, String verifyCode, String loginType) {
        // Identical to login with the loading dialog; the parameter name only documents that code
        // is the SMS captcha here.
        login(account, password, phone, verifyCode, loginType, true);
    }

    /**
     * 一键登录：运营商 token 换登录
     */
    public static void loginWithToken(String account, String password, String phone, String token, String loginType) {
        // Identical to login with the loading dialog; the token is sent as access_token when
        // loginType is LOGIN_ONEKEY.
        login(account, password, phone, token, loginType, true);
    }

    /**
     * 微信授权码登录（微信回调 WXEntryActivity 后）
     */
    public static void loginWithWeChat(String wxCode) {
        // A WeChat login carries only the authorization code, sent as session_id.
        login(null, null, null, wxCode, "LOGIN_WEIXIN", true);
    }

    /**
     * 注册账号，建号成功即按账号登录处理
     *
     * @param password 明文密码，md5 后发送
     */
    public static void register(Activity activity, String account, String password) {
        // Registration is signed as LOGIN_USER, so onLoginSuccess also falls back to LOGIN_USER if
        // the reply has no type.
        Map<String, String> params = baseParams("LOGIN_USER");
        params.put("account", account);
        // The password is hashed here, whereas login sends whatever password string its caller
        // passes.
        params.put("password", MD5Util.md5Encode(password));
        sign(params);
        ProgressDialogUtil.getInstance().show(activity);
        // Unlike login, this request never sets loggingIn and has no onFail override, so a failure
        // gets only BaseHttpListener's default handling.
        ApiService.main().register(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean result) {
                super.onNext(result);
                onLoginResult(result, "LOGIN_USER");
            }
        });
    }

    /**
     * 首次绑定手机并登录：微信登录被要求先绑定手机时，由 BindPhoneDialog 调用
     *
     * @param wxCode 被拦下的微信授权码
     */
    public static void bindPhoneLogin(String phone, String verifyCode, String wxCode, final BaseHttpListener<LoginResultBean> listener) {
        Map<String, String> params = baseParams("LOGIN_WEIXIN");
        params.put("phone", phone);
        params.put("captcha", verifyCode);
        // phone and captcha are always put, even when empty; only the WeChat code is optional.
        putIfNotEmpty(params, "session_id", wxCode);
        sign(params);
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.main().bindPhoneLogin(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean result) {
                super.onNext(result);
                onLoginResult(result, "LOGIN_WEIXIN");
                // The caller's listener is told only after the user is saved and the login dialogs
                // are closed.
                if (listener != null) {
                    listener.onNext(result);
                }
            }

            @Override
            public void onFail(ApiError error) {
                // With a caller listener, the default failure handling is skipped, and the
                // listener alone decides what to show.
                if (listener != null) {
                    listener.onFail(error);
                } else {
                    super.onFail(error);
                }
            }
        });
    }

    /**
     * 已保存的用户用其 token 重新登录；失败时通知游戏 token 刷新失败，并打开登录选择
     */
    public static void refreshLogin(final LoginResultBean.DataBean saved) {
        // saved must not be null, because its token is read immediately.
        loggingIn = true;
        SdkApiFacade.refreshToken(saved.token, new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean result) {
                super.onNext(result);
                loggingIn = false;
                // A reply without data counts as a refresh failure, the same as a request error.
                if (result != null && result.data != null) {
                    // The saved login type is passed only as a fallback; onLoginSuccess keeps the
                    // type from the reply if it has one.
                    onLoginResult(result, saved.type);
                } else {
                    onRefreshFail();
                }
            }

            @Override
            public void onFail(ApiError error) {
                loggingIn = false;
                ProgressDialogUtil.getInstance().close();
                // 401 也在这里处理，不走 kickToLogin，避免登录选择弹两次
                LogTool.e("刷新 token 失败：" + error.getType() + " " + error.getMessage());
                onRefreshFail();
            }
        });
    }

    /**
     * The game hears of the failure first, then the picker opens. The saved user is not cleared
     * here, so a later startLogin will try the same token again.
     */
    private static void onRefreshFail() {
        AwSDKNotifier.notifyRefreshTokenFailListener();
        BusyGuard.showLoginPicker();
    }

    public static void onLoginResult(LoginResultBean result, String loginType) {
        // A reply without data is logged and dropped: no dialog is closed, loading is not closed
        // here, and the game is not notified.
        if (result == null || result.data == null) {
            LogTool.e("登录返回数据为空");
            return;
        }
        onLoginSuccess(result.data, loginType);
    }

    /**
     * 保存用户，关闭登录界面，回调游戏，开始实名 / 防沉迷计时
     */
    public static void onLoginSuccess(LoginResultBean.DataBean data, String loginType) {
        // The server's type wins, and loginType is only the fallback. is_cert defaults to "0" so
        // later readers never see null.
        if (Kits.Empty.check(data.type)) {
            data.type = loginType;
        }
        if (data.is_cert == null) {
            data.is_cert = "0";
        }
        // Saved before the dialogs are dismissed and the game is notified, so the new user and
        // token are already in storage when the game's callback runs.
        MMKVUtils.saveUserInfo(data);
        SessionClock.restart();
        BusyGuard.pickerShown = false;
        OneKeyLogin.quitLoginPage(true);
        // Each tag is a dialog class name, so every open login-related dialog is closed, whichever
        // one the success came from.
        for (String tag : LOGIN_DIALOG_TAGS) {
            BaseDialog.dismissByTag(tag);
        }
        LogTool.w("登录成功：" + data.account + " " + data.type);
        AwSDKNotifier.notifyUserInfo(data, 0);
        AuthManager.scheduleRefresh();
        if (RollMsgView.enabled) {
            SdkApiFacade.fetchRollMsg(true);
        }
    }

    public static void onLoginFail(ApiError error, String loginType, String code) {
        LogTool.e("登录失败 " + loginType + "：" + error.getType() + " " + error.getMessage());
        // Only two cases get extra handling; any other failure ends here after logging.
        if ("LOGIN_WEIXIN".equals(loginType) && error.getType() == CODE_NEED_BIND_PHONE) {
            // 微信账号需先绑定手机，绑定时带上这次的授权码
            new BindPhoneDialog().showDialog(true, code);
        } else if ("LOGIN_ONEKEY".equals(loginType)) {
            // 一键登录失败：关闭授权页，改用验证码登录
            OneKeyLogin.tokenAvailable = false;
            OneKeyLogin.quitLoginPage(true);
            new LoginDialog().show(AwSDK.mActivity, false, true);
        }
    }

    /**
     * 登录类接口共用的参数：应用、渠道、设备
     */
    public static Map<String, String> baseParams(String loginType) {
        // A fresh map is built per call, since sign adds to it. time is the current epoch
        // milliseconds, so repeated requests sign different strings.
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("os", "android");
        params.put("sdk_version", "3.3.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("machine_name", Build.MODEL);
        // Device identifiers that are empty on this device are left out, while is_simulator is
        // always sent.
        putIfNotEmpty(params, "imei", Constants.IMEI);
        putIfNotEmpty(params, "imei2", Constants.IMEI2);
        putIfNotEmpty(params, "oaid", Constants.OAID);
        putIfNotEmpty(params, "android_id", DeviceUtil.getAndroidId());
        putIfNotEmpty(params, "mac", DeviceUtil.getMac());
        params.put("is_simulator", EmulatorDetectUtil.a(AwSDK.mActivity) + "");
        return params;
    }

    public static void sign(Map<String, String> params) {
        // Params are sorted by key before joining, so insertion order does not change the
        // signature. The app key is appended only to the hashed string and is never put in the
        // map. A second call would include the first "sign" in the new hash.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
    }

    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!Kits.Empty.check(value)) {
            params.put(key, value);
        }
    }
}
