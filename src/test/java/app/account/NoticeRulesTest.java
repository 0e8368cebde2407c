/*
 * Drives one day of game entries against the StubServer's notices and checks which notice dialogs
 * appear, in what order, and that each entry ends on the ranking dialog. enter() clears the
 * once-per-run flags, so a repeated enterGameMain call acts as a new entry on the same day. The
 * test makes three entries, each after the earlier dialogs have been closed.
 */
package app.account;

import android.app.Dialog;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static app.account.GameMainPopupTest.item;
import static org.junit.Assert.*;
import static support.AppHost.*;

/** Notice rules: image without picture skipped, notices without frequency or link shown, do-not-show and once-a-day hold for the day (the ranking still follows), close-server texts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    /** A new entry into the game the same day (the once-per-run flags of the last one cleared). */
    static void enter() {
        NoticeDialog.hasPendingPopup = false;
        RankingStore.fetching = false;
        AwSDK.getInstance().enterGameMain();
    }

    @Test
    public void seenNoticesStayAwayTheSameDay() {
        StubServer s = server();
        s.notices.add(item(s, "ACT", "nopic", "EVERY_TIME"));
        // Index 0 is the ACT notice. Without its picture it is skipped, so the first dialog shown
        // is the COMMON one.
        s.notices.get(0).remove("pic");
        s.notices.add(item(s, "COMMON", "无频率", null));
        s.notices.add(item(s, "COMMON", "每次公告", "EVERY_TIME"));
        s.notices.add(item(s, "IMAGE", "nolink", null));
        // Index 3 is the IMAGE notice without a frequency. With its link removed it is still
        // shown, as one of the two iv_close dialogs below.
        s.notices.get(3).remove("jump_link");
        s.notices.add(item(s, "IMAGE", "img", "ONCE_PER_DAY"));
        s.ranking.add(item(s, "RANK", "rank", null));
        loginVisitor(startMain());
        // Entering waits until the version check has found no update and set
        // NoticeDialog.noticeEnabled.
        idleUntil("no update", () -> NoticeDialog.noticeEnabled);
        enter();
        Dialog n0 = waitForDialog("tv_exit");
        assertEquals("无频率", text(n0, "tv_title"));
        click(n0, "tv_exit");
        Dialog n1 = waitForDialog("tv_exit");
        assertEquals("每次公告", text(n1, "tv_title"));
        assertEquals(View.VISIBLE, view(n1, "layout_not_show").getVisibility());
        // Ticking the do-not-show box before closing holds this EVERY_TIME notice back for the
        // rest of the day.
        click(n1, "iv_select");
        click(n1, "tv_exit");
        // The two IMAGE notices follow, each closed by iv_close, and the ranking dialog comes
        // after them.
        click(waitForDialog("iv_close"), "iv_close");
        click(waitForDialog("iv_close"), "iv_close");
        Dialog rank = waitForDialog("iv_rank");
        assertSame(RankingStore.dialog, rank);
        click(rank, "iv_close");

        enter();
        Dialog again = waitForDialog("iv_rank");
        // The second entry still reaches a ranking dialog. It is a new one, and
        // RankingStore.dialog now holds it.
        assertNotSame(rank, again);
        assertSame(RankingStore.dialog, again);

        // An empty title on a CLOSESERVER notice is replaced by the resource texts for the
        // close-server title and the exit button.
        s.notices.add(item(s, "CLOSESERVER", "", "EVERY_TIME"));
        enter();
        Dialog close = waitForDialog("tv_exit");
        assertEquals(ResourceUtil.getString("aw_close_server_notice"), text(close, "tv_title"));
        assertEquals(ResourceUtil.getString("aw_exit_game"), text(close, "tv_exit"));
    }
}
