/*
 * Shows in-game notices one at a time once the game main screen is ready, keeping the list, the
 * current index and related flags in static fields shared by every instance. onEnterGameMain and
 * markGameMainReady both call tryShowPopup, which proceeds only when noticeEnabled and
 * Constants.IS_ENTER_GAME_MAIN are both true, and then opens the mini game or asks SdkApiFacade
 * for notices. showNotice picks notices.get(index), skips unusable entries by advancing
 * noticeIndex, and builds a NoticeDialog with either an image layout or a text layout. Buttons
 * advance noticeIndex and show the next notice, and every dismissal calls
 * SdkApiFacade.fetchRanking.
 */
package app.account;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import app.net.SdkApiFacade;

public class NoticeDialog {

    /**
     * Controls the don't-show-again row in the text layout. It is true only for COMMON notices
     * whose freq is EVERY_TIME.
     */
    public boolean showNotShowOption;
    /**
     * Captured at construction, so an instance keeps whichever activity AwSDK.mActivity held when
     * it was created.
     */
    public final Activity activity = AwSDK.mActivity;
    public BaseDialog dialog;

    public ImageView selectIcon;
    /**
     * noticeEnabled is set by markGameMainReady and gates tryShowPopup together with
     * Constants.IS_ENTER_GAME_MAIN.
     */
    public static volatile boolean noticeEnabled;
    public static volatile boolean hasPendingPopup;
    public static volatile boolean started;
    /**
     * notices is the list showNotice walks. noticeIndex is the position of the next entry to try
     * and is only incremented in this class.
     */
    public static List<NoticeBean.DataBean> notices;
    public static NoticeBean.DataBean currentNotice;
    public static int noticeIndex;
    public static volatile boolean isImageNotice;
    public static volatile boolean isCommonNotice;
    public static String currentPicUrl;
    /**
     * Set by onEnterGameMain and used to open the mini game. An empty sessionToken makes the mini
     * game unavailable.
     */
    public static String userId = "";
    public static String sessionToken = "";

    /**
     * 进入游戏主界面后尝试弹窗
     *
     * @param uid   用户ID
     * @param token sessionToken
     */
    public static void onEnterGameMain(String uid, String token) {
        userId = uid;
        sessionToken = token;
        Constants.IS_ENTER_GAME_MAIN = true;
        tryShowPopup();
    }

    public static void tryShowPopup() {
        // Precedence once both gates pass: a pending popup fetches ranking, then the mini game
        // opens if it is available and auto-show is on, otherwise notices are fetched.
        if (!noticeEnabled || !Constants.IS_ENTER_GAME_MAIN) {
            return;
        }
        if (hasPendingPopup) {
            SdkApiFacade.fetchRanking();
            return;
        }
        if (isMiniGameAvailable() && MMKVUtils.isAutoShowMiniGame(true)) {
            MiniGameDialog.show(FloatBallHelper.getUrl("minigame", false), userId, sessionToken, true);
            return;
        }
        SdkApiFacade.fetchNotice();
    }

    public static boolean isMiniGameAvailable() {
        String url = FloatBallHelper.getUrl("minigame", false);
        // All three must hold: MiniGameDialog.enabled is set, the minigame URL is non-empty, and
        // sessionToken is non-empty. This stays false until onEnterGameMain supplies a token.
        return MiniGameDialog.enabled && !Kits.Empty.check(url) && !Kits.Empty.check(sessionToken);
    }

    public static void markGameMainReady() {
        noticeEnabled = true;
        tryShowPopup();
    }

