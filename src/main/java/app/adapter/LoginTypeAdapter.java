/*
 * Login type list that inflates the normal item layout; labels, icons and binding come from
 * LoginTypeListAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Login type row added below the button of the one-key login page.
 */
public class LoginTypeAdapter extends LoginTypeListAdapter<LoginTypeAdapter.LoginTypeItem> {

    public LoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public LoginTypeItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return bindClick(new LoginTypeItem(inflate(parent, "aw_item_login_type")));
    }

    /**
     * Adds nothing to TypeHolder; it only gives this adapter its own holder type.
     */
    public static class LoginTypeItem extends LoginTypeListAdapter.TypeHolder {
        public LoginTypeItem(View itemView) {
            super(itemView);
        }
    }
}
