/*
 * Runs a resend countdown on one TextView. send() posts the setup to the main thread. The tick
 * runnable then re-posts itself every second and updates the text until the count reaches zero,
 * when it restores the button.
 */
package com.beldano.sdk.util;

import android.widget.TextView;

/**
 * 发送验证码按钮的倒计时：60 秒内按钮不可点，显示剩余秒数，结束后恢复文字
 */
public class SendVerifyCodeUtil {

    public static final int COUNT_DOWN_SECONDS = 60;

    private final TextView textView;
    private final String originalText;
    private int remaining;
    private String prefix = "";
    private String endText;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: starting at 60, the first tick shows "59s" after one second. The tick at 60
            // seconds reaches 0 and re-enables the button with endText.
            remaining--;
            if (remaining <= 0) {
                textView.setText(endText);
                textView.setEnabled(true);
            } else {
                textView.setText(prefix + remaining + "s");
                MainLooper.getInstance().postDelayed(this, 1000L);
            }
        }
    };

    public SendVerifyCodeUtil(TextView textView) {
        this.textView = textView;
        // Captured once in the constructor, so send() restores the text the button had at that
        // moment.
        this.originalText = textView == null ? "" : textView.getText().toString();
    }

    /**
     * 开始倒计时，结束后恢复为按钮原来的文字
     */
    public void send() {
        send("", originalText);
    }

    /**
     * 开始倒计时
     *
     * @param prefix  秒数前的文字
     * @param endText 倒计时结束后按钮的文字
     */
    public void send(final String prefix, final String endText) {
        if (textView == null) {
            return;
        }
        MainLooper.getInstance().post(() -> {
            // Cancels any running countdown, so a repeated send restarts at 60 instead of running
            // two timers.
            MainLooper.getInstance().removeCallbacks(tick);
            this.prefix = prefix == null ? "" : prefix;
            this.endText = endText;
            remaining = COUNT_DOWN_SECONDS;
            textView.setEnabled(false);
            textView.setText(this.prefix + remaining + "s");
            MainLooper.getInstance().postDelayed(tick, 1000L);
        });
    }
}
