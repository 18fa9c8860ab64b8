/*
 * Follows a report event end to end. StatReporter writes it to the store's cache, and the store
 * asks for NetworkService. The test builds that service from the recorded intent and moves the
 * clock on by the upload interval. await then polls until ReportServer has the packet. The server
 * and report URLs are set once for the whole class. Each test waits for the service to stop
 * itself. One test stops the server to check that the packet is kept and sent on the next pass.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.StorageFileUtil;
import com.qihoo.sdk.report.network.NetworkService;
import com.qihoo.sdk.report.storage.StoreManager;
import com.qihoo.utils.AppContext;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.ReportServer;

/**
 * An event goes from StatReporter through the store and NetworkService to the report server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    /** One stand-in for the sandbox: HttpNetwork copies REPORT_URL when it is first loaded. */
    private static ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp creates the server and sets both report URLs. Later tests reuse
        // them.
        if (server == null) {
            server = new ReportServer(0);
            ReportConfig.REPORT_URL = server.url();
            ReportConfig.ALT_REPORT_URL = server.url();
        }
        app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted before init, so the SDK's device queries see it
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Registers block counts for the storage root, so checks on free space see room to write
        // the cache.
        ShadowStatFs.registerStats(StorageFileUtil.getStorageRoot(app), 100000, 100000, 100000);
        StatReporter.init();
    }

    /**
     * Polls up to 500 times. Each pass idles the main looper, so work posted there runs, then
     * sleeps 20 ms, about ten seconds in all. A final check asserts with the given message, so a
     * timeout names what never happened.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    /** The packet the server got that holds this text, or null. */
    private static JSONObject receivedWith(String text) throws Exception {
        // Returns the first received body whose raw JSON text contains the text, parsed as JSON.
        for (String json : server.received()) {
            if (json.contains(text)) {
                return new JSONObject(json);
            }
        }
        return null;
    }

    /** The event of the packet whose segments hold this text. */
    private static JSONObject eventWith(JSONObject packet, String text) throws Exception {
        JSONArray events = packet.getJSONArray("event");
        for (int i = 0; i < events.length(); i++) {
            // Matches on the seg object's JSON text, so any key or value in it can be searched.
            if (events.getJSONObject(i).getJSONObject("seg").toString().contains(text)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean cachedWith(String text) {
        for (Object packet : StoreManager.getCachedData(AppContext.getContext())) {
            // Cached packets are base64-encoded gzip strings; each is decoded before the text
            // search.
            if (ReportUtils.decodeBase64Gzip((String) packet).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The service that the store asked for, built from the intent it sent. */
    private ServiceController<NetworkService> startedService() {
        // Robolectric records started services without running them, so the service is built from
        // the same intent the store sent. startCommand(0, 1) passes no flags and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("the store starts NetworkService", intent);
        assertEquals(NetworkService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void eventIsStoredThenUploadedAtTheIntervalAndTheServiceStops() throws Exception {
        // The arguments show up later in seg: code 3 and isDiffUpdate true, with the sequence id
        // used for lookup.
        StatReporter.reportDownloadBeginInstall(3, "http://apps.example/a.apk", "seq-1", "com.example.a", true);
        // The event is in the cache before any upload has happened.
        assertTrue(cachedWith("seq-1"));

        final ServiceController<NetworkService> service = startedService();
        // Moving the clock forward by one upload interval lets the service's timed pass run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ReportConfig.getUploadInterval(app)));
        await("server received the event", () -> receivedWith("seq-1") != null);

        JSONObject packet = receivedWith("seq-1");
        JSONObject header = packet.getJSONObject("header");
        assertEquals("appstore", header.getString("k"));
        assertTrue(header.has("mo") && header.has("vn") && header.has("tt"));
        JSONObject event = eventWith(packet, "seq-1");
        assertEquals("download_begin_install", event.getString("key"));
        JSONObject seg = event.getJSONObject("seg");
        assertEquals("seq-1", seg.getString("sequenceId"));
        assertEquals(3, seg.getInt("code"));
        assertTrue(seg.getBoolean("isDiffUpdate"));
        assertEquals(1, event.getInt("acc"));

        // The service stops itself once nothing is left to send. Only then is the cache expected
        // to be empty of this packet.
        await("service stops once idle", () -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse("sent packets leave the backup file", cachedWith("seq-1"));
        service.destroy();
    }

    @Test
    public void downloadStatusEventsOfTheL9FileAreUploadedToo() throws Exception {
        // A download status report is sent under the key __DC_DOWN_STATUS_.
        StatReporter.reportDownloadStatus("si-9", "com.example.c", 200, "", 0);
        final ServiceController<NetworkService> service = startedService();
        ShadowSystemClock.advanceBy(Duration.ofMillis(ReportConfig.getUploadInterval(app)));
        await("server received the status", () -> receivedWith("si-9") != null);
        assertEquals("__DC_DOWN_STATUS_", eventWith(receivedWith("si-9"), "si-9").getString("key"));
        await("service stops once idle", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void immediateStartUploadsWithoutWaitingForTheInterval() throws Exception {
        QHStatAgent.onError(AppContext.getContext(), "java.lang.RuntimeException: now", "dcsdk");
        // Clears the start that onError may have caused, so startedService sees the one from
        // handleStartup.
        shadowOf(app).clearStartedServices();
        // With true, handleStartup starts the upload at once; this test never moves the clock.
        ReportUtils.handleStartup(AppContext.getContext(), true);
        final ServiceController<NetworkService> service = startedService();
        // The trace arrives URL-encoded, so ': ' is searched for as %3A followed by '+'.
        await("server received it", () -> receivedWith("RuntimeException%3A+now") != null);
        await("service stops once idle", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void packetStaysWhileServerIsDownAndGoesOnTheNextPass() throws Exception {
        // The port is kept so the restarted server listens where the SDK already sends.
        int port = server.getPort();
        server.stop();
        boolean up = false;
        try {
            StatReporter.reportDownloadCheck(true, false, true, true, false, "http://apps.example/b.apk",
                    null, null, "sig-down", "l", 10L, 9L, "m1", "m2");
            final ServiceController<NetworkService> service = startedService();
            ShadowSystemClock.advanceBy(Duration.ofMillis(ReportConfig.getUploadInterval(app)));
            // With the server down, the pass fails, and isUploadFailed reports it.
            await("upload marked failed", () -> QHStatAgent.isUploadFailed());
            assertTrue("packet stays", cachedWith("sig-down"));
            // The service keeps running while a packet is still waiting.
            assertFalse(shadowOf(service.get()).isStoppedBySelf());

            // up is set right after the restart, so the finally block does not start a second
            // server.
            server = new ReportServer(port);
            up = true;
            ShadowSystemClock.advanceBy(Duration.ofMillis(ReportConfig.getUploadInterval(app)));
            await("next pass sends it", () -> receivedWith("sig-down") != null);
            JSONObject event = eventWith(receivedWith("sig-down"), "sig-down");
            assertEquals("__DC_DOWN__CHECK", event.getString("key"));
            JSONObject seg = event.getJSONObject("seg");
            assertEquals("length", seg.getString("action"));
            JSONObject header = receivedWith("sig-down").getJSONObject("header");
            // The next successful packet carries pp 1 and an er field from the failed attempt.
            assertEquals("the failed channel rides along", 1, header.getInt("pp"));
            assertTrue(header.has("er"));
            await("service stops once idle", () -> shadowOf(service.get()).isStoppedBySelf());
            assertFalse(cachedWith("sig-down"));
            service.destroy();
        } finally {
            // If an assertion failed before the restart, this brings the server back for later
            // tests.
            if (!up) {
                server = new ReportServer(port);
            }
        }
    }
}
