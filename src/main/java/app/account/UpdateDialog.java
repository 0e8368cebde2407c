/*
 * Checks for a new app version and shows the update dialog. From there it either opens the
 * download URL in a browser or downloads the apk itself, with progress, stall detection and
 * install. In download mode the path runs: click, storage permission, startDownload, which creates
 * a DownloadManager and a one-second timer. The DownloadManager callbacks store the latest
 * ProgressBean, and the timer turns it into percent, size and speed text on the main thread. Five
 * idle ticks make restartDownload fetch again. Dismissing the dialog cancels the download and
 * timer and restores the waiting dialog or game step.
 */
package app.account;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.SdkApiFacade;

/**
 * 更新弹窗管理类，显示更新弹窗，下载apk
 */
public class UpdateDialog {

    /**
     * These labels are read from resources once, when the class loads. setButtonText compares its
     * text against promptlyUpdateText by value.
     */
    public final static String promptlyUpdateText = ResourceUtil.getString("aw_promptly_update"); //"立即更新";
    public final static String continueUpdateText = ResourceUtil.getString("aw_continue_update"); //继续更新";
    public final static String goInstallText = ResourceUtil.getString("aw_go_install"); //"去安装";

    /**
     * When true, the dialog shows the customer-service row.
     */
    public static boolean serviceEnabled;
    /**
     * True by default. In that mode no file name or apk file is derived, so checkDownloadedApk
     * returns at once, and a tap with no local apk opens the browser.
     */
    public static boolean openBrowserMode = true; //是否使用浏览器下载apk
    public static volatile boolean updateDialogShowing; //更新弹窗显示中
    /**
     * Set by startCheckVersion before it sends the request, so that later calls skip the request.
     */
    public static volatile boolean checkingVersion; //版本检测中

    public BaseDialog baseDialog;
    public String updateUrl; //apk下载地址
    public String apkFileName;
    public File apkFile;
    public String localApkPath; //已下载的新版apk文件路径
    public DownloadManager downloadManager;
    public ProgressBean progressBean;

    /**
     * Handle of the one-second progress timer. restartDownload only fetches while this is
     * non-null.
     */
    public ScheduledFuture<?> progressTask;

    public LinearLayout buttonLayout;
    public RelativeLayout percentLayout;
    public TextView updateText;
    public TextView speedText;
    public TextView percentText;
    public ProgressBar progressBar;
    /**
     * When true, the next tick leaves the speed text unchanged. Every tick clears the flag again.
     */
    public boolean skipSpeedUpdate;
    /**
     * The timer thread and the main thread both change this counter, so it is atomic. A tick with
     * progress and restartDownload set it back to 0.
     */
    public final AtomicInteger zeroSpeedCount = new AtomicInteger(); //0下载速度计数，连续5秒下载进度为0，则重连
    /**
     * Megabytes seen at the previous tick. The difference to the new value is the speed shown.
     * restartDownload resets it to 0.
     */
    public volatile double downloadedMb; //当前已下载Mb大小

    /**
     * 发起版本检测
     */
    public static void startCheckVersion() {
        LogTool.e("startCheckVersion");
        // Only the first call sends the version request. While checkingVersion is true, later
        // calls go straight to marking the game's main step ready.
        if (!checkingVersion) {
            checkingVersion = true;
            SdkApiFacade.checkVersion();
        } else {
            NoticeDialog.markGameMainReady();
        }
    }

    public static void showUpdateDialog(CheckVersionBean.DataBean dataBean) {
        new UpdateDialog().showVersionDialog(dataBean);
    }

