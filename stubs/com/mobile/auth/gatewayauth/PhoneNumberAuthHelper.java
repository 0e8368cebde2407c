// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served). The SIM is
// simPhoneNumber (null: none) of carrier simVendor. With a SIM and an SDK secret the env check answers
// 600024 and getLoginToken shows the auth page (a plain Dialog) and answers 600001; its login button,
// privacy box ticked, answers 600000 with a token carrying the number. Answers come on the main looper.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers here are built from the static simPhoneNumber and simVendor switches and the stored SDK
 * info, with no carrier network request, unlike the SDK; every timeout argument and
 * checkEnvAvailable's type are ignored.
 */
public class PhoneNumberAuthHelper {
    public static volatile String simPhoneNumber;
    public static volatile String simVendor = "CMCC";
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private AuthUIControlClickListener uiListener;
    private AuthUIConfig uiConfig = new AuthUIConfig();
    private final List<AuthRegisterXmlConfig> xmls = new ArrayList<>();
    private final List<AuthRegisterViewConfig> views = new ArrayList<>();
    private String sdkInfo;

    /** The auth page while shown, and its controls. */
    public Dialog loginPage;
    public Button loginButton;
    public CheckBox privacyCheckBox;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener l) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = l;
        return instance;
    }

    public PnsReporter getReporter() { return new PnsReporter(); }
    public void setAuthSDKInfo(String info) { sdkInfo = info; }
    public void setUIClickListener(AuthUIControlClickListener l) { uiListener = l; }
    public void setAuthUIConfig(AuthUIConfig config) { uiConfig = config; }
    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) { xmls.add(config); }
    public void removeAuthRegisterXmlConfig() { xmls.clear(); }
    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) { views.add(config); }
    public void removeAuthRegisterViewConfig() { views.clear(); }

    private static boolean hasSim() { return simPhoneNumber != null && !simPhoneNumber.isEmpty(); }
    private boolean hasSdkInfo() { return sdkInfo != null && !sdkInfo.isEmpty(); }

    public void checkEnvAvailable(int type) {
        if (!hasSdkInfo()) answer(false, "600017", "AppID、Secret解析失败", null);
        else if (!hasSim()) answer(false, "600007", "未检测到sim卡", null);
        else answer(true, "600024", "终端支持认证", null);
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener l) {
        boolean ok = hasSdkInfo() && hasSim();
        String ret = json(hasSim() ? "600017" : "600007", "预取号失败", null);
        main.post(() -> {
            if (ok) l.onTokenSuccess(simVendor);
            else l.onTokenFailed(simVendor, ret);
        });
    }

    public void getLoginToken(Context context, int timeout) {
        if (!hasSim() || !(context instanceof Activity)) answer(false, "600002", "唤起授权页失败", null);
        else if (!hasSdkInfo()) answer(false, "600011", "获取token失败", null);
        else main.post(() -> {
            showLoginPage((Activity) context);
            answer(true, "600001", "唤起授权页成功", null);
        });
    }

    public void hideLoginLoading() { if (loginButton != null) loginButton.setEnabled(true); }

    public void quitLoginPage() {
        if (loginPage != null) loginPage.dismiss();
        loginPage = null;
    }

    private void showLoginPage(Activity a) {
        quitLoginPage();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        for (AuthRegisterXmlConfig x : xmls) {
            View v = LayoutInflater.from(a).inflate(x.layoutId, root, false);
            root.addView(v);
            if (x.delegate != null) x.delegate.onViewCreated(v);
        }
        String phone = simPhoneNumber;
        TextView number = new TextView(a);
        number.setText(phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7));
        root.addView(number);
        loginButton = new Button(a);
        loginButton.setText("本机号码一键登录");
        root.addView(loginButton);
        privacyCheckBox = new CheckBox(a);
        privacyCheckBox.setChecked(uiConfig.privacyState);
        root.addView(privacyCheckBox);
        for (AuthRegisterViewConfig c : views) root.addView(c.view);
        privacyCheckBox.setOnClickListener(v -> uiClick("700003", a));
        loginButton.setOnClickListener(v -> {
            uiClick("700002", a);
            if (!privacyCheckBox.isChecked()) {
                Toast.makeText(a, "请先阅读并勾选协议", Toast.LENGTH_SHORT).show();
                return;
            }
            loginButton.setEnabled(false);
            // The token here is built from the SIM number, whereas the SDK hands back a carrier
            // token that a server has to exchange for the number.
            answer(true, "600000", "获取token成功", "pns-" + phone);
        });
        Dialog d = new Dialog(a);
        d.setOnCancelListener(x -> {
            loginPage = null;
            uiClick("700000", a);
            answer(false, "700000", "用户取消操作", null);
        });
        d.setContentView(root);
        loginPage = d;
        d.show();
    }

    private void uiClick(String code, Context c) {
        if (uiListener != null) uiListener.onClick(code, c, "{\"isChecked\":" + privacyCheckBox.isChecked() + "}");
    }

    private static String json(String code, String msg, String token) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("token", token).toJSONString();
    }

    private void answer(boolean ok, String code, String msg, String token) {
        String s = json(code, msg, token);
        main.post(() -> {
            if (ok) listener.onTokenSuccess(s);
            else listener.onTokenFailed(s);
        });
    }
}
