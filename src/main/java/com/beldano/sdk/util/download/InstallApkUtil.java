/*
 * Checks a downloaded APK and hands it to the system installer. checkPermission is the entry
 * point. On Android 8.0 and later, without the install-unknown-apps grant, it opens that settings
 * page and installs nothing in that branch. Otherwise it calls installApk, which builds an
 * ACTION_VIEW intent with a FileProvider or file URI depending on the system version.
 */
package com.beldano.sdk.util.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;

import java.io.File;

/**
 * 安装下载好的 apk
 */
public class InstallApkUtil {

    /**
     * 文件存在且能被解析为安装包
     */
    public static boolean apkIsIntact(Context context, String path) {
        // A null context, an empty path, and a missing or zero-length file all count as not intact
        // before parsing is tried.
        if (context == null || Kits.Empty.check(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        try {
            // getPackageArchiveInfo returns null when the file cannot be read as a package, for
            // example a truncated download.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            return info != null;
        } catch (RuntimeException e) {
            LogTool.e("apk 解析失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * Android 8.0 起需要“安装未知应用”授权：未授权时打开授权页，已授权时直接安装
     */
    public static void checkPermission(Activity activity, String path) {
        if (activity == null || Kits.Empty.check(path)) {
            return;
        }
        // canRequestPackageInstalls exists only from API 26, so the version check must be
        // evaluated first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogTool.e("打开安装未知应用授权页失败：" + e.getMessage());
                // When no settings page can handle the intent, installing is still attempted and
                // the system installer decides.
                installApk(activity, path);
            }
            return;
        }
        installApk(activity, path);
    }

    /**
     * 交给系统安装器（content:// 由 FileProvider "包名.fileprovider" 提供）
     */
    private static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the install screen start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7.0, file URIs in intents are rejected, so a content URI with a read grant
        // is used. This needs a provider registered under the package name plus ".fileprovider"
        // that covers the file's directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogTool.e("安装 apk 失败：" + e.getMessage());
        }
    }
}
