/*
 * Builds and shows the login picker dialog, wires each clickable view to a handler, and sends a
 * chosen login type to its flow once the agreement checkbox is checked. showLoginDialog fills the
 * two type lists, builds the dialog, looks up its views and then calls initRecycler, whose adapter
 * passes item taps through loginByType to handleLoginType. switchLoginTypes swaps the adapter data
 * and the back and more controls between the pages. Agreement state is stored through MMKVUtils
 * and mirrored by selectIcon and the static isAgreed, and reportEvent builds events and hands them
 * to MMKVUtils.saveEventData.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.reward.LoginApi;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import app.wechat.WeChatLoginHelper;
import app.adapter.LargeLoginTypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Login picker dialog with two pages: loginTypes1 shows first, and loginTypes2 appears after
 * tapping "more". isFirstPage tracks the page; each showLoginDialog starts on the first page.
 */
public class LoginPageLauncher {

    public BaseDialog dialog;
    /**
     * Taps counted toward the five-tap debug log toggle; tv_log and iv_logo share this count.
     */
    public int clickCount = 0;
    /**
     * Time in milliseconds of the first tap of the current toggle sequence, not of the latest tap;
     * 0 means no sequence is running.
     */
    public long lastClickTime = 0;
    public List<String> loginTypes1;
    public List<String> loginTypes2;
    public boolean isFirstPage = true;
    public LargeLoginTypeAdapter adapter;
    public ImageView selectIcon;
    public ImageView backIcon;
    public TextView moreLoginType;
    /**
     * Static, so every instance shares it; each showLoginDialog reads it from storage, and the
     * first agreement tap that gets reported sets it true.
     */
    public static boolean isAgreed;
    /**
     * Dialog that opened this one; onBackClick shows it again from the first page, and
     * updateBackButtonVisibility shows back when it is set.
     */
    public Dialog parentDialog;

    public void showLoginDialog(Activity activity) {
        showLoginDialog(activity, null);
    }


