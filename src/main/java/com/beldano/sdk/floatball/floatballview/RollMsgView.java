/*
 * Shows a queue of text messages one at a time in a scrolling bar, using static fields that all
 * instances share. start shows messages[currentIndex] and arms an 8-second timer. Each expiry
 * counts one round, and after the message's times rounds, at least one, the index moves on. When
 * the list is empty, the index runs past its end or the user has closed the bar, RollMsgStore is
 * cleared instead. Because currentIndex is static, a new view continues where the last one
 * stopped.
 */
package com.beldano.sdk.floatball.floatballview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;

import java.util.List;

import app.rollmsg.RollMsgStore;

/**
 * 游戏画面顶部的滚动消息条：逐条显示 messages 中的消息，每条按其 times 显示若干轮，全部显示完后关闭；点 × 关闭。
 */
public class RollMsgView extends LinearLayout {

    /**
     * SDK 配置开启了滚动消息（is_show_roll_msg）
     */
    public static volatile boolean enabled;

    /**
     * 待显示的消息，SdkApiFacade.fetchRollMsg 写入
     */
    public static volatile List<RollMsgBean.DataBean.ListBean> messages;

    /**
     * 用户已关闭消息条；用户自己请求的刷新（self）会重新打开
     */
    public static volatile boolean closedByUser;

    /**
     * 当前显示的消息下标
     */
    public static volatile int currentIndex;

    /**
     * 每轮显示的时长
     */
    public static final long ROLL_MS = 8000L;

    public final TextView textView;
    public final TextView closeView;
    /**
     * Rounds finished for the current message; reset by start and on each advance.
     */
    public int shownTimes;

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending round.
     */
    private final Runnable next = this::onRollEnd;

    public RollMsgView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#99000000"));
        int pad = DensityUtil.dp2px(8);
        setPadding(pad, pad / 2, pad, pad / 2);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Marquee scrolling needs single-line text and the selected state; a repeat limit of -1
        // scrolls without end.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        // Width 0 with weight 1 gives the text all the space left after the close mark.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeView.setPadding(pad, 0, 0, 0);
        // Sets the shared flag, so showCurrent stops on any later round, and clears the store.
        closeView.setOnClickListener(v -> {
            closedByUser = true;
            RollMsgStore.getInstance().clear();
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 从下标 currentIndex 的消息开始显示
     */
    public void start() {
        // Cancels any pending round, so repeated start calls don't run two timers.
        removeCallbacks(next);
        shownTimes = 0;
        showCurrent();
    }

    public void stop() {
        removeCallbacks(next);
    }

    private void showCurrent() {
        List<RollMsgBean.DataBean.ListBean> list = messages;
        // The list is read once into a local because messages can be replaced from another thread.
        if (closedByUser || Kits.Empty.check(list) || currentIndex >= list.size()) {
            RollMsgStore.getInstance().clear();
            return;
        }
        RollMsgBean.DataBean.ListBean msg = list.get(currentIndex);
        textView.setText(msg.content);
        // Arms the next round after ROLL_MS; a message with times 3 stays up for 24 seconds.
        postDelayed(next, ROLL_MS);
    }

    private void onRollEnd() {
        List<RollMsgBean.DataBean.ListBean> list = messages;
        // Checked again because the list may have been swapped or shortened during the round.
        if (Kits.Empty.check(list) || currentIndex >= list.size()) {
            RollMsgStore.getInstance().clear();
            return;
        }
        shownTimes++;
        // A times of 0 or less counts as 1. Example with times 2: the first expiry sets shownTimes
        // to 1 and repeats the message, and the second resets it and moves to the next one.
        if (shownTimes >= Math.max(1, list.get(currentIndex).times)) {
            shownTimes = 0;
            currentIndex++;
        }
        showCurrent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending round, so no timer fires for a view that has left the window.
        removeCallbacks(next);
    }
}
