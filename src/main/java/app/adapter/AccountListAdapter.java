/*
 * Fills one row per account found for the device: the account text and, when present, its last
 * login time. Taps are wired by bindClick from the base RecyclerAdapter.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.bean.FindAccountWithDeviceBean;
import com.beldano.sdk.ui.view.recycler.RecyclerAdapter;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Accounts found for this device; a tap on an account reports it with tag 0.
 */
public class AccountListAdapter extends RecyclerAdapter<FindAccountWithDeviceBean.DataBean, AccountListAdapter.AccountItemHolder> {

    public AccountListAdapter(Context context) {
        super(context);
    }

    @Override
    public AccountItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // bindClick attaches the base adapter's click reporting to the new holder.
        return bindClick(new AccountItemHolder(inflate(parent, "aw_item_account")));
    }

    @Override
    public void onBindViewHolder(AccountItemHolder holder, int position) {
        FindAccountWithDeviceBean.DataBean bean = getItem(position);
        // The display form (e.g. a masked account) is preferred when the server sends one.
        holder.tvAccount.setText(Kits.Empty.check(bean.show_account) ? bean.account : bean.show_account);
        // Holders are reused, so the time row is set both ways; hiding it without showing it again
        // would leave a recycled row blank.
        if (Kits.Empty.check(bean.last_login_time)) {
            holder.tvLoginTime.setVisibility(View.GONE);
        } else {
            holder.tvLoginTime.setText("最后登录：" + bean.last_login_time);
            holder.tvLoginTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view searches.
     */
    public static class AccountItemHolder extends RecyclerView.ViewHolder {
        public TextView tvAccount;
        public TextView tvLoginTime;

        public AccountItemHolder(View itemView) {
            super(itemView);
            tvAccount = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_item_account"));
            tvLoginTime = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_item_login_time"));
        }
    }
}
