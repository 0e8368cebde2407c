package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small login type row under the phone input of LoginDialog.
 */
public class LoginTypeAdapter2 extends LoginTypeListAdapter<LoginTypeAdapter2.LoginTypeHolder> {

    public LoginTypeAdapter2(Context context) {
        super(context);
    }

    @Override
    public LoginTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return bindClick(new LoginTypeHolder(inflate(parent, "aw_item_login_type_small")));
    }

    public static class LoginTypeHolder extends LoginTypeListAdapter.TypeHolder {
        public LoginTypeHolder(View itemView) {
            super(itemView);
        }
    }
}
