// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served). The device's
// SIM is the static simPhoneNumber (null: no SIM, the default) with carrier simVendor. With a SIM and
// an SDK secret the environment check answers 600024, the pre-fetch answers the vendor, and
// getLoginToken shows the auth page (a Dialog: masked number, login button, privacy box and the
// app's registered views) and answers 600001; pressing the login button with the privacy box ticked
// answers 600000 with a token that carries the SIM's number ("pns-" + number + "-" + nonce), which
// the stub server accepts for LOGIN_ONEKEY. Without a SIM the check fails with 600007 and
// getLoginToken with 600002. All answers arrive on the main looper.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";

    /**
     * Number of the SIM in the device; null means no SIM (stand-in switch).
     */
    public static volatile String simPhoneNumber;
    /**
     * Carrier of the SIM (stand-in switch).
     */
    public static volatile String simVendor = "CMCC";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig uiConfig = new AuthUIConfig();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private String sdkInfo;

    /**
     * The auth page while it is shown, and its controls.
     */
    public Dialog loginPage;
    public Button loginButton;
    public CheckBox privacyCheckBox;
    public TextView numberText;
    public boolean privacyChecked;
    /**
     * true from a login button press until hideLoginLoading or the page closes.
     */
    public boolean loginLoading;

    /**
     * One helper per process; each call sets the listener that gets the results.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config == null ? new AuthUIConfig() : config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        if (config != null) xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        if (viewId != null && config != null) viewConfigs.put(viewId, config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    private static boolean hasSim() {
        String phone = simPhoneNumber;
        return phone != null && !phone.trim().isEmpty();
    }

    private boolean hasSdkInfo() {
        return sdkInfo != null && !sdkInfo.trim().isEmpty();
    }

    /**
     * Answers whether this device can use one-key login.
     */
    public void checkEnvAvailable(int type) {
        if (!hasSdkInfo()) {
            failed(ResultCode.CODE_ERROR_ANALYZE_SDK_INFO, "AppID、Secret解析失败");
        } else if (!hasSim()) {
            failed(ResultCode.CODE_ERROR_NO_SIM_FAIL, "未检测到sim卡");
        } else {
            success(new TokenRet(ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS, "终端支持认证", null, simVendor));
        }
    }

    /**
     * Pre-fetches the number so the auth page opens fast.
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        if (listener == null) return;
        final boolean ok = hasSdkInfo() && hasSim();
        final String vendor = hasSim() ? simVendor : "";
        final String ret = ok ? null : new TokenRet(hasSim() ? ResultCode.CODE_ERROR_ANALYZE_SDK_INFO : ResultCode.CODE_ERROR_NO_SIM_FAIL,
                hasSim() ? "AppID、Secret解析失败" : "未检测到sim卡", null, vendor).toJsonString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onTokenSuccess(vendor);
                } else {
                    listener.onTokenFailed(vendor, ret);
                }
            }
        });
    }

    /**
     * Opens the auth page; the token comes when its login button is pressed.
     */
    public void getLoginToken(final Context context, int timeout) {
        if (!hasSim()) {
            failed(ResultCode.CODE_ERROR_START_AUTHPAGE_FAIL, "唤起授权页失败：未检测到sim卡");
            return;
        }
        if (!hasSdkInfo()) {
            failed(ResultCode.CODE_GET_TOKEN_FAIL, "获取token失败：AppID、Secret解析失败");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            failed(ResultCode.CODE_ERROR_START_AUTHPAGE_FAIL, "唤起授权页失败");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoginPage((Activity) context);
                TokenResultListener l = tokenListener;
                if (l != null) {
                    l.onTokenSuccess(new TokenRet(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null, simVendor).toJsonString());
                }
            }
        });
    }

    public void hideLoginLoading() {
        loginLoading = false;
        if (loginButton != null) loginButton.setEnabled(true);
    }

    public void quitLoginPage() {
        Runnable quit = new Runnable() {
            @Override
            public void run() {
                closePage();
                if (loginPage != null) {
                    loginPage.dismiss();
                    loginPage = null;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            quit.run();
        } else {
            mainHandler.post(quit);
        }
    }

    private void closePage() {
        loginLoading = false;
        // The app's registered views go back to it unparented, so it can add them again.
        for (AuthRegisterViewConfig c : viewConfigs.values()) detach(c.view);
    }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Token of the SIM's number: the number in clear plus a random nonce.
     */
    public static String tokenFor(String phone) {
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        StringBuilder sb = new StringBuilder("pns-").append(phone).append('-');
        for (byte b : nonce) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String maskNumber(String phone) {
        if (phone.length() < 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private void showLoginPage(final Activity activity) {
        if (loginPage != null) {
            closePage();
            loginPage.dismiss();
        }
        final AuthUIConfig c = uiConfig;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.WHITE);

        // The app's layouts go on top of the page, in the order they were registered.
        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.VERTICAL);
        for (AuthRegisterXmlConfig xml : xmlConfigs) {
            View v = LayoutInflater.from(activity).inflate(xml.layoutId, top, false);
            top.addView(v);
            if (xml.delegate != null) xml.delegate.onViewCreated(v);
        }
        root.addView(top, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        numberText = new TextView(activity);
        numberText.setText(maskNumber(simPhoneNumber.trim()));
        numberText.setTextColor(c.numberColor);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.numberSizeDp);
        root.addView(numberText, centered(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, c.numFieldOffsetY));

        TextView slogan = new TextView(activity);
        slogan.setText(vendorName(simVendor) + "提供认证服务");
        slogan.setTextColor(Color.GRAY);
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.sloganTextSizeDp);
        root.addView(slogan, centered(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, c.sloganOffsetY));

        loginButton = new Button(activity);
        loginButton.setText(c.logBtnText);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.logBtnTextSizeDp);
        int bg = c.logBtnBackgroundPath == null ? 0
                : activity.getResources().getIdentifier(c.logBtnBackgroundPath, "drawable", activity.getPackageName());
        if (bg != 0) loginButton.setBackgroundResource(bg);
        int btnWidth = c.logBtnWidth > 0 ? dp(activity, c.logBtnWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams btnParams = centered(activity, btnWidth, dp(activity, c.logBtnHeight), c.logBtnOffsetY);
        btnParams.leftMargin = btnParams.rightMargin = dp(activity, c.logBtnMarginLeftAndRight);
        root.addView(loginButton, btnParams);

        LinearLayout privacyRow = new LinearLayout(activity);
        privacyRow.setOrientation(LinearLayout.HORIZONTAL);
        privacyRow.setGravity(Gravity.CENTER_VERTICAL);
        privacyCheckBox = new CheckBox(activity);
        privacyChecked = c.privacyState;
        privacyCheckBox.setChecked(privacyChecked);
        showPrivacyBox(c);
        privacyRow.addView(privacyCheckBox);
        TextView privacyText = new TextView(activity);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        privacyText.setTextColor(c.privacyBaseColor);
        StringBuilder text = new StringBuilder("登录即同意").append(c.vendorPrivacyPrefix).append(vendorName(simVendor))
                .append("认证服务条款").append(c.vendorPrivacySuffix);
        if (c.appPrivacyOneName != null) text.append("、").append(c.appPrivacyOneName);
        if (c.appPrivacyTwoName != null) text.append("、").append(c.appPrivacyTwoName);
        privacyText.setText(text);
        privacyRow.addView(privacyText);
        root.addView(privacyRow, centered(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, c.privacyOffsetY));

        // The app's own views keep the LayoutParams it gave them.
        for (AuthRegisterViewConfig vc : viewConfigs.values()) {
            if (vc.view == null) continue;
            detach(vc.view);
            root.addView(vc.view);
        }

        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyChecked = privacyCheckBox.isChecked();
                showPrivacyBox(c);
                uiClick(ResultCode.CODE_ERROR_USER_CHECKBOX, activity);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginPressed(activity, c);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                closePage();
                if (loginPage == dialog) loginPage = null;
                uiClick(ResultCode.CODE_ERROR_USER_CANCEL, activity);
                failed(ResultCode.CODE_ERROR_USER_CANCEL, "用户取消操作");
            }
        });

        dialog.setContentView(root);
        loginPage = dialog;
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(dp(activity, c.dialogWidth), dp(activity, c.dialogHeight));
        }
    }

    private void onLoginPressed(Activity activity, AuthUIConfig c) {
        uiClick(ResultCode.CODE_ERROR_USER_LOGIN_BTN, activity);
        if (!privacyChecked) {
            if (!c.logBtnToastHidden) {
                Toast.makeText(activity, "请先阅读并勾选协议", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String phone = simPhoneNumber;
        if (phone == null || phone.trim().isEmpty()) {
            failed(ResultCode.CODE_GET_TOKEN_FAIL, "获取token失败：未检测到sim卡");
            return;
        }
        loginLoading = true;
        loginButton.setEnabled(false);
        success(new TokenRet(ResultCode.CODE_SUCCESS, "获取token成功", tokenFor(phone.trim()), simVendor));
    }

    private void showPrivacyBox(AuthUIConfig c) {
        if (privacyChecked && c.checkedImgDrawable != null) {
            privacyCheckBox.setButtonDrawable(c.checkedImgDrawable);
        } else if (!privacyChecked && c.uncheckedImgDrawable != null) {
            privacyCheckBox.setButtonDrawable(c.uncheckedImgDrawable);
        }
    }

    private void uiClick(String code, Context context) {
        AuthUIControlClickListener l = uiClickListener;
        if (l != null) {
            l.onClick(code, context, "{\"isChecked\":" + privacyChecked + "}");
        }
    }

    private static String vendorName(String vendor) {
        if ("CUCC".equals(vendor)) return "中国联通";
        if ("CTCC".equals(vendor)) return "中国电信";
        return "中国移动";
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static RelativeLayout.LayoutParams centered(Context context, int width, int height, int topDp) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        p.topMargin = dp(context, topDp);
        return p;
    }

    private void success(final TokenRet ret) {
        final String json = ret.toJsonString();
        Log.d(TAG, "onTokenSuccess " + json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = tokenListener;
                if (l != null) l.onTokenSuccess(json);
            }
        });
    }

    private void failed(String code, String msg) {
        final String json = new TokenRet(code, msg, null, hasSim() ? simVendor : null).toJsonString();
        Log.d(TAG, "onTokenFailed " + json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = tokenListener;
                if (l != null) l.onTokenFailed(json);
            }
        });
    }
}
