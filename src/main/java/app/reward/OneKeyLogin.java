/*
 * Sets up and drives phone-number one-key login through PhoneNumberAuthHelper, and falls back to
 * the other login dialogs when it can't be used. startOneKeyLogin creates the shared helper once
 * and checks the network environment. A supported environment triggers prepareLogin to prefetch.
 * requestLoginToken later configures the authorization page with configAuthUi and asks for a
 * token, which the token listener hands to LoginApi. The static flags started, tokenAvailable and
 * usingOneKey are shared by every instance and decide whether a request goes to the helper or
 * straight to LoginDialog, while each instance keeps the agreement state and filtered login-type
 * lists read by loginByType.
 */
package app.reward;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.R;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.LoginTypeAdapter;
import app.account.AccountLoginDialog;
import app.account.LoginDialog;
import app.account.LoginPageLauncher;
import app.account.OtherLoginDialog;
import app.wechat.WeChatLoginHelper;

/**
 * 手机号码一键登录
 */
public class OneKeyLogin {
    /**
     * Shared by all instances and the static helpers. It stays null until startOneKeyLogin passes
     * its configuration checks, so quitLoginPage and hideLoading test for null, while prepareLogin
     * and configAuthUi assume it is set.
     */
    public static PhoneNumberAuthHelper authHelper;
    /**
     * 是否调用了一键登录接口
     */
    public static boolean usingOneKey;
    /**
     * Mirrors the privacy checkbox on the authorization page. configAuthUi seeds it from the same
     * expression it passes to setPrivacyState, and the click listener flips it on each checkbox
     * click, so loginByType refuses other login types until it is true.
     */
    public boolean agreed;
    /**
     * Set true before the helper is created and not cleared anywhere in this class, so the setup
     * in startOneKeyLogin runs at most once. Being volatile, its value is seen across threads.
     */
    public static volatile boolean started;
    /**
     * token是否可用
     */
    public static boolean tokenAvailable = true;

    /**
     * Rebuilt by configAuthUi from Constants.LOGIN_TYPE_LIST, with "LOGIN_MORE" appended when
     * moreLoginTypes is not empty. The adapter shows these entries as buttons.
     */
    public List<String> loginTypes;
    /**
     * Only tested for emptiness in this class, to decide whether a "LOGIN_MORE" entry or a
     * more-login link is offered.
     */
    public List<String> moreLoginTypes;
    /**
     * Replaced each time buildLoginTypeView takes the list path.
     */
    public LoginTypeAdapter adapter;

