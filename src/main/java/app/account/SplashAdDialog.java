/*
 * Decides at startup whether to show a full-screen splash ad from the cached SDK config. It
 * reports the end of the splash phase through the static splashFinished flag and
 * BusyGuard.onSplashFinished. With an ad, showAd loads an image chosen by the screen's aspect
 * ratio, hands the dialog and skip view to SplashTimingUtil for timing, and marks the splash
 * finished on any dismissal. The static flags are volatile, so other threads read their latest
 * value.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;

import app.reward.BusyGuard;

/**
 * 启动闪屏广告框
 */
public class SplashAdDialog {

    public BaseDialog dialog;
    public static volatile boolean splashFinished = false;
    public static volatile boolean fullscreenAd = false;

    public static volatile boolean configLoaded = false;

    public static void start() {
        SdkConfigBean.DataBean sdkConfig = MMKVUtils.getSdkConfig();
        // Without a cached config the init failure handler runs, and the method returns without
        // marking the splash finished.
        if (sdkConfig == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
            InitFailHandler.onConfigEmpty();
            return;
        }
        SdkConfigBean.DataBean.AdvBean advBean = sdkConfig.adv;
        if (advBean != null && advBean.is_show) {
            new SplashAdDialog().showAd(advBean);
        } else {
            splashFinished = true;
            BusyGuard.onSplashFinished();
        }
    }

    public static volatile boolean adShowing = false;

    public void showAd(final SdkConfigBean.DataBean.AdvBean adv) {
        dismiss();
        final Activity context = AwSDK.mActivity;
        // A destroyed activity makes this return without showing anything or marking the splash
        // finished.
        if (ContextUtil.isDestroy(context)) {
            return;
        }
        dialog = new BaseDialog.Builder(context, "aw_dialog_splash", getClass().getName())
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .addViewOnclick(ResourceUtil.getId(context, "tv_skip"), v -> onSkipClick(v))
                .addViewOnclick(ResourceUtil.getId(context, "iv_splash"), v -> {
                    String jumpUrl = adv.jump_url;
                    MMKVUtils.saveEventData("app_open_adv");
                    // Tapping the image records an event and launches the advertised app by
                    // package name and jump URL; the dialog stays open.
                    Kits.App.startApplication(context, adv.package_name, jumpUrl);
                })
                .build();
        dialog.show();
        // Set after show(), this listener fires on every dismissal, so skip and any other close
        // path all mark the splash finished.
        dialog.setOnDismissListener(dialog -> {
            splashFinished = true;
            BusyGuard.onSplashFinished();
        });
        ImageView ivSplash = dialog.findViewById(ResourceUtil.getId(context, "iv_splash"));
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        // Height over width, rounded to two decimals, chooses the image: 2340x1080 gives about
        // 2.17, which is at least 1.97, so img_full loads; 1920x1080 gives 1.78, so img_normal
        // loads.
        boolean full = BigDecimalUtil.div(displayMetrics.heightPixels, displayMetrics.widthPixels, 2) >= 1.97;
        if (full) {
            Glide.with(context)
                    .load(adv.img_full)
                    .into(ivSplash);
        } else {
            Glide.with(context)
                    .load(adv.img_normal)
                    .into(ivSplash);
        }
        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(context, "tv_skip"));
        SplashTimingUtil.send();
    }

    private void onSkipClick(View v) {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the static references after dismissal stops SplashTimingUtil from holding
            // this dialog and its view.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }
}
