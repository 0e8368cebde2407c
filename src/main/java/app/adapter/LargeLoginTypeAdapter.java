/*
 * Login type list that inflates the large item layout; labels, icons and binding come from
 * LoginTypeListAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Large login type row of the login pages (LoginDialog's more types, LoginPageLauncher, OtherLoginDialog).
 */
public class LargeLoginTypeAdapter extends LoginTypeListAdapter<LargeLoginTypeAdapter.LargeLoginTypeHolder> {

    public LargeLoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public LargeLoginTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return bindClick(new LargeLoginTypeHolder(inflate(parent, "aw_item_login_type_large")));
    }

    /**
     * Adds nothing to TypeHolder; it only gives this adapter its own holder type.
     */
    public static class LargeLoginTypeHolder extends LoginTypeListAdapter.TypeHolder {
        public LargeLoginTypeHolder(View itemView) {
            super(itemView);
        }
    }
}