    public final void showVersionDialog(CheckVersionBean.DataBean data) {
        // Closes any dialog this instance already showed. With an empty update URL, nothing is
        // shown at all.
        dismissDialog();
        updateUrl = data.update_url;
        String versionName = data.version_name;
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }
        long lastShowDialogTimeS = MMKVUtils.getLastShowVersionDialogTime();
        long currentTimeS = System.currentTimeMillis()/1000;
        // Example: notice_mode 3 gives 3 * 86400 = 259200 s. If the dialog was last shown at T and
        // now is T + 200000, nothing is shown; at T + 300000 it shows again. When the dialog is
        // shown, the stored time resets to now, so the window restarts.
        if (data.notice_mode > 0 && lastShowDialogTimeS > 0 && lastShowDialogTimeS + data.notice_mode *86400L > currentTimeS){
            LogTool.e("更新提醒策略，不在提醒时间内");
            return;
        } else {
            // Showing records the show event and restarts the reminder window before the dialog is
            // built.
            updateDialogShowing = true;
            MMKVUtils.saveEventData("app_update_show");
            MMKVUtils.resetShowVersionDialogTime(currentTimeS);
        }
        Activity activity = AwSDK.mActivity;
        BaseDialog.Builder builder = new BaseDialog.Builder(activity, "aw_dialog_version_update", getClass().getName());
        int width = Constants.IS_LANDSCAPE ? 400 : 340;
        baseDialog = builder.widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_update"), view -> {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    MMKVUtils.saveEventData("app_update_start");
                    // Checked again on every tap, because a download may have finished since the
                    // dialog opened. With no finished apk in browser mode the URL opens in the
                    // browser; otherwise permission is asked and startDownload runs.
                    checkDownloadedApk(); //更新新版本文件是否已下载
                    if (Kits.Empty.check(localApkPath) && openBrowserMode) {
                        //浏览器加载
                        Kits.App.openBrowser(activity, updateUrl);
                    } else {
                        //去下载
                        requestStoragePermission();
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), view -> {
                    MMKVUtils.saveEventData("app_update_cancel");
                    dismissDialog();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_hint_msg"), view -> {
                    MMKVUtils.saveEventData("app_update_click_show_msg");
                    new DeviceInfoDialog().show();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_start_consult"), view -> {
                    MMKVUtils.saveEventData("app_update_click_start_consult");
                    //点击开始咨询按钮，联系客服
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
                        new ServiceDialog().showDialog(activity);
                    }
                }).build();
        baseDialog.show();
        // Back is consumed, so the dialog closes only through its buttons or code. With
        // update_type 2 the cancel button is hidden as well.
        baseDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // However the dialog closes, this restores the waiting flow. AuthNameDialog or
        // ExitHintDialog is shown again if its static flag is set; otherwise the game's main step
        // is marked ready. It also cancels any download and the progress timer, so a download
        // never keeps running after the dialog is gone.
        baseDialog.setOnDismissListener(dialogInterface -> {
            updateDialogShowing = false;
            if (AuthNameDialog.isShowing) {
                new AuthNameDialog().show(null, false, "", false);
            } else if (ExitHintDialog.isShowing) {
                ExitHintDialog.show("");
            } else {
                NoticeDialog.markGameMainReady();
            }
            if (downloadManager != null) {
                downloadManager.cancel();
            }
            cancelProgressTask();
        });

        TextView titleTv = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        titleTv.setText(ResourceUtil.getString("aw_find_new_version") + "：v" + versionName);

        EditText editText = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        editText.setText(data.update_info);

        TextView cancelView = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_cancel"));
        // update_type 2 removes the cancel button; any other value keeps it.
        cancelView.setVisibility(data.update_type == 2 ? View.GONE : View.VISIBLE); //存在强制更新
        buttonLayout = baseDialog.findViewById(ResourceUtil.getId(activity, "layout_button"));
        percentLayout = baseDialog.findViewById(ResourceUtil.getId(activity, "layout_percent"));
        LinearLayout serviceLayout = baseDialog.findViewById(ResourceUtil.getId(activity, "layout_service"));
        serviceLayout.setVisibility(serviceEnabled ? View.VISIBLE : View.GONE);
        speedText = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_speed"));
        percentText = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_percent"));
        progressBar = baseDialog.findViewById(ResourceUtil.getId(activity, "pb_download"));
        updateText = baseDialog.findViewById(ResourceUtil.getId(activity, "tv_update"));

        if (!openBrowserMode) {
            // Example: update_url ending in game.v2.apk gives the last segment game.v2.apk, keeps
            // game before the first dot, and with version 1.3 gives game_1.3.apk. Each version
            // therefore gets its own file.
            String[] split = updateUrl.split("/");
            String apkName = split[split.length - 1];
            String splitName = apkName.split("\\.")[0];
            apkFileName = splitName + "_" + versionName + ".apk"; //文件名，包含版本号
            File apkDir = new File(Environment.getExternalStorageDirectory() + "/awsdk/download");
            apkFile = new File(apkDir, apkFileName);
            // Any file already at that path, finished or not, changes the label to continue. The
            // database check below may change the label again.
            if (apkFile.exists() || apkFile.isFile()) {
                setButtonText(continueUpdateText);
            }
        }
        //检查apk是否已下载
        checkDownloadedApk();
        // Label order of priority: a finished, intact apk gives the install label. Otherwise
        // continue stays if the file exists, and promptly update appears only when no file exists.
        if (Kits.Empty.check(localApkPath)) {
            // A partial apk on storage keeps the continue label set above.
            if (apkFile == null || !apkFile.exists()) setButtonText(promptlyUpdateText);
        } else {
            setButtonText(goInstallText);
        }
    }

    public final void dismissDialog() {
        updateDialogShowing = false;
        if (baseDialog != null) {
            baseDialog.dismiss();
        }
    }

    /**
     * 更新新版本文件是否已下载
     */
    public final void checkDownloadedApk() {
        // Without a file name, as in browser mode, localApkPath is left as it was.
        if (Kits.Empty.check(apkFileName)) {
            return;
        }
        Activity activity = AwSDK.mActivity;
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper(activity);
        ProgressBean findProgress = downloadDbHelper.findProgressByFileName(apkFileName);
        // The apk counts as downloaded only when a record for this file name exists, its size is
        // non-zero, progress equals size, and the file passes the integrity check. For example,
        // 10485760 of 10485760 bytes passes, but 10485000 does not. Any other case clears
        // localApkPath.
        if (findProgress == null || findProgress.getSize() == 0 || findProgress.getSize() != findProgress.getProgress() ||
                !InstallApkUtil.apkIsIntact(activity, findProgress.getPath())) { //未下载成功 下载中断
            localApkPath = "";
        } else {
            localApkPath = findProgress.getPath();
        }
    }

    public final void requestStoragePermission() {
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Starts the download as soon as any grant is reported; isAll is not
                        // checked.
                        startDownload();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    public final void startDownload() {
        // Cancelled first so that repeated taps never leave two timers running.
        cancelProgressTask();
        Activity activity = AwSDK.mActivity;
        // Network must be connected first, then storage must be mounted. Either failure only shows
        // a toast and leaves the button layout in place.
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storeage_hint"));
            return;
        }
        // A finished apk goes straight to install. One that no longer passes the integrity check
        // is forgotten and downloaded again.
        if (!Kits.Empty.check(localApkPath)) {
            if (InstallApkUtil.apkIsIntact(activity, localApkPath)) {
                InstallApkUtil.checkPermission(activity, localApkPath);
                return;
            } else {
                setButtonText(promptlyUpdateText);
                localApkPath = "";
            }
        }
        showDownloadLayout();
        downloadManager = new DownloadManager(activity, new DownloadManager.HttpDownLoad() {
            @Override
            public void onSuccess(ProgressBean progressBean) {
                LogTool.e(FastJsonUtils.toJson(progressBean));
                showButtonLayout();
                if (!InstallApkUtil.apkIsIntact(activity, progressBean.getPath())) {
                    setButtonText(promptlyUpdateText);
                    ToastUtil.toast(ResourceUtil.getString("aw_apk_fail_hint"));
                } else {
                    setButtonText(goInstallText);
                    localApkPath = progressBean.getPath();
                    InstallApkUtil.checkPermission(activity, localApkPath);
                }
            }

            @Override
            public void onError(Throwable e, int code) {
                LogTool.e(e);
                // An error clears the local path, labels the button continue and, through
                // showButtonLayout, stops the timer.
                localApkPath = "";
                showButtonLayout();
                setButtonText(continueUpdateText);
                ToastUtil.toast(ResourceUtil.getString("aw_install_fail_reinstall_hint"));
            }

            @Override
            public void onProgress(ProgressBean progress) {
                // Each progress callback clears localApkPath, since an apk still downloading
                // cannot be installed, and stores the bean for the timer to read. A first callback
                // from local data skips the next speed display. Because downloadedMb starts at 0,
                // that tick's difference would otherwise be the whole size already on disk.
                localApkPath = "";
                progressBean = progress;
                if (progress.isFirstLocal) skipSpeedUpdate = true;
            }
        });
        //定时刷新进度任务
        progressTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            // A tick with no callback yet counts as a zero-speed tick, so five seconds without any
            // progress also trigger a restart.
            if (progressBean == null) {
                zeroSpeedCount.incrementAndGet();
                LogTool.e("mProgressBean is null!!!");
                MainLooper.getInstance().post(() -> {
                    resetSpeedText();
                });
            } else {
                long progress = progressBean.getProgress();
                double progressDouble = progress;
                double sizeDouble = progressBean.getSize();

                // Example: 2621440 of 10485760 bytes gives 25. The values are doubles, so the
                // division keeps its fraction until the int cast.
                int downloadProgress = (int) (progressDouble / sizeDouble * 100);
                if (progressBar != null) {
                    progressBar.setProgress(downloadProgress);
                }
                //好像已下载大小一直没变，是因为可能任务卡到什么地方了，这时要根据下载速度来判断任务是否卡了
                double progressActualMb = BigDecimalUtil.div(progressDouble, 1048576, 2);
                // 1048576 is the number of bytes in a megabyte, so 5242880 bytes gives 5.0. With
                // downloadedMb at 3.5 from the last tick, speedMb comes out as 1.5.
                double sizeActualMb = BigDecimalUtil.div(sizeDouble, 1048576, 2);
                double speedMb = BigDecimalUtil.subDouble(progressActualMb, downloadedMb);

                // Text updates and the stall check run on the main thread through MainLooper.
                MainLooper.getInstance().post(() -> {
                    updateProgressText(progressActualMb, sizeActualMb, speedMb);
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
        restartDownload();
    }

    private void resetSpeedText() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        checkStalledDownload();
    }

    private void updateProgressText(double progressActualMb, double sizeActualMb, double speedMb) {
        if (percentText != null) {
            percentText.setText(progressActualMb + "M" + "/" + sizeActualMb + "M");
        }
        LogTool.w("当前每秒下载速度：" + speedMb + "M/S");
        if (speedText != null && !skipSpeedUpdate) {
            speedText.setText(speedMb + "M/S");
        }
        skipSpeedUpdate = false;
        // Sets the baseline for the next tick, then counts a zero-speed tick or resets the counter
        // on any gain.
        downloadedMb = progressActualMb;
        if (speedMb == 0D) {
            zeroSpeedCount.incrementAndGet();
        } else {
            zeroSpeedCount.set(0);
        }
        checkStalledDownload();
    }

    public final void checkStalledDownload() {
        // A non-zero tick resets the count, so five zero ticks in a row trigger a new download.
        if (zeroSpeedCount.get() >= 5) {
            //连续5秒下载进度为0，则重连
            LogTool.e("连续5秒下载进度为0，重连");
            // restartDownload sets the counter back to 0, so a further restart needs another five
            // stalled ticks.
            restartDownload();
        }
    }

    public final void restartDownload() {
        // The counter and the speed baseline are both reset before the new fetch.
        zeroSpeedCount.set(0);
        downloadedMb = 0D;
        // Nothing is fetched until startDownload has created both the manager and the timer. This
        // is why startDownload schedules the timer before calling restartDownload.
        if (progressTask != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    public void setButtonText(String text) {
        // Any label other than promptly update also hides the speed for the next tick.
        skipSpeedUpdate = !text.equals(promptlyUpdateText);
        if (updateText != null) {
            updateText.setText(text);
        }
    }

    public final void showDownloadLayout() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        // The speed text, size text and progress bar are cleared so a new download starts from
        // empty views.
        resetProgressViews();
    }

    public void showButtonLayout() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        // Returning to the buttons also stops the progress timer.
        cancelProgressTask();
        resetProgressViews();
    }

    public final void resetProgressViews() {
        if (speedText != null){
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    public void cancelProgressTask() {
        if (progressTask != null) {
            // cancel(true) may interrupt a tick that is running. Setting the field to null makes
            // restartDownload do nothing until a new timer is scheduled.
            progressTask.cancel(true);
            progressTask = null;
        }
    }
}
