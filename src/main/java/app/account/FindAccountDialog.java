/*
 * Shows the accounts found by a lookup, passed in as a JSON string, in one of two layouts chosen
 * by type. Type 1 parses a device lookup result into a list whose items open AccountCopyDialog.
 * Any other type parses a phone lookup result and shows the bound phone and its linked account in
 * a second-step layout with a go-login button. The calling dialog is hidden while this one is up
 * and shown again by the back button, and the copy buttons read the TextView fields captured in
 * showAccounts.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.FindAccountWithDeviceBean;
import com.beldano.sdk.bean.FindAccountWithPhoneBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.List;

import app.adapter.AccountListAdapter;

public class FindAccountDialog {
    public BaseDialog dialog;
    public AccountListAdapter listAdapter;
    public TextView accountText;
    public TextView associationText;
    public RecyclerView accountList;


    /**
     * Forwards to showAccounts with the same arguments.
     */
    public void show(Activity activity, Dialog accountDialog, String accounts, int type) {
        showAccounts(activity, accountDialog, accounts, type);
    }

    public void showAccounts(final Activity activity, final Dialog accountDialog, String accounts, int type) {
        dismiss();
        // An empty result string shows a toast and returns before any dialog is built, leaving the
        // calling dialog visible.
        if (Kits.Empty.check(accounts)) {
            ToastUtil.toast("未有相关账号");
            return;
        }
        // 横屏设为360, 竖屏设为330
        final int width = Constants.IS_LANDSCAPE ? 360 : 330;
        dialog = new BaseDialog.Builder(activity, "aw_show_find_account_dialog", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> onBackClick(accountDialog, v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_copy"), v -> onCopyAccountClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_copy2"), v -> onCopyAssociationClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_go_login"), v -> onGoLoginClick(activity, v))
                .build();
        dialog.show();
        // The caller's dialog is hidden only after this one is shown; onBackClick shows it again.
        if (accountDialog != null) {
            accountDialog.dismiss();
        }
        TextView goLoginText = dialog.findViewById(ResourceUtil.getId(activity, "tv_go_login"));
        accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        RelativeLayout step1Layout = dialog.findViewById(ResourceUtil.getId(activity, "rl_show_account_step1"));
        accountList = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        TextView phoneText = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone"));
        associationText = dialog.findViewById(ResourceUtil.getId(activity, "tv_association_account"));
        RelativeLayout step2Layout = dialog.findViewById(ResourceUtil.getId(activity, "rl_show_account_step2"));
        // Example: type 1 with a device result of three accounts fills the list with three rows
        // and hides the go-login button.
        if (type == 1) {
            FindAccountWithDeviceBean bean = FastJsonUtils.toObj(accounts, FindAccountWithDeviceBean.class);
            goLoginText.setVisibility(View.GONE);
            setupList(activity, bean.data);
        } else {
            // 查找账号界面手机号关联的账号
            FindAccountWithPhoneBean bean = FastJsonUtils.toObj(accounts, FindAccountWithPhoneBean.class);
            // Passing null leaves the list without a newly built adapter; the phone result holds a
            // single linked account, shown in step 2 rather than in the list.
            setupList(activity, null);
            step1Layout.setVisibility(View.GONE);
            goLoginText.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.VISIBLE);
            phoneText.setText(bean.data.bind_phone);
            associationText.setText(bean.data.account);
        }
    }

    /**
     * The parameter shadows the dialog field: it is the caller's dialog, shown again before this
     * one is dismissed.
     */
    private void onBackClick(Dialog dialog, View v) {
        if (dialog != null) {
            dialog.show();
        }
        dismiss();
    }

    /**
     * Copies whatever tv_account currently displays; showAccounts itself never sets that text.
     */
    private void onCopyAccountClick(Activity activity, View v) {
        Kits.App.copyClipboard(activity, accountText.getText().toString());
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }

    private void onCopyAssociationClick(Activity activity, View v) {
        Kits.App.copyClipboard(activity, associationText.getText().toString());
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }

    private void onGoLoginClick(Activity activity, View v) {
        // Passes this dialog to AccountCopyDialog together with the linked account shown in step
        // 2.
        new AccountCopyDialog().show(activity, dialog, associationText.getText().toString());
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    // 列表部分
    public void setupList(Activity activity, List<FindAccountWithDeviceBean.DataBean> list) {
        SyLinearLayoutManager manager = new SyLinearLayoutManager(activity);
        accountList.setLayoutManager(manager);
        // An empty or null list skips adapter creation, so the RecyclerView gets whatever
        // listAdapter already holds, which is null on a fresh instance.
        if (!Kits.Empty.check(list)) {
            // 列表数据
            listAdapter = createAdapter(activity, list);
        }
        accountList.setAdapter(listAdapter);
    }

    public final AccountListAdapter createAdapter(Activity activity, List<FindAccountWithDeviceBean.DataBean> list) {
        final AccountListAdapter adapter = new AccountListAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<FindAccountWithDeviceBean.DataBean, AccountListAdapter.AccountItemHolder>() {
            @Override
            public void onItemClick(int position, final FindAccountWithDeviceBean.DataBean dataBean, int type, final AccountListAdapter.AccountItemHolder holder) {
                super.onItemClick(position, dataBean, type, holder);
                // A tap hands the tapped row's account and this dialog to AccountCopyDialog.
                new AccountCopyDialog().show(activity, dialog, dataBean.account);
            }
        });
        adapter.setData(list);
        return adapter;
    }
}
