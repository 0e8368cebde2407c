/*
 * Keeps at most one RollMsgView attached to the top of the current activity's content view.
 * refresh works on the main looper: it removes the bar when RollMsgView is disabled, closed by the
 * user or has no messages, and otherwise reuses or recreates the view and starts it. clear removes
 * the bar, directly on the main thread or by posting from elsewhere.
 */
package app.rollmsg;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;

/**
 * 滚动消息条的显示：按 RollMsgView 的静态状态把消息条放到当前游戏画面顶部，或移除。
 */
public class RollMsgStore {

    private static final RollMsgStore INSTANCE = new RollMsgStore();

    /**
     * The attached bar, or null; refresh sets it and removeView clears it.
     */
    public RollMsgView view;

    public static RollMsgStore getInstance() {
        return INSTANCE;
    }

    /**
     * 按最新的消息显示消息条
     *
     * @param restart 从第一条重新开始
     */
    public void refresh(boolean restart) {
        MainLooper.getInstance().post(() -> {
            if (restart) {
                // The index is reset before the checks, so the next shown bar begins at the first
                // message even if this call removes the bar.
                RollMsgView.currentIndex = 0;
            }
            if (!RollMsgView.enabled || RollMsgView.closedByUser || Kits.Empty.check(RollMsgView.messages)) {
                removeView();
                return;
            }
            Activity activity = AwSDK.mActivity;
            // For a destroyed activity nothing changes, and any existing view is left as it is.
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            // Rebuilt when there is none, when it belongs to another activity, or when it was
            // detached; the old one is stopped and removed first.
            if (view == null || view.getContext() != activity || view.getParent() == null) {
                removeView();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                view = new RollMsgView(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                content.addView(view, params);
            }
            view.start();
        });
    }

    /**
     * 移除消息条
     */
    public void clear() {
        // On the main thread the view is removed at once, so it is gone when clear returns; other
        // threads post the removal.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            removeView();
        } else {
            MainLooper.getInstance().post(this::removeView);
        }
    }

    private void removeView() {
        if (view != null) {
            view.stop();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }
}
