/*
 * Uses the server's NORMAL strategy with an 1800 s limit on both workdays and holidays. A minor
 * certified through applyAuthName plays 1700 s without a hint. At 1800 s ExitHintDialog appears
 * with the indulge text, the same text the game's hint listener receives.
 */
package app.reward;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.ExitHintDialog;

import static app.reward.AuthManagerTest.*;
import static org.junit.Assert.*;
import static support.AppHost.*;

/** AwSDK.applyAuthName under the server's NORMAL strategy → the day's play limit ends in ExitHintDialog. */
@RunWith(RobolectricTestRunner.class)
public class AuthNormalTest {

    @Test
    public void normalStrategyLimitsTheDaysPlayTime() throws Exception {
        server().configOverrides.fluentPut("name_auth_strategy", "NORMAL").fluentPut("workday_limit", 1800).fluentPut("holiday_limit", 1800);
        // Timers are moved to the looper before login, so advance() drives the play-time count.
        timersOnLooper();
        MainActivity main = newUser();
        String[] hint = {null};
        AwSDK.getInstance().setShowIndulgeHintListener(msg -> hint[0] = msg);
        AwSDK.getInstance().applyAuthName(main, "李小明", idCard("20150601"));
        idleUntil("certified", () -> "1".equals(MMKVUtils.getUserInfo().is_cert));
        advance(1700_000);
        assertFalse(ExitHintDialog.isShowing);
        advance(100_000);
        assertEquals(ResourceUtil.getString("aw_indulge_hint"), text(waitForDialog("tv_exit"), "tv_msg"));
        assertEquals(ResourceUtil.getString("aw_indulge_hint"), hint[0]);
    }
}
