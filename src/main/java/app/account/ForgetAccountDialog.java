/*
 * Shows the recover-account dialog and sends each of its four buttons to its own path. Back
 * reopens the caller's dialog. The phone option opens PhoneFindAccountDialog. The logged-in-device
 * option asks the server and opens FindAccountDialog with the JSON result. The service option
 * opens a web page or ServiceDialog. The single dialog field is shared by every handler and is
 * passed on as the previous dialog, so the next screen can return here.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.FindAccountWithDeviceBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.net.SdkApiFacade;

/**
 * 找回账号弹窗
 */
public class ForgetAccountDialog {
    /**
     * Holds the dialog currently shown by this instance. It is replaced on every show and passed
     * as the return target to the dialogs opened from it.
     */
    public BaseDialog dialog;

    /**
     * 显示找回账号弹窗
     */
    public void showBindPhoneDialog(Activity activity, Dialog preDialog) {
        // Both entry points show the same dialog with the same arguments.
        showForgetAccountDialog(activity, preDialog);

    }

    /**
     * 找回账号弹窗
     */
    public void showForgetAccountDialog(Activity activity, Dialog preDialog) {
        // Closes any dialog this instance showed before, so calling show twice leaves only one on
        // screen.
        dismissDialog();
        int width = Constants.IS_LANDSCAPE ? 360 : 330;
        dialog = new BaseDialog.Builder(activity, "aw_forget_account_dialog", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), view -> {
                    //点击返回弹窗，返回上一个弹窗
                    if (preDialog != null) {
                        // The caller's dialog is shown before this one closes. With a null
                        // preDialog, back only closes this dialog.
                        preDialog.show();
                    }
                    dismissDialog();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_bind_phone"), view -> {
                    //点击绑定手机弹窗
                    reportEvent("app_click_isBindPhone");
                    // By the time a click runs, build() has already assigned the dialog field, so
                    // the phone screen receives this dialog as the one to return to.
                    new PhoneFindAccountDialog().showFindAccount(activity, dialog);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_have_login"), view -> {
                    //点击设备已登录弹窗
                    reportEvent("app_click_isDeviceLoggedIn");
                    findAccountWithDevice();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service"), view -> {
                    // A non-empty service URL takes priority. ServiceDialog opens only when no URL
                    // is set and IS_SHOW_SERVICE_DIALOG is true; otherwise the click records the
                    // event and does nothing else.
                    reportEvent("app_click_contactService");
                    //点击联系客服弹窗
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
                        new ServiceDialog().showDialog(activity);
                    }
                })
                .build();
        // The caller's dialog is hidden only after this one has been built, and this one is shown
        // last.
        if (preDialog != null) {
            preDialog.dismiss();
        }
        dialog.show();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void findAccountWithDevice() {
        // Uses the SDK-wide activity rather than the activity given to show. The result bean is
        // serialised to JSON and handed on together with this dialog as the previous one.
        SdkApiFacade.findAccountWithDevice(AwSDK.mActivity, new BaseHttpListener<FindAccountWithDeviceBean>() {
            @Override
            public void onNext(FindAccountWithDeviceBean bean) {
                super.onNext(bean);
                String dataJson = FastJsonUtils.toJson(bean);
                new FindAccountDialog().show(AwSDK.mActivity, dialog, dataJson, 1);
            }
        });
    }

    /**
     * Queues the named event with the device MAC through MMKVUtils. Unlike PrivacyDialog, it does
     * not consult isNeedReport and does not send the queued events itself.
     */
    public final void reportEvent(String event) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = event;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }
}
