/*
 * Checks the order of popups after enterGameMain for a visitor, using server data put in place
 * before start. The order is the mini-game page, then each server notice in turn, then the
 * ranking, then bind-phone. It also checks the roll message shown after login. In a second part,
 * the real-name dialog opened by showAuthNameDialog is checked: its retain-gift panel shows the
 * gift code, and its switch-account button closes the form and logs out. setUp clears notices and
 * ranking before each test so only the items added here are shown.
 */
package app.account;

import android.app.Dialog;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.rollmsg.RollMsgStore;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** After enterGameMain: mini game, the server's notices in turn, then the ranking, then bind-phone; roll messages; the retain gift with the real-name prompt, its switch account. */
@RunWith(RobolectricTestRunner.class)
public class GameMainPopupTest {
    StubServer s;

    @Before
    public void setUp() {
        s = server();
        s.notices.clear();
        s.ranking.clear();
        // bind_phone_days is set to 0 for each test here, and the popup sequence ends waiting for
        // the bind dialog (tv_bind).
        s.configOverrides.put("bind_phone_days", 0);
    }

    /**
     * Builds one notice item. The content wraps the title in <b>, and pic points at the server
     * file for its type, so type "IMAGE" gives base + "/files/IMAGE.png".
     */
    static JSONObject item(StubServer s, String type, String title, String freq) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("title", title);
        o.put("content", "<b>" + title + "</b>");
        o.put("freq", freq);
        o.put("pic", s.getBaseUrl() + "/files/" + type + ".png");
        o.put("jump_link", "");
        return o;
    }

    /**
     * Keeps the looper idling until wall-clock time passes ms, so popups can appear during the
     * wait.
     */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void miniGameThenNoticesInTurnThenRanking() {
        s.notices.add(item(s, "COMMON", "维护公告", "ONCE_PER_DAY"));
        s.notices.add(item(s, "IMAGE", "act", "EVERY_TIME"));
        // The ranking item is given a null freq; the two notices carry ONCE_PER_DAY and
        // EVERY_TIME.
        s.ranking.add(item(s, "RANK", "rank", null));
        JSONObject roll = new JSONObject();
        roll.put("content", "周末双倍经验");
        roll.put("times", 1);
        s.rollMsgs.add(roll);
        MainActivity main = startMain();
        String token = loginVisitor(main);
        // The roll message appears after login, before enterGameMain, and shows the server content
        // as is.
        idleUntil("the roll message", () -> RollMsgStore.getInstance().view != null);
        assertEquals("周末双倍经验", RollMsgStore.getInstance().view.textView.getText().toString());

        AwSDK.getInstance().enterGameMain("u1", token);
        Dialog web = waitForDialog("web_view");
        String url = shadowOf((WebView) view(web, "web_view")).getLastLoadedUrl();
        // The mini-game page is loaded with the uid and the login token as session_token.
        assertTrue(url, url.startsWith(s.getBaseUrl() + "/page/minigame?uid=u1&session_token=" + token));
        click(web, "iv_close");
        Dialog n1 = waitForDialog("tv_exit");
        assertEquals("维护公告", text(n1, "tv_title"));
        // tv_msg shows "维护公告" even though the content is "<b>维护公告</b>", so the markup is not shown
        // as text.
        assertEquals("维护公告", text(n1, "tv_msg"));
        click(n1, "tv_exit");
        Dialog n2 = waitForDialog("iv_rank");
        // The image notice and the ranking share the iv_rank id. The one-second pause proves that
        // no ranking dialog is opened while the notice is up.
        pause(1000);
        assertNull("no ranking over a notice", RankingStore.dialog);
        click(n2, "iv_close");
        Dialog rank = waitForDialog("iv_rank");
        // Only after the notice is closed does RankingStore.dialog become the dialog that is
        // showing.
        assertSame(RankingStore.dialog, rank);
        assertFalse(n2.isShowing());
        click(rank, "iv_close");
        waitForDialog("tv_bind");

        AwSDK.getInstance().showAuthNameDialog();
        Dialog gift = waitForDialog("tv_gift_code");
        assertEquals(com.beldano.sdk.Constants.GIFT_CODE, text(gift, "tv_gift_code"));
        // The gift code shown is Constants.GIFT_CODE, which has ten characters.
        assertEquals(10, com.beldano.sdk.Constants.GIFT_CODE.length());
        // The real-name form is held here so that, after switch account, it can be checked as
        // closed, with the user logged out and the phone login shown.
        Dialog form = AuthNameDialog.current.dialog;
        click(gift, "tv_switch_account");
        waitForDialog("et_phone");
        assertFalse(form.isShowing());
        assertNull(MainActivity.dataBean);
    }
}
