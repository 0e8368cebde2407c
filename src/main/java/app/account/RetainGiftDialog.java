/*
 * Shows a gift code as text and as an image, both taken from Constants; showRetainGift posts
 * creation onto the main looper. The receive button only closes the dialog. The switch-account
 * button logs an event, closes the dialog and hands off to BusyGuard.switchAccount. No key
 * listener is set, so the back key is handled by the dialog's default behaviour.
 */
package app.account;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.reward.BusyGuard;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 留存-礼包码弹窗
 */
public class RetainGiftDialog {
    public final Activity activity;
    public BaseDialog dialog;

    public RetainGiftDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void showRetainGift() {
        MainLooper.getInstance().post(() -> new RetainGiftDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        // The orientation picks the layout; the width is 320 dp either way.
        String layoutName = Constants.IS_LANDSCAPE ? "aw_dialog_retain_gift_landscape" : "aw_dialog_retain_gift";
        dialog = new BaseDialog.Builder(activity, layoutName, getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_receive_gift"), this::onReceiveGiftClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClicked)
                .build();
        dialog.show();
        TextView giftCodeTxt = dialog.findViewById(ResourceUtil.getId(activity, "tv_gift_code"));
        giftCodeTxt.setText(Constants.GIFT_CODE);
        ImageView giftCodePic = dialog.findViewById(ResourceUtil.getId(activity, "iv_gift_code"));
        if (Constants.IS_LANDSCAPE) {
            // In landscape the image is capped at 180 dp high, and adjustViewBounds keeps its
            // aspect ratio within that cap.
            giftCodePic.setAdjustViewBounds(true);
            giftCodePic.setMaxHeight(DensityUtil.dp2px(180));
        }
        // Glide loads the image asynchronously, tied to the activity's lifecycle.
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(giftCodePic);
    }

    private void onReceiveGiftClicked(View v) {
        dismissDialog();
    }

    private void onSwitchAccountClicked(View v) {
        MMKVUtils.saveEventData("app_realname_switch");
        dismissDialog();
        BusyGuard.switchAccount(3);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
