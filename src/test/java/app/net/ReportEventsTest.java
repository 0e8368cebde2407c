package app.net;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reward.EventCacheV2;
import app.reward.EventCacheV3;
import app.reward.SdkConfigApi;
import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: saved events are cached, uploaded signed to both data centres, and the caches emptied on 200. */
@RunWith(RobolectricTestRunner.class)
public class ReportEventsTest {

    @Test
    public void savedEventsReachDataCentresAndLeaveCacheEmpty() {
        StubServer server = AppHost.server();
        AppHost.startMain();
        AppHost.idleUntil("start events uploaded", () -> EventCacheV2.getEvents().isEmpty() && EventCacheV3.getEvents().isEmpty());
        AwSDK.getInstance().setReportGameId("g-77");
        MMKVUtils.saveEventData("app_contact_service");
        assertEquals(1, EventCacheV2.getEvents().size());
        assertEquals(1, EventCacheV3.getSysEvents().size());
        SdkApiFacade.reportEvents(SdkConfigApi.config);
        AppHost.idleUntil("events uploaded", () -> EventCacheV2.getEvents().isEmpty() && EventCacheV3.getEvents().isEmpty());
        int found = 0;
        for (JSONObject o : server.reports()) {
            if (String.valueOf(o.get("events")).contains("app_contact_service")) {
                found++;
                assertTrue(String.valueOf(o.get("events")).contains("\"game_id\":\"g-77\""));
            }
        }
        assertEquals(3, found);
    }
}
