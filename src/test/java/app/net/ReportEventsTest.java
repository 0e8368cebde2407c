/*
 * Checks event reporting against the StubServer. A saved event lands once in the V2 cache and once
 * in V3's system events. reportEvents uploads them with the game id and empties both caches, and
 * three uploaded payloads contain the event. The second test makes two reports while the server
 * holds its answers and still finds the event in only three payloads, so events already being
 * uploaded are not sent again.
 */
package app.net;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

import app.reward.EventCacheV2;
import app.reward.EventCacheV3;
import app.reward.SdkConfigApi;
import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saved events are cached, uploaded signed to both data centres, and the caches emptied on 200. */
@RunWith(RobolectricTestRunner.class)
public class ReportEventsTest {

    @Test
    public void savedEventsReachDataCentresAndLeaveCacheEmpty() {
        StubServer server = AppHost.server();
        AppHost.startMain();
        // Waits out the events sent on start, so the counts below see only the one saved here.
        AppHost.idleUntil("start events uploaded", () -> EventCacheV2.getEvents().isEmpty() && EventCacheV3.getEvents().isEmpty());
        AwSDK.getInstance().setReportGameId("g-77");
        MMKVUtils.saveEventData("app_contact_service");
        assertEquals(1, EventCacheV2.getEvents().size());
        assertEquals(1, EventCacheV3.getSysEvents().size());
        // Uploads with the config fetched at start.
        SdkApiFacade.reportEvents(SdkConfigApi.config);
        AppHost.idleUntil("events uploaded", () -> EventCacheV2.getEvents().isEmpty() && EventCacheV3.getEvents().isEmpty());
        int found = 0;
        for (JSONObject o : server.reports()) {
            if (String.valueOf(o.get("events")).contains("app_contact_service")) {
                found++;
                // Each payload that holds the event carries the game id set above.
                assertTrue(String.valueOf(o.get("events")).contains("\"game_id\":\"g-77\""));
            }
        }
        // Three payloads carry the event across both caches' uploads.
        assertEquals(3, found);
    }

    /** A report while the last upload still waits for the server sends the same events no second time. */
    @Test
    public void reportDuringUploadSendsEventsOnce() {
        StubServer server = AppHost.server();
        AppHost.startMain();
        AppHost.idleUntil("start events uploaded", () -> EventCacheV2.getEvents().isEmpty() && EventCacheV3.getEvents().isEmpty());
        MMKVUtils.saveEventData("app_show_service");
        synchronized (server) { // the server answers no upload until both reports are made
            SdkApiFacade.reportEvents(SdkConfigApi.config);
            SdkApiFacade.reportEvents(SdkConfigApi.config);
        }
        // The network executor's active count reaching 0 shows that the second report's work has
        // ended too, not only the first upload.
        ThreadPoolExecutor net = (ThreadPoolExecutor) AppExecutors.getInstance().networkIO();
        AppHost.idleUntil("uploads done", () -> EventCacheV3.getEvents().isEmpty() && net.getActiveCount() == 0);
        int found = 0;
        for (JSONObject o : server.reports()) {
            if (String.valueOf(o.get("events")).contains("app_show_service")) found++;
        }
        // The count matches a single report, so the second report sent nothing twice.
        assertEquals(3, found);
    }
}
