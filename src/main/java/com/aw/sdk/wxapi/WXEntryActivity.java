/*
 * Receives WeChat's callbacks in a short-lived activity. It builds an IWXAPI and passes each
 * intent to handleIntent, then routes responses by type: auth codes go to login or binding by
 * state, pay results go to PayCallbackHolder, and share errors give a toast. The activity finishes
 * after each response.
 */
package com.aw.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.net.SdkApiFacade;
import app.reward.LoginApi;
import app.wechat.WeChatLoginHelper;
import app.wxpay.PayCallbackHolder;

/**
 * 微信回调入口（包名.wxapi.WXEntryActivity）：登录授权码去登录，绑定授权码去绑定，支付结果交给 PayCallbackHolder。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configured id comes first; when it is empty, the id from the last pay is used, which
        // is null if no pay has started.
        String appId = !Kits.Empty.check(Constants.WX_APP_ID) ? Constants.WX_APP_ID : PayCallbackHolder.appId;
        api = WXAPIFactory.createWXAPI(this, appId, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        boolean handled = false;
        try {
            // A parse exception is logged and counted as not handled, so the activity finishes.
            handled = api.handleIntent(intent, this);
        } catch (Exception e) {
            LogTool.e("微信回调解析失败：" + e.getMessage());
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogTool.d("微信返回 type:" + resp.getType() + " errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResp((SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayCallbackHolder.onResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode != BaseResp.ErrCode.ERR_OK
                && resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.toast(ResourceUtil.getString("aw_wechat_share_fail"));
        }
        finish();
    }

    private void onAuthResp(SendAuth.Resp resp) {
        // An OK response with an empty code falls through to the failure toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !Kits.Empty.check(resp.code)) {
            // Only the state "authorize" binds; any other state, including null, logs in.
            if (WeChatLoginHelper.STATE_AUTHORIZE.equals(resp.state)) {
                SdkApiFacade.bindWeChat(resp.code);
            } else {
                LoginApi.loginWithWeChat(resp.code);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.toast(ResourceUtil.getString("aw_wechat_auth_cancel"));
        } else {
            ToastUtil.toast(ResourceUtil.getString("aw_wechat_auth_fail"));
        }
    }
}
