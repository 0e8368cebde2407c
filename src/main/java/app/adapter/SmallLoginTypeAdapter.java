/*
 * Login type list that inflates the small item layout; labels, icons and binding come from
 * LoginTypeListAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small login type row under the phone input of LoginDialog.
 */
public class SmallLoginTypeAdapter extends LoginTypeListAdapter<SmallLoginTypeAdapter.SmallLoginTypeHolder> {

    public SmallLoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public SmallLoginTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return bindClick(new SmallLoginTypeHolder(inflate(parent, "aw_item_login_type_small")));
    }

    /**
     * Adds nothing to TypeHolder; it only gives this adapter its own holder type.
     */
    public static class SmallLoginTypeHolder extends LoginTypeListAdapter.TypeHolder {
        public SmallLoginTypeHolder(View itemView) {
            super(itemView);
        }
    }
}
