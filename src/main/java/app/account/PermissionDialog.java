/*
 * Explains one permission, storage or phone state, and requests it through XXPermissions when the
 * user confirms. A single static dialog is shared, so each call closes the previous one first. Any
 * type other than TYPE_STORAGE is treated as the phone permission.
 */
package app.account;

import android.app.Activity;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;

/**
 * 隐私弹窗中单项权限的说明，确认后申请该权限。
 */
public class PermissionDialog {
    /**
     * 1：存储权限
     */
    public static final int TYPE_STORAGE = 1;
    /**
     * 2：电话（设备信息）权限
     */
    public static final int TYPE_PHONE = 2;

    public static BaseDialog dialog;

    public static void requestPermission(int type) {
        final Activity activity = AwSDK.mActivity;
        // Any type other than 1 maps to READ_PHONE_STATE, whether it is 2 or some other value.
        final String permission = type == TYPE_STORAGE ? "android.permission.WRITE_EXTERNAL_STORAGE" : "android.permission.READ_PHONE_STATE";
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_permission", PermissionDialog.class.getName())
                .widthDp(300)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> dialog.dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> {
                    // The explanation closes before the permission request starts.
                    dialog.dismiss();
                    XXPermissions.with(activity).permission(permission).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // A grant is only logged; nothing else reacts to it.
                            LogTool.d("已获得权限：" + granted);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // A denial, including a quick denial, only shows a toast.
                            ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                        }
                    });
                })
                .build();
        dialog.show();
        // The title and message are set after show. The else branch covers the same non-storage
        // types as the permission choice above.
        TextView titleText = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        TextView msgText = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        if (type == TYPE_STORAGE) {
            titleText.setText(ResourceUtil.getString("aw_permission_dialog_storage_title"));
            msgText.setText(ResourceUtil.getString("aw_permission_dialog_storage_msg"));
        } else {
            titleText.setText(ResourceUtil.getString("aw_permission_dialog_phone_title"));
            msgText.setText(ResourceUtil.getString("aw_permission_dialog_phone_msg"));
        }
    }
}
