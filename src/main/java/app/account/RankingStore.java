/*
 * Shows the ranking images one at a time, starting at the given index; closing one shows the next.
 * Entries that are null or have no picture are skipped. When the list is empty or used up, or the
 * activity is gone, the chain ends with the bind-phone prompt.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 排行榜弹窗：进入游戏后在公告之后依次显示服务端下发的排行图，看完后提示绑定手机。
 */
public class RankingStore {

    /**
     * 本次运行已请求过排行榜（只请求一次）
     */
    public static volatile boolean fetching;
    public static List<RankingBean.DataBean> rankingData;
    public static BaseDialog dialog;

    public static void show(int index) {
        final Activity activity = AwSDK.mActivity;
        // For example, with 3 items, show(3) ends the chain and goes to the bind-phone prompt.
        if (Kits.Empty.check(rankingData) || index >= rankingData.size() || ContextUtil.isDestroy(activity)) {
            // 排行看完，继续绑定手机提示
            BindPhoneDialog.promptBindPhoneIfNeeded();
            return;
        }
        final RankingBean.DataBean item = rankingData.get(index);
        if (item == null || Kits.Empty.check(item.pic)) {
            // Each blank entry costs one recursive call, so a run of blank entries recurses once
            // per entry.
            show(index + 1);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        int width = Constants.IS_LANDSCAPE ? 400 : 280;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_rank", RankingStore.class.getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_rank"), v -> {
                    // A tap opens jump_link and records an event only when a link exists;
                    // otherwise the tap does nothing.
                    if (!Kits.Empty.check(item.jump_link)) {
                        MMKVUtils.saveEventData("app_click_ranking");
                        FloatBallHelper.get().showWebDialog(item.jump_link);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> {
                    dialog.dismiss();
                    show(index + 1);
                })
                .build();
        dialog.show();
        // The back key is consumed, so the close button is the only way to move on to the next
        // image.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        ImageView rankImage = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
        // The image is loaded through Glide using the activity as its context.
        Glide.with(activity).load(item.pic).into(rankImage);
    }
}
