/*
 * Shows a blocking hint whose only action ends the process. show may be called from any thread: it
 * records the message and the pending flag, then posts showDialog to the main looper. showDialog
 * returns early while the update dialog is up, which leaves isShowing true so a later show("") can
 * display it. Otherwise it replaces any earlier dialog.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 防沉迷退出提示：可玩时长用完后弹出，只能退出游戏。
 */
public class ExitHintDialog {

    /**
     * 提示待显示或显示中。更新弹窗显示时先不弹，更新弹窗关闭后以 show("") 再弹出。
     */
    public static volatile boolean isShowing;
    /**
     * 最近一次的提示内容，show("") 时沿用
     */
    public static String lastMsg = "";
    public static BaseDialog dialog;

    public static void show(String msg) {
        // An empty msg keeps the previous lastMsg, so show("") shows the last text again.
        if (!Kits.Empty.check(msg)) {
            lastMsg = msg;
        }
        isShowing = true;
        // 可在计时线程调用，弹窗在主线程建立
        MainLooper.getInstance().post(ExitHintDialog::showDialog);
    }

    public static void showDialog() {
        if (UpdateDialog.updateDialogShowing) {
            return;
        }
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // Only one exit hint is kept in the static field, so an earlier one is closed before the
        // new one is built.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_exit_hint", ExitHintDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_exit"), v -> exitGame())
                .build();
        dialog.setCancelable(false);
        dialog.show();
        // 返回键被消费，只能点退出
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        TextView msgText = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // An empty lastMsg leaves the layout's default text in place.
        if (!Kits.Empty.check(lastMsg)) {
            msgText.setText(lastMsg);
        }
    }

    /**
     * The dialog is dismissed before the process and task are killed.
     */
    public static void exitGame() {
        if (dialog != null) {
            dialog.dismiss();
        }
        Kits.killProcessAndTask();
    }
}