    /**
     * 启动初始化手机号码一键登录
     */
    public static void startOneKeyLogin() {
        // Keeps the helper and its listener from being created a second time.
        if (started) return;
        // When both server-provided lists are empty there is nothing to configure, so no helper is
        // created.
        if (Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Kits.Empty.check(Constants.MORE_LOGIN_TYPE_LIST))
            return;
        // One-key login is enabled when "LOGIN_ONEKEY" appears in either list. If neither has it,
        // the method logs and returns with started still false, so a later call can try again.
        boolean enable = false;
        //是否支持手机号码一键登录
        if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_ONEKEY"))
            enable = true;
        if (!Kits.Empty.check(Constants.MORE_LOGIN_TYPE_LIST) && Constants.MORE_LOGIN_TYPE_LIST.contains("LOGIN_ONEKEY"))
            enable = true;
        if (!enable) {
            LogTool.e("服务端接口未配置手机一键登录");
            return;
        }
        // Marked before getInstance, so a repeated call while the helper is being built returns
        // early.
        started = true;
        // This listener receives the result codes from both checkEnvAvailable and getLoginToken,
        // so each branch below is chosen by the code in the JSON reply.
        authHelper = PhoneNumberAuthHelper.getInstance(AwSDK.mActivity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    //网络环境支持一键登录时预取号
                    if ("600024".equals(ret.getCode())) {
                        LogTool.e("本机终端⽹络环境⽀持⼀键登录" + s);
                        // Prefetching starts only after the environment check reports support. By
                        // the time the helper reports back, authHelper has already been assigned,
                        // which prepareLogin relies on.
                        OneKeyLogin.prepareLogin();
                    }
                    //调起授权页成功
                    if ("600001".equals(ret.getCode())) {
                        LogTool.e("唤起授权页成功：" + s);
                    }
                    //获取token成功,只有当成功获取本机号码时才去调用登录接口
                    if ("600000".equals(ret.getCode())) {
                        LogTool.e("获取token成功：" + s);
                        tokenAvailable = true;
                        // A second success arriving within the fast-click window is dropped before
                        // any login call, so a double tap does not log in twice.
                        if (ClickUtils.isFastClick()) {
                            LogTool.e("登录防爆点击");
                            return;
                        }
                        OneKeyLogin.hideLoading();
                        OneKeyLogin.reportClick("app_click_oneClickLogin");
                        // Only the token and the type "LOGIN_ONEKEY" are passed; the first three
                        // arguments are null.
                        LoginApi.loginWithToken(null, null, null, ret.getToken(), "LOGIN_ONEKEY");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                LogTool.e("获取token失败：" + s);
                // Any failure marks the token unusable. The next requestLoginToken then skips the
                // helper and opens LoginDialog directly, until a later success sets the flag back
                // to true.
                tokenAvailable = false;
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    // Only these two codes show the reply's message, close the authorization page
                    // and switch to LoginDialog; other failure codes are only logged. A reply that
                    // fails to parse is printed and ignored.
                    if ("600002".equals(ret.getCode()) ||
                            "600011".equals(ret.getCode())) {
                        ToastUtil.toast(ret.getMsg());
                        OneKeyLogin.quitLoginPage(true);
                        new LoginDialog().show(AwSDK.mActivity,false,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Logging is enabled and the secret from Constants is set before checkEnvAvailable, whose
        // result arrives in the listener above.
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(Constants.PHONE_ONE_KEY_SECRET);
        authHelper.checkEnvAvailable(2);
    }

    //预取号
    public static void prepareLogin() {
        // Prefetches with a 5000 ms timeout. It needs authHelper to be non-null, so it must not
        // run before startOneKeyLogin has created the helper.
        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogTool.e("预取号成功: " + s);
                // A successful prefetch clears usingOneKey, so a later prefetch failure opens no
                // fallback dialog unless requestLoginToken has set the flag again.
                usingOneKey = false;
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                LogTool.e("预取号失败：, " + ret);
                tokenAvailable = false;
                // Falls back only while a one-key request is pending. It opens LoginDialog if
                // "LOGIN_PHONE" is a listed type, and otherwise the generic login dialog from
                // LoginPageLauncher.
                if (isUsingOneKey()) {
                    if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_PHONE")) {
                        new LoginDialog().show(AwSDK.mActivity, false, true);
                    }else {
                        new LoginPageLauncher().showLoginDialog(AwSDK.mActivity);
                    }
                }
            }
        });
    }

    /**
     * Opens the authorization page. timeoutMs goes unchanged to getLoginToken, whose result
     * arrives in the listener set up by startOneKeyLogin.
     */
    public void requestLoginToken(int timeoutMs) {
        usingOneKey = true;
        // Without a helper, or after a token or prefetch failure, the user gets LoginDialog
        // instead. usingOneKey is reset so that prefetch failures stay silent.
        if (authHelper == null || !tokenAvailable) {
            usingOneKey = false;
            new LoginDialog().show(AwSDK.mActivity, false, true);
            return;
        }
        // The page must be configured before getLoginToken opens it.
        configAuthUi();
        authHelper.getLoginToken(AwSDK.mActivity, timeoutMs);
    }

