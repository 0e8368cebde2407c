package app.adapter;

import android.content.Context;

/**
 * Recharge level grid of the portrait recharge dialog.
 */
public class PortraitLevelAdapter extends RechargeLevelAdapter {

    public PortraitLevelAdapter(Context context) {
        super(context);
    }

    @Override
    public String itemLayout() {
        return "aw_item_recharge_level";
    }
}