    public static void showNotice(int index) {
        // Negative indexes and an empty or null list do nothing. An index past the end means the
        // list is used up and passes control to fetchRanking. For example, with three notices,
        // showNotice(3) calls fetchRanking.
        if (index < 0) {
            return;
        }

        if (Kits.Empty.check(notices)) {
            return;
        }

        if (notices.size() <= index) {
            SdkApiFacade.fetchRanking();
            return;
        }

        currentNotice = notices.get(index);
        if (null == currentNotice) {
            return;
        }
        // IMAGE and ACT use the picture layout, and COMMON and CLOSESERVER use the text layout.
        // Any other type ends the walk without advancing noticeIndex.
        isImageNotice = currentNotice.type.equals("IMAGE") || currentNotice.type.equals("ACT");
        if (!isImageNotice && !currentNotice.type.equals("COMMON") && !currentNotice.type.equals("CLOSESERVER")) {
            return;
        }
        currentPicUrl = currentNotice.pic;
        // An image notice without a picture is skipped by recursing with the next index.
        if (isImageNotice && Kits.Empty.check(currentPicUrl)) {
            showNotice(++noticeIndex);
            return;
        }
        // While the exit hint or a real-name dialog is showing, nothing is shown and noticeIndex
        // stays put, so a later call retries the same entry.
        if (ExitHintDialog.isShowing) {
            return;
        }
        if (AuthNameDialog.authShowing || AuthNameDialog.infoShowing) {
            return;
        }
        currentNotice.isShow = true;
        new NoticeDialog().showDialog();
    }

