/*
 * Shows a game exit dialog for a caller-supplied activity and reports the choice through an
 * optional ExitListener. Cancel only closes the dialog and calls onCancel, while confirm calls
 * onSuccess and then kills the app process and task. A logo drawable is shown when one is
 * configured.
 */
package app.account;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

public class ExitGameDialog {
    public BaseDialog dialog;

    public void show(Activity activity, ExitListener listener) {
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_exit_game", getClass().getName())
                .widthDp(300)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(listener, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(listener, v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        ImageView logoView = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty Constants.LOGO_RES hides the logo; otherwise the name is resolved to a drawable
        // id in the activity's resources.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClick(ExitListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClick(ExitListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onSuccess();
        }
        // onSuccess runs before the process is killed, so the listener gets a chance to react
        // before the app ends.
        Kits.killProcessAndTask();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
