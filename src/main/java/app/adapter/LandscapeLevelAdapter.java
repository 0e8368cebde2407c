package app.adapter;

import android.content.Context;

/**
 * Recharge level grid of the landscape recharge dialog.
 */
public class LandscapeLevelAdapter extends RechargeLevelAdapter {

    public LandscapeLevelAdapter(Context context) {
        super(context);
    }

    @Override
    public String itemLayout() {
        return "aw_item_recharge_level_landscape";
    }
}