    @SuppressWarnings("all")
    public final void configAuthUi() {
        // Registrations from an earlier call are removed first, so repeated requests do not stack
        // duplicate custom layouts and views.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // Recomputed on every configuration; a choice toggled on an earlier page carries over only
        // through MMKVUtils.
        agreed = Constants.IS_AGREE_POLICY && MMKVUtils.isCheckAgreeAgreement();
        loginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST);
        moreLoginTypes = filterLoginTypes(Constants.MORE_LOGIN_TYPE_LIST);
        // Example: LOGIN_TYPE_LIST ["LOGIN_USER", "LOGIN_ONEKEY"] with MORE_LOGIN_TYPE_LIST
        // ["LOGIN_WEIXIN"] gives loginTypes ["LOGIN_USER", "LOGIN_MORE"], because filtering drops
        // "LOGIN_ONEKEY".
        if (!Kits.Empty.check(moreLoginTypes)) loginTypes.add("LOGIN_MORE");
        int screenOrientation = Constants.IS_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        WindowManager wm = (WindowManager) AwSDK.mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        // Dialog height depends on orientation and on whether a logo is shown: 290 landscape or
        // 310 portrait without a logo, and 330 or 340 with one.
        int dialogWidth = Constants.IS_LANDSCAPE ? 380 : 330;
        int dialogHeight;
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            dialogHeight = Constants.IS_LANDSCAPE ? 580 / 2 : 620 / 2;
        } else {
            dialogHeight = Constants.IS_LANDSCAPE ? 660 / 2 : 680 / 2;
        }
        // u is a twentieth of the dialog height, truncated by integer division. For 310 it is 15,
        // so the login button is 45 high and sits 75 down in the no-logo layout.
        int u = dialogHeight / 20;
        // Only code "700003" is handled. It flips agreed and saves the new value, so the stored
        // choice and setPrivacyState match on the next configuration.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                LogTool.d("一键登录code" + code);
                if (code.equals("700003")) {
                    OneKeyLogin.this.agreed = !OneKeyLogin.this.agreed;
                    MMKVUtils.setCheckAgreeAgreement(OneKeyLogin.this.agreed);
                }
            }
        });

        // The custom top bar hides its logo view when LOGO_RES is empty, and otherwise loads the
        // drawable of that name.
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.aw_custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        ImageView ivLogo = view.findViewById(R.id.iv_logo);
                        if (Kits.Empty.check(Constants.LOGO_RES)) {
                            ivLogo.setVisibility(View.GONE);
                        } else {
                            ivLogo.setImageDrawable(ContextCompat.getDrawable(AwSDK.mActivity, ResourceUtil.getDrawableId(AwSDK.mActivity, Constants.LOGO_RES)));
                        }
                    }
                }).build());

        // The login-type row starts 9u down without a logo and 10u with one. For the portrait logo
        // height 340, u is 17 and the top is 170, which buildLoginTypeView converts from dp to
        // pixels.
        int loginTypeTop = Kits.Empty.check(Constants.LOGO_RES) ? u * 9 : u * 10;
        // No row is registered when loginTypes is empty, which also selects the smaller privacy
        // offsets below.
        if (!Kits.Empty.check(loginTypes)) {
            authHelper.addAuthRegistViewConfig("aw_switch_mobile", new AuthRegisterViewConfig.Builder()
                    .setView(buildLoginTypeView(loginTypeTop))
                    .setRootViewId(0)
                    .build());
        }
        //勾选框选中时的图片
        Drawable checkedDrawable = AwSDK.mActivity.getResources().getDrawable(ResourceUtil.getDrawableId(AwSDK.mActivity, "aw_icon_check"));
        //勾选框未选中时的图片
        Drawable uncheckedDrawable = AwSDK.mActivity.getResources().getDrawable(ResourceUtil.getDrawableId(AwSDK.mActivity, "aw_icon_uncheck"));
        // The two branches differ only in offsets. Without a logo the number field is at 0, the
        // button at 5u and the slogan at 35; with a logo they are at 2u, 6u and 4u.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            int logPrivacyOffsetY;
            if (Constants.IS_LANDSCAPE) {
                // The privacy text moves down when a login-type row is shown: from 170 to 195 in
                // landscape and from 190 to 210 in portrait.
                logPrivacyOffsetY = Kits.Empty.check(loginTypes) ? 170 : 195;
            } else {
                logPrivacyOffsetY = Kits.Empty.check(loginTypes) ? 190 : 210;
            }
            authHelper.setAuthUIConfig(new AuthUIConfig.Builder().setNavHidden(true)
                    .setLogoHidden(false)
                    .setAppPrivacyOne(ResourceUtil.getString("aw_user_agreement"), Constants.AGREEMENT_URL)
                    .setAppPrivacyTwo(ResourceUtil.getString("aw_privacy_tactics"), Constants.PRIVACY_URL)
                    .setAppPrivacyColor(Color.GRAY, Color.parseColor("#187fff"))
                    .setPrivacyOffsetY(logPrivacyOffsetY)
                    .setWebNavColor(Color.parseColor("#ff7A0f"))
                    .setSwitchAccHidden(true).setLogBtnToastHidden(false)
                    .setNumFieldOffsetY(0).setNumberSizeDp(22)
                    .setNumberColor(Color.parseColor("#323232"))
                    .setLogBtnWidth(dialogWidth - 40).setLogBtnMarginLeftAndRight(30).setLogBtnHeight(u * 3).setLogBtnTextSizeDp(17)
                    .setLogBtnText("本机号一键登录")
                    .setLogBtnBackgroundPath("login_btn_bg")
                    .setLogBtnOffsetY(u * 5).setSloganOffsetY(35).setSloganTextSizeDp(14)
                    .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                    .setDialogWidth(dialogWidth)
                    .setDialogHeight(dialogHeight)
                    .setScreenOrientation(screenOrientation)
                    .setPrivacyState(Constants.IS_AGREE_POLICY && MMKVUtils.isCheckAgreeAgreement())
                    .setUncheckedImgDrawable(uncheckedDrawable)
                    .setCheckedImgDrawable(checkedDrawable)
                    .create());
        } else {
            // With a logo the offset is 14u when no row is shown, for example 238 for portrait
            // height 340, and a fixed 240 otherwise.
            int logPrivacyOffsetY = Kits.Empty.check(loginTypes) ? u * 14 : 240;
            authHelper.setAuthUIConfig(new AuthUIConfig.Builder().setNavHidden(true)
                    .setLogoHidden(false)
                    .setAppPrivacyOne(ResourceUtil.getString("aw_user_agreement"), Constants.AGREEMENT_URL)
                    .setAppPrivacyTwo(ResourceUtil.getString("aw_privacy_tactics"), Constants.PRIVACY_URL)
                    .setAppPrivacyColor(Color.GRAY, Color.parseColor("#187fff"))
                    .setPrivacyOffsetY(logPrivacyOffsetY)
                    .setWebNavColor(Color.parseColor("#ff7A0f"))
                    .setSwitchAccHidden(true).setLogBtnToastHidden(false)
                    .setNumFieldOffsetY(u * 2).setNumberSizeDp(22)
                    .setNumberColor(Color.parseColor("#323232"))
                    .setLogBtnWidth(dialogWidth - 40).setLogBtnMarginLeftAndRight(30).setLogBtnHeight(u * 3).setLogBtnTextSizeDp(17)
                    .setLogBtnText("本机号一键登录")
                    .setLogBtnBackgroundPath("login_btn_bg")
                    .setLogBtnOffsetY(u * 6).setSloganOffsetY(u * 4).setSloganTextSizeDp(14)
                    .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                    .setDialogWidth(dialogWidth)
                    .setDialogHeight(dialogHeight)
                    .setScreenOrientation(screenOrientation)
                    .setPrivacyState(Constants.IS_AGREE_POLICY && MMKVUtils.isCheckAgreeAgreement())
                    .setUncheckedImgDrawable(uncheckedDrawable)
                    .setCheckedImgDrawable(checkedDrawable)
                    .create());
        }
    }

    /**
     * Keeps only the four directly handled types in their original order; duplicates survive,
     * unknown entries are dropped, and a null list gives an empty one.
     */
    public final List<String> filterLoginTypes(List<String> types) {
        if (types == null) return new ArrayList<>();
        Iterator<String> it = types.iterator();
        List<String> newTypes = new ArrayList<>();
        while (it.hasNext()) {
            String type = it.next();
            if (type.equals("LOGIN_USER") ||
                    type.equals("LOGIN_PHONE") ||
                    type.equals("LOGIN_WEIXIN") ||
                    type.equals("LOGIN_VISITOR")) {
                newTypes.add(type);
            }
        }
        return newTypes;
    }

    /**
     * Does nothing while authHelper is null. Otherwise the loading indicator is hidden first and
     * then the authorization page is closed.
     */
    public static void quitLoginPage(boolean cancelEnable) {
        if (authHelper != null) {
            authHelper.hideLoginLoading();
            authHelper.quitLoginPage();
        }
    }

    /**
     * Does nothing while authHelper is null.
     */
    public static void hideLoading() {
        if (authHelper != null) {
            authHelper.hideLoginLoading();
        }
    }


    public View buildLoginTypeView(int targetTop) {
        // The list path is used when loginTypes is empty, has more than one entry, or there are no
        // more-login types. When called after configAuthUi, the remaining case is a single entry
        // with more-login types present, which can only be the appended "LOGIN_MORE", so a plain
        // underlined link replaces a one-button list.
        if (Kits.Empty.check(loginTypes) || loginTypes.size() > 1 || Kits.Empty.check(moreLoginTypes)) {
            RecyclerView recyclerView;
            // The list is 285 by 70 dp, centred horizontally, with 21 dp side margins and its top
            // at targetTop dp.
            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(285), DensityUtil.dp2px(70));
            recyclerViewLayoutParams.setMargins(DensityUtil.dp2px(21),
                    DensityUtil.dp2px(targetTop), DensityUtil.dp2px(21), 0);
            recyclerViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            View clientCustomView = LayoutInflater.from(AwSDK.mActivity).inflate(ResourceUtil.getLayoutId(AwSDK.mActivity, "aw_phone_one_key_login_recyclview"), null);
            recyclerView = clientCustomView.findViewById(ResourceUtil.getId(AwSDK.mActivity, "recyclerView"));
            recyclerView.setLayoutManager(new SyLinearLayoutManager(AwSDK.mActivity,
                    LinearLayoutManager.HORIZONTAL, false));
            // The adapter is kept in the field as well as set on the list, which shows loginTypes
            // in one horizontal row.
            adapter = createAdapter(AwSDK.mActivity);
            recyclerView.setAdapter(adapter);
            clientCustomView.setLayoutParams(recyclerViewLayoutParams);
            return clientCustomView;
        } else {
            // Link path: a 70 dp high text of wrapped width, centred horizontally with its top at
            // targetTop dp.
            TextView tvMoreLoginType;
            RelativeLayout.LayoutParams moreLinkLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(70));
            moreLinkLayoutParams.setMargins(0, DensityUtil.dp2px(targetTop), 0, 0);
            moreLinkLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvMoreLoginType = new TextView(AwSDK.mActivity);
            tvMoreLoginType.setText(R.string.aw_more_login_type);
            tvMoreLoginType.setTextColor(Color.parseColor("#323232"));
            tvMoreLoginType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMoreLoginType.setLayoutParams(moreLinkLayoutParams);
            tvMoreLoginType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvMoreLoginType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick("app_click_moreLoginType");
                    new OtherLoginDialog().show(AwSDK.mActivity, true);
                    // The more-login dialog is shown before the authorization page is closed.
                    quitLoginPage(false);
                }
            });
            return tvMoreLoginType;
        }
    }

    /**
     * Each item click hands the clicked type string to loginByType on this instance, which checks
     * agreement before acting.
     */
    public final LoginTypeAdapter createAdapter(Activity activity) {
        LoginTypeAdapter adapter = new LoginTypeAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeAdapter.LoginTypeItem>() {
            @Override
            public void onItemClick(int position, String model, int tag, LoginTypeAdapter.LoginTypeItem holder) {
                dispatchLogin(OneKeyLogin.this, activity, model);
            }
        });
        adapter.setData(loginTypes);
        return adapter;
    }

    /**
     * Static bridge from the adapter's anonymous callback to the instance method.
     */
    public static void dispatchLogin(OneKeyLogin oneKeyLogin, Activity activity, String type) {
        oneKeyLogin.loginByType(activity, type);
    }

    public final void loginByType(Activity activity, String type) {
        // Until the privacy checkbox is ticked, no type is handled: a toast asks the user to agree
        // and nothing else happens.
        if (!agreed) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        // Recorded before the type is handled, so the first permitted action also stores the
        // one-time first-agree event.
        reportFirstAgree();
        // Types without a case here, such as "LOGIN_ONEKEY", do nothing after the first-agree
        // report.
        switch (type) {
            case "LOGIN_USER":
                reportEvent("app_login_account");
                new AccountLoginDialog().showFromOneKey(activity, true);
                quitLoginPage(false);
                break;
            case "LOGIN_PHONE":
                reportEvent("app_login_phone");
                new LoginDialog().show(activity, true, false);
                quitLoginPage(false);
                break;
            case "LOGIN_VISITOR":
                // Visitor login keeps the authorization page open and ignores taps within the
                // fast-click window, so one tap starts one request.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                reportEvent("app_login_fast");
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            case "LOGIN_WEIXIN":
                reportEvent("app_login_wechat");
                WeChatLoginHelper.login();
                // falls through: the more-login dialog is shown as well
            case "LOGIN_MORE":
                reportEvent("app_click_moreLoginType");
                new OtherLoginDialog().show(activity, true);
                quitLoginPage(false);
                break;
        }
    }

    /**
     * Forwards the name unchanged to reportEvent.
     */
    public static void reportClick(String event) {
        reportEvent(event);
    }

    /**
     * Builds an event carrying the device MAC address as its "mac" property and stores it through
     * MMKVUtils.saveEventData.
     */
    public static void reportEvent(String event) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = event;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    /**
     * Stores the "app_agreement_first_agree" event only while MMKVUtils still reports that it is
     * needed.
     */
    public final void reportFirstAgree() {
        if (MMKVUtils.needAgreeAgreementReport()) {
            // The need flag is cleared before the event is saved, so later calls skip the event
            // even if saving throws.
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    /**
     * Read by the prefetch failure callback to decide whether a fallback dialog should open.
     */
    public static boolean isUsingOneKey() {
        return usingOneKey;
    }
}