    /*===展示公告===*/
    public final void showDialog() {
        dismissDialog();
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        NoticeBean.DataBean dataBean = currentNotice;
        String type = dataBean.type;
        String jump_menu = "";
        // The jump target prefers jump_menu and falls back to jump_link, which may itself be empty
        // or null.
        if (!Kits.Empty.check(currentNotice.jump_menu)) {
            jump_menu = currentNotice.jump_menu;
        } else {
            jump_menu = currentNotice.jump_link;
        }
        if (!Kits.Empty.check(type)) {
            // isCommonNotice is static and only reassigned when type is non-empty.
            isCommonNotice = type.equals("COMMON");
        }
        //不再提示的
        String freq = dataBean.freq;
        if (!Kits.Empty.check(freq)) {
            showNotShowOption = isCommonNotice && freq.equals("EVERY_TIME");
        }
        long lastCheckedTime = 0;
        // COMMON notices read the text last-checked time and IMAGE notices read the image one. ACT
        // and CLOSESERVER keep 0 and are never skipped by the date check.
        if (isCommonNotice) {
            lastCheckedTime = MMKVUtils.getTextLastCheckedTime();   //获取公告最后一次点击时间
        } else if (type.equals("IMAGE")) {
            lastCheckedTime = MMKVUtils.getImageLastCheckedTime();   //获取图片最后一次显示时间
        }
        // A time recorded today means this kind of notice was already handled today, so the next
        // notice is tried instead.
        if (lastCheckedTime > 0 && Kits.isToday(new Date(lastCheckedTime))) {
            showNotice(++noticeIndex);
            return;
        }
        MMKVUtils.saveEventData("app_show_banner_notice");

        if (isImageNotice) {
            if (null == jump_menu) {
                jump_menu = "";
            }
            // Width in dp: 400 in landscape, 280 in portrait.
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            String finalJump_menu = jump_menu;
            dialog = new BaseDialog.Builder(activity, "aw_dialog_rank", getClass().getName())
                    .widthDp(width)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_rank"), v -> onWebClick(finalJump_menu, v))
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onNextClick(v))
                    .build();
            // For ONCE_PER_DAY image notices the time is saved when shown, whereas text notices
            // save theirs in onExitClick when closed.
            if ("ONCE_PER_DAY".equals(freq)) {//每天只显示一次记录
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());   //保存显示时间
            }
        } else {
            String finalJump_menu1 = jump_menu;
            dialog = new BaseDialog.Builder(activity, "aw_dialog_notice", getClass().getName())
                    .widthDp(320)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_exit"), v -> onExitClick(freq, type, finalJump_menu1, v))
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> onSelectClick(v))
                    .build();
        }
        dialog.show();
        // Returning true for the back key consumes it, so the notice can only be closed through
        // its own buttons.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Any dismissal of this dialog calls fetchRanking, including those made by the button
        // handlers.
        dialog.setOnDismissListener(dialog -> {
            SdkApiFacade.fetchRanking();
        });
        if (isImageNotice) {
            ImageView rank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            // Glide loads the picture into the image view after the dialog is already visible.
            Glide.with(activity).load(currentPicUrl).into(rank);
        } else {
            TextView title = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            EditText content = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            TextView exit = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
            LinearLayout layoutNotShow = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));
            layoutNotShow.setVisibility(showNotShowOption ? View.VISIBLE : View.GONE);
            selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
            title.setText(currentNotice.title);
            // An empty title falls back by type: COMMON gets aw_notice, and CLOSESERVER gets
            // aw_close_server_notice.
            if (Kits.Empty.check(currentNotice.title)) {
                if (isCommonNotice) {
                    title.setText(ResourceUtil.getString("aw_notice"));
                }
                if (!Kits.Empty.check(type)) {
                    if(type.equals("CLOSESERVER")) {
                        title.setText(ResourceUtil.getString("aw_close_server_notice"));
                    }

                }
            }
            // Content is parsed as HTML, so markup in the notice renders as styled text.
            content.setText(Html.fromHtml(currentNotice.content));
            exit.setText(currentNotice.button_text);
            // An empty button label falls back by type: COMMON gets aw_know, and CLOSESERVER gets
            // aw_exit_game.
            if (Kits.Empty.check(currentNotice.button_text)) {
                if (isCommonNotice) {
                    exit.setText(ResourceUtil.getString("aw_know"));
                }
                if (!Kits.Empty.check(type)) {
                    if(type.equals("CLOSESERVER")) {
                        exit.setText(ResourceUtil.getString("aw_exit_game"));
                    }
                }
            }
        }
    }

    /**
     * With no jump target, tapping the image does nothing. Otherwise the web dialog replaces the
     * notice and noticeIndex advances without showing the next notice.
     */
    private void onWebClick(String finalJump_menu, View v) {
        if (!Kits.Empty.check(finalJump_menu)) {
            MMKVUtils.saveEventData("app_banner_notice");
            dismissDialog();
            FloatBallHelper.get().showWebDialog(finalJump_menu);
            noticeIndex++;
        }
    }

    private void onNextClick(View v) {
        dismissDialog();
        // Closes and shows the next entry, so skipped or already handled entries are stepped over
        // by showNotice and showDialog.
        showNotice(++noticeIndex);
    }

    /*===点击确定按钮===*/
    private void onExitClick(String freq, String type, String jump_menu, View v) {
        // Text notices record the current time when freq is ONCE_PER_DAY or the don't-show-again
        // box is ticked, and showDialog then skips text notices for the rest of that day.
        dismissDialog(); //关闭弹窗
        //每天一次存储检测时间
        if ("ONCE_PER_DAY".equals(freq)
                || (showNotShowOption && selectIcon.isSelected())) {
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        }
        noticeIndex++;
        // 关闭游戏
        if (type.equals("CLOSESERVER")) {
            // CLOSESERVER ends the process with status 0 after the index has advanced.
            System.exit(0);
            return;
        }
        // A COMMON notice with a jump target opens it in the web dialog. Otherwise the next notice
        // is shown at the already advanced index.
        if (isCommonNotice && !Kits.Empty.check(jump_menu)) {
            MMKVUtils.saveEventData("app_banner_notice");
            FloatBallHelper.get().showWebDialog(jump_menu);
        } else {
            showNotice(noticeIndex);
        }
    }

    private void onSelectClick(View v) {
        // The toggled state is read only by onExitClick.
        selectIcon.setSelected(!selectIcon.isSelected());
    }

    //关闭弹窗
    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
