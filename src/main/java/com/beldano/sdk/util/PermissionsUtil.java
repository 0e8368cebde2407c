/*
 * Runs the first runtime permission request after privacy consent. With a null activity it reports
 * consent at once. Otherwise it requests phone-state and storage permissions through
 * XXPermissions. The callbacks that reach onFinish read IMEIs into Constants and then report
 * privacy acceptance through AwSDKNotifier.
 */
package com.beldano.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;

/**
 * 同意隐私协议后的首次权限申请：申请完成（无论结果）后读取设备号并通知隐私已同意
 */
public class PermissionsUtil {

    public static final String[] INIT_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void initPermission(final Activity activity) {
        if (activity == null) {
            AwSDKNotifier.notifyAwPrivacy(true);
            return;
        }
        XXPermissions.with(activity).permission(INIT_PERMISSIONS).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // From this callback, onFinish runs only when every requested permission was
                // granted.
                if (isAll) {
                    onFinish(activity);
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                LogTool.w("未获得权限：" + denied);
                // A denial still finishes the flow, so the privacy notification does not depend on
                // the permissions being granted.
                onFinish(activity);
            }
        });
    }

    private static void onFinish(Activity activity) {
        // The IMEIs are read before notifyAwPrivacy, so the values are already set when the game
        // is told.
        readImei(activity);
        AwSDKNotifier.notifyAwPrivacy(true);
    }

    /**
     * 有电话权限时读取 IMEI（系统不允许时保持为空）并通知游戏
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static void readImei(Context context) {
        if (!XXPermissions.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei needs API 26. On older devices the Constants fields keep their previous
            // values, but notifyIMEI still fires.
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imei = tm.getImei(0);
                // Single-SIM devices store "" for the second slot.
                String imei2 = tm.getPhoneCount() > 1 ? tm.getImei(1) : "";
                Constants.IMEI = imei == null ? "" : imei;
                Constants.IMEI2 = imei2 == null ? "" : imei2;
            }
        } catch (SecurityException | UnsupportedOperationException e) {
            LogTool.e("读取 IMEI 失败：" + e.getMessage());
        }
        AwSDKNotifier.notifyIMEI();
    }
}
