/*
 * Guards account actions and sends the user back to login when needed. isBusy checks three things
 * in order: that the splash has finished, that no login is in flight, and that a token is saved. A
 * missing token leads to kickToLogin, which goes through logout(2) into showLoginPicker. The two
 * volatile flags are shared with other classes. loginPending defers a game login until
 * onSplashFinished. pickerShown is set when the picker opens and cleared by
 * LoginApi.onLoginSuccess, and it stops repeated kicks from opening the picker again.
 */
package app.reward;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.account.AuthNameDialog;
import app.account.LoginDialog;
import app.account.LoginPageLauncher;
import app.account.SplashAdDialog;
import app.net.SdkApiFacade;
import app.rollmsg.RollMsgStore;

/**
 * 登录状态的守卫：账号相关操作前检查 SDK 已就绪且已登录；登出、切换账号、token 失效时回到登录选择；
 * 闪屏结束后继续游戏发起的登录。
 */
public class BusyGuard {

    /**
     * 游戏已请求登录、等闪屏结束后再打开
     */
    public static volatile boolean loginPending;

    /**
     * 登录选择已打开、还未登录成功（多个 401 同时到达时只打开一次）
     */
    public static volatile boolean pickerShown;

    /**
     * @return true：SDK 未就绪或未登录，调用方应放弃本次操作
     */
    public static boolean isBusy() {
        if (!SplashAdDialog.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return true;
        }
        // Returns true without a toast while LoginApi.loggingIn is set, so an action requested
        // during a login in flight is dropped silently.
        if (LoginApi.loggingIn) {
            return true;
        }
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            kickToLogin();
            return true;
        }
        return false;
    }

    /**
     * 登录失效（401）或未登录：清掉当前用户，通知游戏登出，打开登录选择
     */
    public static void kickToLogin() {
        // Skips only when both conditions hold: the picker is already up and no token remains. If
        // a token was saved after the picker opened, the kick still logs out.
        if (pickerShown && Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        logout(2);
    }

    /**
     * 闪屏（广告）结束：游戏已经请求过登录时开始登录
     */
    public static void onSplashFinished() {
        LogTool.d("闪屏结束，待登录：" + loginPending);
        // Both flags must be set. loginPending is cleared before startLogin, so a second
        // splash-finished call does not start a second login.
        if (SplashAdDialog.configLoaded && loginPending) {
            loginPending = false;
            startLogin();
        }
    }

    /**
     * 已保存的用户用 token 自动登录，否则打开登录选择
     */
    public static void startLogin() {
        LoginResultBean.DataBean saved = MMKVUtils.getUserInfo();
        // A saved user with an empty token is treated the same as having no saved user.
        if (saved != null && !Kits.Empty.check(saved.token)) {
            LoginApi.refreshLogin(saved);
        } else {
            showLoginPicker();
        }
    }

    /**
     * 按服务端配置的登录方式打开登录界面：一键登录可用时用它，否则配置了手机号登录时用手机号登录弹窗，
     * 其余用登录方式列表
     */
    public static void showLoginPicker() {
        // Posted to the main looper, so the choice below reads Constants.LOGIN_TYPE_LIST and the
        // OneKeyLogin state when the task runs, not when this method is called.
        MainLooper.getInstance().post(() -> {
            Activity activity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) {
                LogTool.e("登录界面：activity 不可用");
                return;
            }
            // Set before the dialog is chosen. LoginApi.onLoginSuccess clears it again.
            pickerShown = true;
            // One-key login needs all three conditions: LOGIN_ONEKEY is listed, a helper exists,
            // and tokenAvailable is still true. LoginApi.onLoginFail clears tokenAvailable after a
            // one-key failure, so the next call falls through to the phone dialog if LOGIN_PHONE
            // is listed, and to the login list otherwise.
            if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_ONEKEY")
                    && OneKeyLogin.authHelper != null && OneKeyLogin.tokenAvailable) {
                new OneKeyLogin().requestLoginToken(5000);
            } else if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_PHONE")) {
                new LoginDialog().show(activity, false, true);
            } else {
                new LoginPageLauncher().showLoginDialog(activity);
            }
        });
    }

    /**
     * 切换账号：先在服务端登出，再回到登录选择
     */
    public static void switchAccount(int type) {
        SdkApiFacade.logout(type);
    }

    /**
     * 本地登出：清掉当前用户，停止实名计时、悬浮球和滚动消息，通知游戏（onLogout(type)）。
     * 游戏自己调用的登出（type 0）由游戏决定何时再登录，其余（切换账号、注销、登录失效）打开登录选择。
     *
     * @param type 0 游戏登出，1 切换账号，2 登录失效，3 实名提示中切换账号，5 注销账号
     */
    public static void logout(int type) {
        LogTool.w("登出 type:" + type);
        // User data is cleared on the calling thread, before the UI cleanup posted below gets to
        // run.
        MMKVUtils.clearUserInfo();
        // Cancels the running real-name task with interruption and drops the reference, so no
        // stale task stays attached to the next account.
        if (AuthManager.scheduledTask != null) {
            AuthManager.scheduledTask.cancel(true);
            AuthManager.scheduledTask = null;
        }
        MainLooper.getInstance().post(() -> {
            FloatBallHelper.get().hide();
            RollMsgStore.getInstance().clear();
            // 上个账号的实名表单不留给下个账号
            if (AuthNameDialog.current != null) {
                AuthNameDialog.isShowing = false;
                AuthNameDialog.current.dismiss();
            }
        });
        AwSDKNotifier.notifyUserInfo(null, type);
        // Type 0 is the game's own logout, so the picker stays closed. Every other type, including
        // 2 from kickToLogin, reopens it.
        if (type != 0) {
            showLoginPicker();
        }
    }
}
