/*
 * Shows a blocking dialog whose single button retries fetching the SDK configuration, and closes
 * it once a result arrives. showRegainConfig posts construction to the main looper, so callers on
 * other threads can use it.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.reward.SdkConfigApi;

/**
 * 重新获取SDK配置弹窗
 */
public class RegainConfigDialog {
    public BaseDialog dialog;

    public static void showRegainConfig() {
        // Each call builds a new instance, so two calls give two dialogs.
        MainLooper.getInstance().post(() -> new RegainConfigDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        final Activity activity = AwSDK.mActivity;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_regain_sdk_config", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClicked)
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClicked(View v) {
        requestConfig();
    }

    public final void requestConfig() {
        // Only onNext closes the dialog here; with the back key blocked, a failure leaves it up
        // for another tap.
        SdkConfigApi.requestSdkConfig(true, new BaseHttpListener<SdkConfigBean>() {
            @Override
            public void onNext(SdkConfigBean result) {
                dismissDialog();
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
