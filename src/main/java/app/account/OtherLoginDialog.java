/*
 * Shows the alternative login chooser: a horizontal list of login types filtered from
 * Constants.MORE_LOGIN_TYPE_LIST, agreement links, and an agreement checkbox. Tapping a type goes
 * through onLoginTypeClick, which refuses while the checkbox is unselected and otherwise starts
 * visitor login, the account dialog, one-key login or WeChat login. The checkbox state is
 * persisted with MMKVUtils and restored when the dialog opens. Tapping the logo or log label five
 * times within three seconds flips LogTool.isDebug.
 */
package app.account;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.LargeLoginTypeAdapter;
import app.reward.LoginApi;
import app.reward.OneKeyLogin;
import app.wechat.WeChatLoginHelper;

public class OtherLoginDialog {

    public ImageView selectIcon;
    public BaseDialog dialog;
    public LargeLoginTypeAdapter adapter;
    public List<String> loginTypes;
    /**
     * State for countDebugTap: the taps counted in the current window and the time that window
     * started, 0 when none is open.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    /**
     * Static and only set to true here, so once any instance logs the agree event, no instance of
     * this class logs it again.
     */
    public static boolean agreementLogged;

    public void show(Activity activity, boolean oneKey) {
        dismiss();
        // Filled before the adapter is created in initRecycler, which reads loginTypes.
        loginTypes = filterLoginTypes(Constants.MORE_LOGIN_TYPE_LIST);
        int width = 330;
        // Width in dp: 380 with the landscape layout and 330 with the vertical one.
        String layout = Constants.IS_LANDSCAPE ? "aw_dialog_other_login" : "aw_dialog_other_login_vertical";
        if (Constants.IS_LANDSCAPE) {
            width = 380;
        }
        dialog = new BaseDialog.Builder(activity, layout, getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> {
                    if (oneKey) {
                        // When opened from one-key login, back requests a new token before
                        // closing.
                        new OneKeyLogin().requestLoginToken(5000);
                    }
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> onSelectClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> WebPageOpener.open(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> WebPageOpener.open(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> WebPageOpener.open(activity, Constants.CHILDREN_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_three_share"), v -> WebPageOpener.open(activity, Constants.THREE_SHARE_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_log"), v -> onLogClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_logo"), v -> onLogoClick(v))
                .build();
        dialog.show();
        ImageView logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource configured the logo is hidden, leaving the log label as the only
        // debug tap target.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
        selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        if (Constants.IS_AGREE_POLICY) {
            // The stored agreement is restored only when Constants.IS_AGREE_POLICY is set.
            selectIcon.setSelected(MMKVUtils.isCheckAgreeAgreement());
        }
        ImageView back = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));

        // Must come after show(), because the recycler is looked up inside the built dialog.
        initRecycler(activity);
    }

    private void onSelectClick(View v) {
        if (selectIcon != null) {
            selectIcon.setSelected(!selectIcon.isSelected());
            MMKVUtils.setCheckAgreeAgreement(selectIcon.isSelected());
        }
        if (!agreementLogged) {
            agreementLogged = true;
            logEvent("app_click_agree_agreement_privacy");
        }
    }

    private void onLogClick(View v) {
        countDebugTap();
    }

    private void onLogoClick(View v) {
        countDebugTap();
    }

    // 3 秒内连点 5 次切换日志开关
    public void countDebugTap() {
        long currentTimeMillis = System.currentTimeMillis();
        // The window starts at the first tap and later taps don't extend it. Taps at 0, 1, 2, 2.5
        // and 2.9 s reach five and toggle. A tap more than 3 s after the window started opens a
        // new window with a count of 1.
        if (lastClickTime != 0 && currentTimeMillis - lastClickTime <= 3000) {
            clickCount++;
        } else {
            lastClickTime = currentTimeMillis;
            clickCount = 1;
        }

        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // Both counters reset after toggling, so the next tap starts a fresh window.
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public void initRecycler(Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    public final LargeLoginTypeAdapter createAdapter(Activity activity) {
        LargeLoginTypeAdapter adapter = new LargeLoginTypeAdapter(activity);
        // The callback ignores position, action and holder; only the type string picks the login
        // path.
        adapter.setRecItemClick(new RecyclerItemCallback<String, LargeLoginTypeAdapter.LargeLoginTypeHolder>() {
            @Override
            public void onItemClick(int position, String type, int action, LargeLoginTypeAdapter.LargeLoginTypeHolder holder) {
                onLoginTypeClick(activity, type);
            }
        });
        adapter.setData(loginTypes);
        return adapter;
    }

    public final void onLoginTypeClick(Activity activity, String type) {
        // No login path starts until the agreement is selected. With no checkbox found, this check
        // is skipped.
        if (selectIcon != null && !selectIcon.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        switch (type) {
            case "LOGIN_VISITOR":
                // Only visitor login is throttled; taps that ClickUtils.isFastClick flags are
                // logged and dropped.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                logEvent("app_login_fast");
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            case "LOGIN_USER":
                logEvent("app_login_account");
                new AccountLoginDialog().show(activity);
                break;
            case "LOGIN_PHONE":
                logEvent("app_login_phone");
                // LOGIN_PHONE starts one-key login rather than opening a phone form. Types not
                // listed here fall through with no action.
                new OneKeyLogin().requestLoginToken(5000);
                break;
            case "LOGIN_WEIXIN":
                logEvent("app_login_wechat");
                WeChatLoginHelper.login();
                break;
        }
    }

    /**
     * 埋点上报
     */
    public final void logEvent(String event) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = event;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    /**
     * Keeps only the four types onLoginTypeClick handles, in their original order and with
     * duplicates kept; a null list gives an empty one. For example, [LOGIN_WEIXIN, LOGIN_X,
     * LOGIN_USER] becomes [LOGIN_WEIXIN, LOGIN_USER].
     */
    public final List<String> filterLoginTypes(List<String> list1) {
        if (list1 == null) return new ArrayList<>();
        Iterator<String> it = list1.iterator();
        List<String> list2 = new ArrayList<>();

        while (it.hasNext()) {
            String type = it.next();
            if (type.equals("LOGIN_PHONE")
                    || type.equals("LOGIN_USER")
                    || type.equals("LOGIN_VISITOR")
                    || type.equals("LOGIN_WEIXIN")) {
                list2.add(type);
            }
        }
        return list2;
    }

    public void dismiss() {
        // Does nothing when no dialog has been built yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
