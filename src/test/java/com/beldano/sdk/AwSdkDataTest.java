/*
 * Exercises AwSDK's server-backed data calls in one sequence. Saving before login only toasts.
 * After a visitor login the test saves game data and a config key and reads both back. It then
 * exchanges a prop twice, fetches VIP info, and sends an ad report and a game report. Results come
 * back through callbacks, so each step idles until the stub server or the callback values show the
 * expected state; toast() is also used by AwSdkShareTest.
 */
package com.beldano.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Game data, config, prop exchange, VIP and reports through AwSDK against the server. */
@RunWith(RobolectricTestRunner.class)
public class AwSdkDataTest {

    @Test
    public void gameDataExchangeVipAndReports() {
        StubServer server = AppHost.server();
        AwSDK sdk = AwSDK.getInstance();
        List<String> got = new ArrayList<>();
        AppHost.startMain();
        sdk.saveUserGameData("{\"lv\":3}");
        // Saving before login only shows the aw_no_login string.
        toast(com.beldano.sdk.util.ResourceUtil.getString("aw_no_login"));
        // AwSDK.mActivity holds the MainActivity started above.
        AppHost.loginVisitor((com.aw.minsu.MainActivity) AwSDK.mActivity);

        sdk.saveUserGameData("{\"lv\":3}");
        sdk.saveGameConfigData("k1", "[1,2]");
        // The logged-in account name, read from local user info, is the key of the server-side
        // record.
        String name = com.beldano.sdk.util.MMKVUtils.getUserInfo().account;
        // Both saves complete later, so the test waits until the server holds one config key and
        // non-empty game data before reading back.
        AppHost.idleUntil("saved", () -> server.account(name).getJSONObject("game_config").size() == 1
                && !server.account(name).getString("game_data").isEmpty());
        String[] data = new String[2];
        sdk.getUserGameData(j -> data[0] = j);
        sdk.getGameConfigData("k1", j -> data[1] = j);
        AppHost.idleUntil("game data back", () -> data[1] != null && data[0] != null);
        // The data come back exactly as saved, as strings.
        assertEquals("{\"lv\":3}", data[0]);
        assertEquals("[1,2]", data[1]);

        sdk.exchangeGameProp("g7", got::add);
        AppHost.idleUntil("exchange", () -> got.size() == 1);
        assertEquals("g7", JSON.parseObject(got.get(0)).getString("good_id"));
        // A second exchange of the same good adds nothing to got and shows the already-exchanged
        // toast, so the VIP answer becomes got's second entry.
        sdk.exchangeGameProp("g7", got::add);
        toast("该道具已兑换");
        sdk.getCommunityVipInfo(got::add);
        AppHost.idleUntil("vip", () -> got.size() == 2);
        assertEquals(0, JSON.parseObject(got.get(1)).getIntValue("vip_level"));

        AdReportData ad = new AdReportData();
        ad.ecpm = "12.5";
        sdk.adReport(ad);
        GameReportData game = new GameReportData();
        game.role_id = "r9";
        game.role_level = 30;
        sdk.gameReport(game);
        // Only the ad report and the game report carry a params object; reports without one are
        // skipped below.
        AppHost.idleUntil("reports", () -> server.reports().stream().filter(o -> o.containsKey("params")).count() == 2);
        for (JSONObject o : server.reports()) {
            JSONObject p = o.getJSONObject("params");
            if (p == null) continue;
            // Reports are told apart by channel; role_level was set as the int 30 but is compared
            // as the string 30.
            if (o.getString("channel").equals("adReport")) assertEquals("12.5", p.getString("ecpm"));
            else assertTrue(p.getString("role_id").equals("r9") && p.getString("role_level").equals("30"));
        }
    }

    static void toast(String text) {
        // Polls until the latest toast equals the text, since toasts raised from callbacks appear
        // only later.
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
