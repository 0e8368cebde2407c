/*
 * Logs that the SDK configuration is empty and opens the dialog that fetches the configuration
 * again.
 */
package app.account;

import com.beldano.sdk.util.LogTool;

/**
 * SDK 初始化失败的处理。
 */
public class InitFailHandler {

    /**
     * 本地没有 SDK 配置：弹出重新获取配置的弹窗，直到获取成功
     */
    public static void onConfigEmpty() {
        LogTool.e("SDK 配置为空，重新获取");
        RegainConfigDialog.showRegainConfig();
    }
}
