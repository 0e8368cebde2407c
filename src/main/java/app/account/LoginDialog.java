/*
 * Runs the phone-number login dialog: a phone step, a verification-code step and rows of other
 * login types, all gated by an agreement checkbox. show() filters the configured login types,
 * builds the layout for the current orientation, binds the views into fields and fills two
 * horizontal lists. Two flags, phoneInputMode and moreTypesShown, hold the screen state. The
 * toggle methods flip them and show or hide the matching views, and the back button unwinds them
 * in reverse order. Taps on a login type, a login or a code send are checked against the agreement
 * box first, and then reach LoginApi, WeChatLoginHelper, AccountLoginDialog or SdkApiFacade.
 * Selected clicks are recorded through MMKVUtils.saveEventData.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.net.SdkApiFacade;
import app.wechat.WeChatLoginHelper;
import app.adapter.LargeLoginTypeAdapter;
import app.adapter.SmallLoginTypeAdapter;
import app.reward.LoginApi;
import app.reward.OneKeyLogin;

// 手机号登录主弹窗，包含协议、类型列表等交互。
public class LoginDialog {
    public BaseDialog dialog;
    /**
     * This is the dialog that opened this one. It is dismissed once this dialog shows, and shown
     * again when the back button leaves the phone step with allowBack false.
     */
    public Dialog preDialog;
    public boolean allowBack;

    public RelativeLayout inputLayout;
    public RelativeLayout inputNumLayout;
    public RelativeLayout inputCodeLayout;
    public RecyclerView recyclerView;
    public RecyclerView largeRecycler;
    public TextView questionView;
    public TextView sendView;
    public EditText phoneEdit;
    public EditText codeEdit;
    /**
     * These are countdown helpers on the "next" button and the "resend" button. Both are started
     * together when a code has been sent.
     */
    public SendVerifyCodeUtil nextCodeSender;
    public SendVerifyCodeUtil sendCodeSender;
    public ImageView backView;
    public LinearLayout tagLayout;
    public TextView phoneNumView;
    public ImageView selectView;
    public ImageView logoView;

    /**
     * Tap counter and time of the first tap in the current run, used to toggle debug logging. Zero
     * for lastClickTime means no run is in progress.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    /**
     * True while the phone-number step is visible and false on the code step. show() always resets
     * it to true.
     */
    public boolean phoneInputMode = true;
    /**
     * True while the large list of extra login types replaces the input area.
     */
    public boolean moreTypesShown;

    public boolean showRecycler;

    public SmallLoginTypeAdapter loginTypeAdapter;
    public LargeLoginTypeAdapter largeAdapter;
    public List<String> loginTypes;
    public List<String> moreLoginTypes;

    /**
     * This flag is static, so it is shared by all instances. show() reloads it from the stored
     * agreement flag, so the agree-click event is recorded at most once per showing, and not at
     * all if agreement was already stored.
     */
    public static boolean agreeChecked;

    /**
     * The overloads fill in defaults: preDialog is null and showRecycler is false unless given.
     */
    public void show(Activity activity, boolean allowBack) {
        show(activity, null, allowBack);
    }

    public void show(Activity activity, boolean allowBack, boolean showRecycler) {
        show(activity, null, allowBack, showRecycler);
    }

    public void show(Activity activity, Dialog preDialog, boolean allowBack) {
        show(activity, preDialog, allowBack, false);
    }

    public void show(Activity activity, Dialog preDialog, boolean allowBack, boolean showRecycler) {
        dismiss();
        this.preDialog = preDialog;
        this.allowBack = allowBack;
        this.showRecycler = showRecycler;
        // filterLoginTypes returns new lists, so adding "LOGIN_MORE" below does not change the
        // Constants lists. The entry appears only when at least one extra type survives the
        // filter.
        loginTypes = filterLoginTypes(Constants.LOGIN_TYPE_LIST);
        moreLoginTypes = filterLoginTypes(Constants.MORE_LOGIN_TYPE_LIST);
        if (!Kits.Empty.check(moreLoginTypes)) {
            loginTypes.add("LOGIN_MORE");
        }

        String layoutName;
        // The landscape layout is 360 dp wide and the vertical layout is 330 dp wide.
        int widthDp = 330;
        if (Constants.IS_LANDSCAPE) {
            layoutName = "aw_phone_login_new";
            widthDp = 360;
        } else {
            layoutName = "aw_phone_login_new_vertical";
        }
        dialog = new BaseDialog.Builder(activity, layoutName, this.getClass().getName())
                .widthDp(widthDp)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> onBackClicked(allowBack, preDialog, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_next"), v -> onNextClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), this::onAgreeClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> WebPageOpener.open(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> WebPageOpener.open(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> WebPageOpener.open(activity, Constants.CHILDREN_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_three_share"), v -> WebPageOpener.open(activity, Constants.THREE_SHARE_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_log"), this::onLogClick)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_logo"), this::onLogoClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_question"), v -> onQuestionClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_send"), v -> onSendClick(activity, v)).build();
        dialog.show();

        // The previous dialog is closed only after the new one has been shown.
        if (preDialog != null) preDialog.dismiss();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialog != null) {
                    if (selectView != null) {
                        if (Constants.IS_AGREE_POLICY)
                            selectView.setSelected(MMKVUtils.isCheckAgreeAgreement());
                    }
                }
            }
        });
        // This is loaded per showing, so onAgreeClick can record its first-agree event once.
        agreeChecked = MMKVUtils.isCheckAgreeAgreement();
        phoneEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        codeEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_code"));
        final TextView nextTextView = dialog.findViewById(ResourceUtil.getId(activity, "tv_next"));
        nextCodeSender = new SendVerifyCodeUtil(nextTextView);
        inputNumLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_input_num"));
        inputCodeLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_input_code"));

        // Every show starts on phone-number input, with the extra types closed.
        phoneInputMode = true;
        moreTypesShown = false;
        inputNumLayout.setVisibility(View.VISIBLE);
        inputCodeLayout.setVisibility(View.GONE);

        recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        largeRecycler = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView_large"));
        inputLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_input"));
        questionView = dialog.findViewById(ResourceUtil.getId(activity, "tv_question"));
        sendView = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        sendCodeSender = new SendVerifyCodeUtil(sendView);

        tagLayout = dialog.findViewById(ResourceUtil.getId(activity, "ll_tag"));
        phoneNumView = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_num"));
        logoView = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // The logo is shown only when Constants.LOGO_RES names a drawable; otherwise the view is
        // removed from layout.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoView.setVisibility(View.GONE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            logoView.setImageDrawable(drawable);
            logoView.setVisibility(View.VISIBLE);
        }

        selectView = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The checkbox is pre-filled from storage only when the agreement-policy flag is on;
        // otherwise it keeps the layout's initial state.
        if (Constants.IS_AGREE_POLICY) {
            selectView.setSelected(MMKVUtils.isCheckAgreeAgreement());
        }

        backView = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        // phoneInputMode was just set to true, so this branch always runs in show(). The back icon
        // is hidden when there is neither a back permission nor a previous dialog to return to.
        if (phoneInputMode) {
            if (!allowBack && preDialog == null) {
                backView.setVisibility(View.GONE);
            } else {
                backView.setVisibility(View.VISIBLE);
            }
            // Returning true for KEYCODE_BACK consumes the system back key, so this dialog can
            // only be left through its own buttons.
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
        if (!showRecycler) recyclerView.setVisibility(View.GONE);
        // Both adapters read loginTypes and moreLoginTypes, so these calls must come after the
        // lists are built at the top of show().
        setupLoginTypeList(activity);
        setupLargeLoginTypeList(activity);
    }

    /**
     * The back button unwinds one level at a time. From the extra-types panel it closes that panel
     * first, and from the code step it returns to the phone step. Only on the plain phone step
     * does it leave: with allowBack it calls OneKeyLogin.requestLoginToken and closes, otherwise
     * it reopens preDialog, if any, and closes.
     */
    private void onBackClicked(boolean allowBack, Dialog preDialog, View v) {
        if (phoneInputMode && !moreTypesShown) {
            if (allowBack) {
                new OneKeyLogin().requestLoginToken(5000);
                dismiss();
            } else {
                if (preDialog != null) preDialog.show();
                dismiss();
            }
        } else {
            if (moreTypesShown) {
                toggleMoreTypes();
            } else {
                toggleInputMode();
            }
        }

    }

    /**
     * Checks run in this order: agreement box, phone format, code format, then a fast-click guard.
     * The guard therefore only throttles requests that would otherwise be sent.
     */
    private void onLoginClick(View v) {
        if (selectView != null
                && !selectView.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (!Kits.checkPhone(phone)) return;
        String verifyCode = codeEdit.getText().toString();
        if (!Kits.checkVerifyCode(verifyCode)) return;
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        LoginApi.loginWithCode(null, null, phone, verifyCode, "LOGIN_PHONE");
    }

    /**
     * Sends a code and, on success, switches to the code step. Unlike the resend button, this path
     * requires the agreement box to be ticked.
     */
    private void onNextClick(Activity activity, View v) {
        if (selectView != null
                && !selectView.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        sendVerifyCode(activity, true);
    }

    /**
     * Flipping the box also persists the new state, so the next show() and the onShow listener
     * read it back.
     */
    private void onAgreeClick(View v) {
        if (selectView != null) {
            selectView.setSelected(!selectView.isSelected());
            MMKVUtils.setCheckAgreeAgreement(selectView.isSelected());
        }
        if (!agreeChecked) {
            agreeChecked = true;
            reportEvent("app_click_agree_agreement_privacy");
        }
    }

    private void onLogClick(View v) {
        countDebugTap();
    }

    private void onLogoClick(View v) {
        countDebugTap();
    }

    /**
     * A configured web menu URL takes precedence. The service dialog opens only when that URL is
     * empty and IS_SHOW_SERVICE_DIALOG is set; otherwise only the event is recorded.
     */
    private void onQuestionClick(Activity activity, View v) {
        reportEvent("app_click_contactService");
        if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
            FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
        } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
            new ServiceDialog().showDialog(activity);
        }
    }

    private void onSendClick(Activity activity, View v) {
        sendVerifyCode(activity, false);
    }

    /**
     * Five taps on the logo or log label, each within 3000 ms of the run's first tap, flip
     * LogTool.isDebug. For example, taps at 0, 500, 1000, 1500 and 2000 ms toggle the flag on the
     * fifth tap. A tap at 3500 ms would instead restart the count at 1.
     */
    public void countDebugTap() {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == 0 || (currentTime - lastClickTime) > 3000) {
            lastClickTime = currentTime;
            clickCount = 1;
        } else {
            clickCount++;
        }
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public void setupLoginTypeList(Activity activity) {
        SyLinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        loginTypeAdapter = createLoginTypeAdapter(activity);
        recyclerView.setAdapter(loginTypeAdapter);
    }

    public void setupLargeLoginTypeList(Activity activity) {
        SyLinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        largeRecycler.setLayoutManager(linearLayoutManager);
        largeAdapter = createLargeAdapter(activity);
        largeRecycler.setAdapter(largeAdapter);
    }

    /**
     * Flips between the phone step and the code step and sets every dependent view from the new
     * state. If backView is not yet bound, only the flag changes.
     */
    public void toggleInputMode() {
        phoneInputMode = !phoneInputMode;
        if (backView == null) {
            return;
        }
        if (backView != null) {
            // On the code step the back icon is always shown, because it leads back to the phone
            // step. On the phone step it follows the same rule as show().
            if (!phoneInputMode) {
                backView.setVisibility(View.VISIBLE);
            } else if (!allowBack && preDialog == null) {
                backView.setVisibility(View.GONE);
            } else {
                backView.setVisibility(View.VISIBLE);
            }
        }
        if (inputCodeLayout != null)
            inputCodeLayout.setVisibility(phoneInputMode ? View.GONE : View.VISIBLE);
        if (inputNumLayout != null)
            inputNumLayout.setVisibility(phoneInputMode ? View.VISIBLE : View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(phoneInputMode ? View.VISIBLE : View.GONE);
            // The small type list is hidden on the code step. Back on the phone step it returns
            // only if show() was asked to display it.
            if (phoneInputMode) {
                recyclerView.setVisibility(showRecycler ? View.VISIBLE : View.GONE);
            }
        }
        if (questionView != null)
            questionView.setVisibility(phoneInputMode ? View.GONE : View.VISIBLE);
        if (tagLayout != null)
            tagLayout.setVisibility(phoneInputMode ? View.VISIBLE : View.GONE);

        if (phoneNumView != null) {
            phoneNumView.setVisibility(phoneInputMode ? View.GONE : View.VISIBLE);
            // The label shows the masked number the code was sent to and is left unchanged when
            // the phone field is empty.
            String phone = phoneEdit.getText().toString();
            phone = maskPhone(phone);
            if (!Kits.Empty.check(phone)) {
                phoneNumView.setText("发送至：" + phone);
            }
        }
        if (logoView != null) {
            if (!phoneInputMode) {
                logoView.setVisibility(View.GONE);
            } else {
                if (Kits.Empty.check(Constants.LOGO_RES)) {
                    logoView.setVisibility(View.GONE);
                } else {
                    Activity activity = AwSDK.mActivity;
                    Drawable drawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
                    logoView.setImageDrawable(drawable);
                    logoView.setVisibility(View.VISIBLE);
                }
            }
        }
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Numbers shorter than 11 characters are returned unchanged, and empty input gives "". Longer
     * input keeps characters 0–2 and everything from index 7, so "12345678901" becomes
     * "123****8901".
     */
    public String maskPhone(String phone) {
        if (Kits.Empty.check(phone)) return "";
        if (phone.length() < 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    public final SmallLoginTypeAdapter createLoginTypeAdapter(Activity activity) {
        SmallLoginTypeAdapter adapter = new SmallLoginTypeAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, SmallLoginTypeAdapter.SmallLoginTypeHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag, SmallLoginTypeAdapter.SmallLoginTypeHolder holder) {
                onLoginType(activity, model);
            }
        });
        // The adapter receives the filtered list, which may end with the "LOGIN_MORE" entry added
        // in show().
        adapter.setData(loginTypes);
        return adapter;
    }

    public final LargeLoginTypeAdapter createLargeAdapter(Activity activity) {
        LargeLoginTypeAdapter adapter = new LargeLoginTypeAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<String, LargeLoginTypeAdapter.LargeLoginTypeHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag, LargeLoginTypeAdapter.LargeLoginTypeHolder holder) {
                onLoginType(activity, model);
            }
        });
        adapter.setData(moreLoginTypes);
        return adapter;
    }

    /**
     * Handles a tap on an entry in either list. The agreement box must be ticked, and the one-time
     * first-agree event is recorded before dispatch. Types not listed in the switch do nothing
     * further.
     */
    public final void onLoginType(Activity activity, String type) {
        if (selectView != null
                && !selectView.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        reportAgreementFirstAgree();
        switch (type) {
            case "LOGIN_USER":
                reportEvent("app_login_account");
                new AccountLoginDialog().showAndClose(activity, dialog);
                break;
            case "LOGIN_MORE":
                reportEvent("app_click_moreLoginType");
                toggleMoreTypes();
                break;
            case "LOGIN_WEIXIN":
                reportEvent("app_login_wechat");
                WeChatLoginHelper.login();
                break;
            case "LOGIN_VISITOR":
                // Visitor login is the only type here behind the fast-click guard. A throttled tap
                // has still recorded the first-agree event above.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("快速登录防爆点击");
                    return;
                }
                reportEvent("app_login_fast");
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
                break;
        }
    }

    /**
     * Swaps the small type list and the input area for the large list. The back icon is always
     * shown while the large list is open. On closing, the icon is shown only when allowBack is set
     * or a preDialog exists.
     */
    public final void toggleMoreTypes() {
        moreTypesShown = !moreTypesShown;
        if (recyclerView != null) recyclerView.setVisibility(moreTypesShown ? View.GONE : View.VISIBLE);
        if (largeRecycler != null)
            largeRecycler.setVisibility(moreTypesShown ? View.VISIBLE : View.GONE);
        if (inputLayout != null) inputLayout.setVisibility(moreTypesShown ? View.GONE : View.VISIBLE);
        if (backView != null) {
            backView.setVisibility(moreTypesShown ? View.VISIBLE : View.GONE);
            if (!moreTypesShown) {
                if (allowBack || preDialog != null) backView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records one named event with the device MAC as its only property.
     */
    public final void reportEvent(String eventName) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = eventName;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    /**
     * The stored flag is cleared before the event is saved, so the event is recorded once across
     * showings rather than once per showing.
     */
    public final void reportAgreementFirstAgree() {
        if (MMKVUtils.needAgreeAgreementReport()) {
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    /**
     * Keeps only "LOGIN_USER", "LOGIN_VISITOR" and "LOGIN_WEIXIN", preserving order and
     * duplicates, and always returns a new list. A null input gives an empty list.
     */
    public final List<String> filterLoginTypes(List<String> originList) {
        if (originList == null) return new ArrayList<>();
        Iterator<String> iterator = originList.iterator();
        List<String> newList = new ArrayList<>();
        while (iterator.hasNext()) {
            String method = iterator.next();
            if (method.equals("LOGIN_USER") || method.equals("LOGIN_VISITOR") || method.equals("LOGIN_WEIXIN"))
                newList.add(method);
        }
        return newList;
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    // 发送登录验证码，成功后开始倒计时，需要时切换到验证码输入界面。
    public final void sendVerifyCode(Activity activity, boolean showInputCode) {
        // An invalid phone stops the request before any network call, and neither countdown
        // starts.
        String phone = phoneEdit.getText().toString();
        if (!Kits.checkPhone(phone)) return;

        // Both countdowns start only on a successful reply, so the labels "下一步" and "重新发送" become
        // active together. The step switch happens only for the "next" path.
        SdkApiFacade.sendRegisterVerifyCode(activity, phone, "login", new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                super.onNext(result);
                nextCodeSender.send("", "下一步");
                sendCodeSender.send("", "重新发送");
                if (showInputCode) toggleInputMode();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }
}
