/*
 * Shows a confirmation dialog for switching accounts: confirm calls SdkApiFacade.logout(1) and
 * closes the dialog, while cancel only closes it. Tapping the logo toggles LogTool.isDebug through
 * a tap counter kept in tapCount and lastTapTime.
 */
package app.account;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.net.SdkApiFacade;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 切换账户弹窗
 */
public class SwitchAccountDialog {
	/**
	 * Captured from AwSDK.mActivity when the object is constructed, and used for every later view
	 * and resource lookup.
	 */
	public final Activity activity;
	public BaseDialog dialog;
	public int tapCount = 0;
	public long lastTapTime = 0;
	
	public SwitchAccountDialog() {
		this.activity = AwSDK.mActivity;
	}
	
	public static void showSwitchAccountDialog() {
		// Building is posted through MainLooper, so callers do not run the dialog code themselves.
		MainLooper.getInstance().post(() -> {
			new SwitchAccountDialog().buildDialog();
		});
	}
	
	public final void buildDialog() {
		dismissDialog();
		
		dialog = new BaseDialog.Builder(activity, "aw_dialog_switch_account", getClass().getName())
				.widthDp(320)
				.addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(v))
				.addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(v))
				.addViewOnclick(ResourceUtil.getId(activity, "switch_iv_logo"), v -> onLogoClick(v))
				.build();
		dialog.show();
		
		ImageView logo = dialog.findViewById(ResourceUtil.getId(activity, "switch_iv_logo"));
		// The logo is hidden when LOGO_RES is empty; otherwise it is loaded by that drawable name.
		if (Kits.Empty.check(Constants.LOGO_RES)) {
			logo.setVisibility(View.GONE);
		} else {
			logo.setImageDrawable(
					ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
		}
	}
	
	private void onCancelClick(View v) {
		dismissDialog();
	}
	
	private void onConfirmClick(View v) {
		SdkApiFacade.logout(1);
		dismissDialog();
	}
	
	// 3 秒内连续点击 logo 5 次切换日志开关
	private void onLogoClick(View v) {
		long now = System.currentTimeMillis();
		// The three-second window is measured from the first tap of a series, not between taps.
		// For example, taps at 0, 800, 1500, 2200 and 2900 ms reach five and toggle the flag,
		// while a fifth tap at 3100 ms starts a new series at count one.
		if (lastTapTime == 0 || (now - lastTapTime) > 3000) {
			lastTapTime = now;
			tapCount = 1;
		} else {
			tapCount++;
		}
		
		if (tapCount == 5) {
			LogTool.isDebug = !LogTool.isDebug;
			Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
			tapCount = 0;
			lastTapTime = 0;
		}
	}
	
	public final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
