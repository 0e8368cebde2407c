/*
 * Brings local state back in line after the server rejects an order as unverified: it closes the
 * progress dialog, zeroes pending coins for coin top-ups, and marks the saved user as not
 * verified.
 */
package app.session;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;

import app.account.PayDialog;

/**
 * 下单被服务端以未实名（407）拦下时，把本地会话改回与服务端一致：本地记成未实名，平台币充值清掉待到账的币数。
 * 之后由实名弹窗完成认证并继续这笔支付。
 */
public class SessionRecovery {

    public static void recover(boolean coin) {
        ProgressDialogUtil.getInstance().close();
        if (coin) {
            PayDialog.pendingCoins = 0.0d;
        }
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // Only a user saved with is_cert "1" is rewritten and saved, so a repeat call changes
        // nothing.
        if (user != null && "1".equals(user.is_cert)) {
            LogTool.w("服务端要求实名，本地实名状态已失效");
            user.is_cert = "0";
            MMKVUtils.saveUserInfo(user);
        }
    }
}
