/*
 * Fetches the SDK configuration with a signed request, copies it into Constants and several UI
 * switches, and then continues startup. The request parameters are sorted and joined, and an MD5
 * of that string plus the app key is added as "sign". On success, applyConfig runs before
 * onConfigLoaded, and the caller's listener hears of it only after both. On a first attempt, an
 * empty body goes to InitFailHandler and a failed request opens the regain dialog. A retry from
 * that dialog leaves the dialog for the user to press again.
 */
package app.reward;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.HashMap;

import app.account.BindPhoneDialog;
import app.account.InitFailHandler;
import app.account.PrivacyDialog;
import app.account.RegainConfigDialog;
import app.account.UpdateDialog;
import app.http.ApiError;
import app.http.RxSchedulers;
import app.net.ApiService;
import app.net.SdkApiFacade;

/**
 * 获取 SDK 配置（登录方式、协议地址、广告位、数据中心等），写入 Constants 后继续启动流程：
 * 首次启动弹隐私协议，已同意过则直接通知游戏。服务器无应答时弹重新获取弹窗，配置为空时交给 InitFailHandler。
 */
public class SdkConfigApi {

    /**
     * 最近一次获取到的配置，未获取到时为 null
     */
    public static volatile SdkConfigBean.DataBean config;

    /**
     * @param retry    由重新获取弹窗发起：显示加载框，失败时弹窗留着等再点
     * @param listener 请求结果（配置已写入 Constants 之后）
     */
    public static void requestSdkConfig(final boolean retry, final BaseHttpListener<SdkConfigBean> listener) {
        // The sign covers only the parameters put into the map before it is computed, so any new
        // parameter must be added above that step to be signed.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        // The time is in milliseconds, so the signed string differs on each request.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("sdk_version", "3.3.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("os", "android");
        // Sorting by key gives a fixed order for the joined string; "sign" itself is added
        // afterwards and is not part of what is signed.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        // Only a retry shows the loading dialog, so the first attempt runs without one.
        if (retry) {
            ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        }
        ApiService.main().getSdkConfig(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<SdkConfigBean>() {
            @Override
            public void onNext(SdkConfigBean result) {
                super.onNext(result);
                // A null body and a body without data both count as empty; the listener then gets
                // onFail with code -2, never onNext.
                if (result == null || result.data == null) {
                    LogTool.e("SDK 配置为空");
                    if (!retry) {
                        InitFailHandler.onConfigEmpty();
                    }
                    if (listener != null) {
                        listener.onFail(new ApiError(-2, ResourceUtil.getString("aw_game_config_empty_hint")));
                    }
                    return;
                }
                // applyConfig fills config and Constants before onConfigLoaded starts the facade
                // and may show the privacy dialog with this data.
                applyConfig(result.data);
                onConfigLoaded(result.data);
                if (listener != null) {
                    listener.onNext(result);
                }
            }

            @Override
            public void onFail(ApiError error) {
                LogTool.e("获取 SDK 配置失败：" + error.getMessage());
                // Only a first attempt closes the loading dialog and shows the regain dialog; on a
                // retry the caller learns of the failure only through the listener.
                if (!retry) {
                    ProgressDialogUtil.getInstance().close();
                    RegainConfigDialog.showRegainConfig();
                }
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * 配置写入 Constants 及各处的开关
     */
    public static void applyConfig(SdkConfigBean.DataBean data) {
        // Numeric flags below become booleans by comparing with 1, so any other value, e.g. 0 or
        // 2, reads as off.
        config = data;
        Constants.AGREEMENT_URL = data.agreement_url;
        Constants.PRIVACY_URL = data.privacy_url;
        Constants.CHILDREN_URL = data.children_url;
        Constants.THREE_SHARE_URL = data.three_share_url;
        Constants.KEFU_MENU_URL = data.kefu_menu_url;
        Constants.KEFU_BEAN = data.kefu;
        Constants.IS_SHOW_SERVICE_DIALOG = data.is_show_service_dialog == 1;
        Constants.IS_AGREE_POLICY = data.is_agree_policy == 1;
        Constants.IS_SHOW_PRIVACY_EXPLAIN = data.is_show_privacy_explain == 1;
        Constants.LOGIN_TYPE_LIST = data.login_type;
        Constants.MORE_LOGIN_TYPE_LIST = data.more_login_type;
        Constants.PHONE_ONE_KEY_SECRET = data.phone_one_key_secret;
        Constants.ALI_PAY_CHANNEL_NO = data.ali_pay_channel_no;
        Constants.WX_PAY_CHANNEL_NO = data.wx_pay_channel_no;
        Constants.PC_PAY_CHANNEL_NO = data.pc_pay_channel_no;
        // A null strategy is stored as an empty string, so readers get a non-null value.
        Constants.NAME_AUTH_STRATEGY = data.name_auth_strategy == null ? "" : data.name_auth_strategy;
        Constants.EXP_LIMIT = data.exp_limit;
        Constants.EXPIRE_GUIDE = data.expire_guide;
        Constants.WORKDAY_LIMIT = data.workday_limit;
        Constants.HOLIDAY_LIMIT = data.holiday_limit;
        Constants.IS_HOLIDAY = data.is_holiday == 1;
        Constants.GIFT_CODE = data.gift_code;
        Constants.GIFT_IMG_URL = data.gift_img_url;
        Constants.CONFIG_AD_IDS = data.ad_ids;
        // The report URLs are replaced only when a dc block is present; otherwise the previous
        // URLs stay.
        if (data.dc != null) {
            ApiService.reportV2Url = data.dc.report_v2_url;
            ApiService.reportV3Url = data.dc.report_v3_url;
        }
        BindPhoneDialog.needBindPhone = data.is_bind_phone == 1;
        BindPhoneDialog.remindAfterDays = data.bind_phone_days;
        UpdateDialog.openBrowserMode = data.is_download_by_browser == 1;
        // Service is enabled when the service-dialog flag is on or a service menu URL is present,
        // e.g. flag 0 with a non-empty URL still gives true.
        UpdateDialog.serviceEnabled = Constants.IS_SHOW_SERVICE_DIALOG || !Kits.Empty.check(data.kefu_menu_url);
        RollMsgView.enabled = data.is_show_roll_msg == 1;
        FloatBallHelper.floatMenu = data.float_menu;
    }

    /**
     * 配置到手后：启动 SDK 的定时任务，然后是隐私步骤。本地保存的配置只在用户同意隐私协议后才有，
     * 所以没有保存过的就是首次启动，要先弹隐私协议。
     */
    public static void onConfigLoaded(SdkConfigBean.DataBean data) {
        SdkApiFacade.init();
        // A saved config stands for earlier consent, so it is overwritten with the new one and the
        // game is told consent is true. With none saved, the agreement dialog is posted with the
        // data and nothing is saved here.
        if (MMKVUtils.getSdkConfig() == null) {
            PrivacyDialog.postShowAgreement(AwSDK.mActivity, data);
        } else {
            MMKVUtils.saveSdkConfig(data);
            AwSDKNotifier.notifyAwPrivacy(true);
        }
    }
}