    public void showLoginDialog(Activity activity, Dialog parentDialog) {
        // Any dialog this instance showed before is dismissed first, so only one is showing.
        dismissDialog();
        // filterLoginTypes prunes a non-null list in place and returns it, so loginTypes1 and
        // loginTypes2 are the same objects as Constants.LOGIN_TYPE_LIST and
        // Constants.MORE_LOGIN_TYPE_LIST, and those shared lists stay pruned.
        loginTypes1 = filterLoginTypes(Constants.LOGIN_TYPE_LIST);
        loginTypes2 = filterLoginTypes(Constants.MORE_LOGIN_TYPE_LIST);
        this.parentDialog = parentDialog;
        isFirstPage = true;

        BaseDialog.Builder builder;
        BaseDialog.Builder builder1;
        // Landscape uses the horizontal layout at 380 dp wide; portrait uses the vertical layout
        // at 330 dp.
        if (Constants.IS_LANDSCAPE) {
            builder = new BaseDialog.Builder(activity, "aw_dialog_main_login_horizontal2", getClass().getName());
            builder1 = builder.widthDp(380);
        } else {
            builder = new BaseDialog.Builder(activity, "aw_dialog_main_login2_vertical", getClass().getName());
            builder1 = builder.widthDp(330);
        }
        // Every view id is resolved by name at runtime; the four agreement links open their URL
        // through WebPageOpener.
        dialog = builder1
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), view -> onBackClick(parentDialog, view))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_more_login_type"), view -> onMoreLoginTypeClick(view))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), view -> onSelectClick(view))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), view -> WebPageOpener.open(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), view -> WebPageOpener.open(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), view -> WebPageOpener.open(activity, Constants.CHILDREN_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_three_share"), view -> WebPageOpener.open(activity, Constants.THREE_SHARE_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_log"), view -> onLogClick(view))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_logo"), view -> onLogoClick(view))
                .build();

        dialog.show();
        // The new dialog is shown before the parent is dismissed, and onBackClick later shows this
        // same parent object again.
        if (parentDialog != null) {
            parentDialog.dismiss();
        }

        isAgreed = MMKVUtils.isCheckAgreeAgreement();

        // 设置 logo
        ImageView logoView = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty Constants.LOGO_RES hides the logo; otherwise the name is resolved to a drawable
        // id.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setImageDrawable(ContextCompat.getDrawable(activity,ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        // 隐私协议
        selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // When IS_AGREE_POLICY is false the checkbox keeps its layout's default state, and
        // handleLoginType still blocks login while it is unchecked.
        if(Constants.IS_AGREE_POLICY){
            selectIcon.setSelected(MMKVUtils.isCheckAgreeAgreement());
        }
        backIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        if (isFirstPage) {
            ArrayList<LoginResultBean.DataBean> list = MMKVUtils.getUserInfoList();
            // With no saved accounts, back is hidden on the first page.
            backIcon.setVisibility(Kits.Empty.check(list) ? View.GONE : View.VISIBLE);
            if (Kits.Empty.check(list)) {
                // Returning true for KEYCODE_BACK consumes the key, so the Back button cannot
                // close the dialog; other keys pass through.
                dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        }
        moreLoginType = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        moreLoginType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The more link is hidden when the second page has no types.
        if (Kits.Empty.check(loginTypes2)) {
            moreLoginType.setVisibility(View.GONE);
        }
        // Must run after loginTypes1 is set and the dialog is built, since the adapter starts on
        // loginTypes1 and the recycler is looked up in the dialog.
        initRecycler(activity);

        // Re-syncs the checkbox with the stored agreement on show, if the dialog and checkbox
        // exist and IS_AGREE_POLICY is on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //确保 dialog 和选择图标的有效性
                if (getDialog(LoginPageLauncher.this) != null && getSelectIcon(LoginPageLauncher.this) != null && Constants.IS_AGREE_POLICY) {
                    getSelectIcon(LoginPageLauncher.this).setSelected(MMKVUtils.isCheckAgreeAgreement());
                }
            }
        });
    }

    /**
     * On the first page back shows the parent dialog, if any, and dismisses this one; on the
     * second page it returns to the first.
     */
    private void onBackClick(Dialog parentDialog, View view) {
        if (isFirstPage) {
            if (parentDialog != null) {
                parentDialog.show();
            }
            dismissDialog();
        } else {
            switchLoginTypes();
        }
    }

    private void onMoreLoginTypeClick(View view) {
        reportEvent("app_click_moreLoginType");
        switchLoginTypes();
    }

    /**
     * Flips the checkbox and stores the new state. The first tap while isAgreed is false reports
     * app_click_agree_agreement_privacy whichever way the box flipped, and isAgreed then stays
     * true until the next showLoginDialog reads storage again.
     */
    private void onSelectClick(View view) {
        if (selectIcon != null) {
            selectIcon.setSelected(!selectIcon.isSelected());
            MMKVUtils.setCheckAgreeAgreement(selectIcon.isSelected());
        }
        if (!isAgreed) {
            isAgreed = true;
            reportEvent("app_click_agree_agreement_privacy");
        }
    }

    private void onLogClick(View view) {
        toggleDebugLog();
    }

    private void onLogoClick(View view) {
        toggleDebugLog();
    }


    /**
     * Five taps within 3 seconds of the first tap flip LogTool.isDebug and reset the sequence.
     * Example: taps at 0, 800, 1500, 2200 and 2900 ms give counts 1 to 5 and toggle, but a tap at
     * 3100 ms after a first tap at 0 starts over at count 1.
     */
    public void toggleDebugLog() {
        long currentTime = System.currentTimeMillis();
        // 如果两次点击间隔超过 3 秒，则重置计数
        if (lastClickTime == 0 || currentTime - lastClickTime > 3000) {
            lastClickTime = currentTime;
            clickCount = 1;
        } else {
            clickCount++;
        }
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0; // 重置计数
            lastClickTime = 0; // 重置点击时间
        }
    }

    /**
     * Lays the login types out in one horizontal row and attaches the adapter from createAdapter;
     * the dialog must already be built.
     */
    public void initRecycler(Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        SyLinearLayoutManager manager = new SyLinearLayoutManager(activity, SyLinearLayoutManager.HORIZONTAL, false);
        new SyLinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = createAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    public void switchLoginTypes() {
        // Flips the page flag first; the views and adapter update only once backIcon and
        // moreLoginType have been looked up. Example: on the first page, tapping more sets
        // isFirstPage false, shows back, hides more and loads loginTypes2.
        isFirstPage = !isFirstPage;
        if (backIcon == null || moreLoginType == null) return;
        ArrayList<LoginResultBean.DataBean> list = MMKVUtils.getUserInfoList();

        updateBackButtonVisibility();
        moreLoginType.setVisibility(isFirstPage ? View.VISIBLE : View.GONE);

        // Same Back-key handling as in showLoginDialog when no accounts are saved.
        if (Kits.Empty.check(list)) {
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }

        List<String> currentLoginTypes = isFirstPage ? loginTypes1 : loginTypes2;
        if (adapter != null) {
            adapter.setData(currentLoginTypes);
        }
    }

    //更新返回按钮的显示
    private void updateBackButtonVisibility() {
        if (backIcon != null) {
            // The second page always shows back. The first page shows it when there is a parent
            // dialog to return to or, as when the dialog opens, saved accounts.
            if (!isFirstPage) {
                backIcon.setVisibility(View.VISIBLE);
            } else {
                if (parentDialog != null || !Kits.Empty.check(MMKVUtils.getUserInfoList())) {
                    backIcon.setVisibility(View.VISIBLE);
                } else {
                    backIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Item taps go through the static loginByType to handleLoginType with the tapped type string;
     * the adapter starts on loginTypes1, so that list must already be set.
     */
    public final LargeLoginTypeAdapter createAdapter(Activity activity) {
        LargeLoginTypeAdapter adapter = new LargeLoginTypeAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LargeLoginTypeAdapter.LargeLoginTypeHolder>() {
            @Override
            public void onItemClick(int position, String loginType, int type, LargeLoginTypeAdapter.LargeLoginTypeHolder largeLoginTypeHolder) {
                loginByType(LoginPageLauncher.this, activity, loginType);
            }
        });
        adapter.setData(loginTypes1);
        return adapter;
    }

    public static void loginByType(LoginPageLauncher loginPageLauncher, Activity activity, String loginType) {
        loginPageLauncher.handleLoginType(activity, loginType);
    }

    public final void handleLoginType(Activity activity, String loginType) {
        // A present but unchecked checkbox shows a toast and stops here; without a checkbox there
        // is no check.
        if (selectIcon != null && !selectIcon.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }

        // Runs for every type once past the checkbox, even when the visitor fast-tap guard then
        // returns or no case matches.
        reportAgreementFirstAgree();
        // A type other than these four does nothing, and a null type throws NullPointerException
        // at the string switch.
        switch (loginType) {
            case "LOGIN_VISITOR":
                // Only the visitor login is guarded against repeated fast taps.
                if(ClickUtils.isFastClick()){
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                reportEvent("app_login_fast");
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            case "LOGIN_USER":
                reportEvent("app_login_account");
                // The account and phone dialogs are handed this dialog.
                new AccountLoginDialog().showAndClose(activity, dialog);
                break;
            case "LOGIN_PHONE":
                reportEvent("app_login_phone");
                new LoginDialog().show(activity, dialog, false);
                break;
            case "LOGIN_WEIXIN":
                reportEvent("app_login_wechat");
                WeChatLoginHelper.login();
                break;
        }
    }

    /**
     * Builds an event with the given name and the device MAC as a property and hands it to
     * MMKVUtils.saveEventData; nothing is sent from here.
     */
    public final void reportEvent(String eventName) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = eventName;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    public final void reportAgreementFirstAgree() {
        //同意隐私协议，且没有上报过，则上报
        if (MMKVUtils.needAgreeAgreementReport()) {
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    /**
     * Filters in place and returns the argument. The list must support Iterator.remove, otherwise
     * an UnsupportedOperationException is thrown. An empty list comes back empty, a null one as a
     * new empty list.
     */
    public final List<String> filterLoginTypes(List<String> loginTypes) {
        if (loginTypes == null) return new ArrayList<>();
        Iterator<String> iterator = loginTypes.iterator();
        while (iterator.hasNext()) {
            String type = iterator.next();
            // Keeps only the four types handleLoginType has cases for. Example: [LOGIN_PHONE,
            // OTHER, LOGIN_USER] becomes [LOGIN_PHONE, LOGIN_USER]. A null element throws
            // NullPointerException here.
            if (!type.equals("LOGIN_PHONE") &&
                    !type.equals("LOGIN_USER") &&
                    !type.equals("LOGIN_VISITOR") &&
                    !type.equals("LOGIN_WEIXIN")) {
                iterator.remove();
            }
        }
        return loginTypes;
    }

    public void dismissDialog() {
        // Only dismisses; the reference is kept, so later calls dismiss the same object again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Static accessors used by the show listener in showLoginDialog.
     */
    public static BaseDialog getDialog(LoginPageLauncher loginPageLauncher) {
        return loginPageLauncher.dialog;
    }

    public static ImageView getSelectIcon(LoginPageLauncher loginPageLauncher) {
        return loginPageLauncher.selectIcon;
    }
}
