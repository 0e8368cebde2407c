/*
 * Lets the user change the shown alias of the logged-in account. show() builds the dialog with the
 * current alias and an input field, and the alter button sends the typed alias to the server
 * through SdkApiFacade. On a successful response the cached user info is updated, a toast is
 * shown, the float ball's web view reloads and the dialog closes.
 */
package app.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.net.SdkApiFacade;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 修改昵称
 */
public class SetAccountAliasDialog {
    public BaseDialog dialog;

    public EditText aliasInput;

    public void show() {
        final Activity activity = AwSDK.mActivity;
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_set_account_alias", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_alter"), v -> onAliasClick(activity, v))
                .build();
        dialog.show();
        TextView tvAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            // With no cached user, the account label keeps its layout text.
            tvAccount.setText(ResourceUtil.getString("aw_current_account") + "：" + dataBean.show_account);
        }
        aliasInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onAliasClick(Activity activity, View v) {
        saveAccountAlias(activity);
    }

    public final void saveAccountAlias(Activity activity) {
        String alias = aliasInput.getText().toString();
        // Only an alias that passes Kits.checkAccountAlias is sent; otherwise nothing more happens
        // here and the dialog stays open.
        if (Kits.checkAccountAlias(alias)) {
            SdkApiFacade.setAccountAlias(activity, alias, new BaseHttpListener<BaseHttpResult>() {

                @Override
                public void onNext(BaseHttpResult baseHttpResult) {
                    super.onNext(baseHttpResult);
                    LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
                    if (dataBean != null) {
                        // The cache is updated locally, so later reads of show_account see the new
                        // alias.
                        dataBean.show_account = alias;
                        MMKVUtils.saveUserInfo(dataBean);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
                    FloatBallHelper.get().webViewReLoad();
                    // Dismissal comes last, after the cache, toast and reload steps, and only on
                    // this success path.
                    dismiss();
                }
            });
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
