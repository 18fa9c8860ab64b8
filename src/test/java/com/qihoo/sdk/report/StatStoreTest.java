/*
 * Reads back what the SDK wrote to its upload cache. packetsWith decodes each cached base64 gzip
 * packet and keeps those holding a given text. Each test starts from setUp, which grants the
 * phone-state permission, gives the storage root free space and calls StatReporter.init. The tests
 * cover sessions and their counters, header fields turned off by saveConfig, grouped exception
 * records, manual mode and StatReporter.buildParams.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.sdk.report.common.ContextPrefs;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.common.StorageFileUtil;
import com.qihoo.sdk.report.config.ConfigData;
import com.qihoo.sdk.report.network.NetworkService;
import com.qihoo.sdk.report.storage.StoreManager;
import com.qihoo.utils.AppContext;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the SDK stores: sessions, the header config and exception records, read back as the packets
 * waiting for upload.
 */
@RunWith(RobolectricTestRunner.class)
public class StatStoreTest {

    private Application app;
    private Context ctx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowStatFs.registerStats(StorageFileUtil.getStorageRoot(app), 100000, 100000, 100000);
        StatReporter.init();
        ctx = AppContext.getContext();
    }

    /** The packets waiting for upload that hold the given text, decoded. */
    private List<JSONObject> packetsWith(String text) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object packet : StoreManager.getCachedData(ctx)) {
            // Cached packets are strings; each is decoded before the text search and then parsed
            // as JSON.
            String json = ReportUtils.decodeBase64Gzip((String) packet);
            if (json.contains(text)) {
                found.add(new JSONObject(json));
            }
        }
        return found;
    }

    @Test
    public void eventAfterTheContinueWindowStartsANewSessionAndSavesTheOldAsTerminate() throws Exception {
        // The counters are read after the first event, so later checks compare against them rather
        // than fixed numbers.
        StatReporter.reportDownloadStatus("11", "com.example.s", 200, "", 255);
        JSONObject first = SessionManager.getSessionJson(ctx);
        long total = ContextPrefs.getLong(ctx, "TotalSession", 0L);
        long today = ContextPrefs.getLong(ctx, "TodaySession", 0L);

        StatReporter.reportDownloadStatus("11", "com.example.s", 201, "", 0);
        assertEquals("inside the window the session goes on", first.toString(),
                SessionManager.getSessionJson(ctx).toString());

        // Back-dating the last session time by 31000 ms puts the next event outside the continue
        // window, so a new session starts.
        SessionManager.saveSessionTime(ctx, System.currentTimeMillis() - 31000L);
        StatReporter.reportDownloadStatus("11", "com.example.s", 202, "", 0);
        assertNotEquals(first.getLong("createTime"), SessionManager.getSessionJson(ctx).getLong("createTime"));
        // Starting that session raises both TotalSession and TodaySession by one over the values
        // read earlier.
        assertEquals(total + 1, ContextPrefs.getLong(ctx, "TotalSession", 0L));
        assertEquals("same day: the day's count goes on", today + 1, ContextPrefs.getLong(ctx, "TodaySession", 0L));

        // Finds the packets that mention the first session's createTime. The last entry of the
        // last one's terminate array must be that session, closed.
        List<JSONObject> saved = packetsWith("\"createTime\":" + first.getLong("createTime"));
        JSONArray terminate = saved.get(saved.size() - 1).getJSONArray("terminate");
        JSONObject old = terminate.getJSONObject(terminate.length() - 1);
        assertEquals(first.getString("session"), old.getString("session"));
        assertTrue(old.getLong("terminateTime") >= old.getLong("createTime"));
    }

    @Test
    public void aRefusedDeviceIdStillStartsASession() throws Exception {
        // The device id read is refused, yet an event still creates a session.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        StatReporter.reportDownloadStatus("11", "com.example.s", 200, "", 255);
        assertNotNull(SessionManager.getSessionJson(ctx));
    }

    @Test
    public void saveConfigDropsTheDisabledHeaderFieldsOfTheOpenRecord() throws Exception {
        StatReporter.reportDownloadBeginInstall(1, "u", "cfg-before", "p", false);
        JSONObject before = packetsWith("cfg-before").get(0).getJSONObject("header");
        // All four header fields are present before any config is saved.
        assertTrue(before.has("mo") && before.has("im") && before.has("cp") && before.has("br"));

        StatReporter.reportDownloadBeginInstall(1, "u", "cfg-after", "p", false);
        // off = 1 + 512 + 8192 = 8705. ~off sets every other bit, so only these three fields are
        // turned off.
        long off = (1L << 0) | (1L << 9) | (1L << 13); // mo, im, cp
        // Saved after the cfg-after event. The assertions below show that only that record's
        // header loses the fields.
        StoreManager.saveConfig(ctx, new ConfigData(~off));

        JSONObject after = packetsWith("cfg-after").get(0).getJSONObject("header");
        assertFalse(after.has("mo") || after.has("im") || after.has("cp"));
        // Fields whose bits stay set, such as br, keep their values.
        assertEquals(before.getString("br"), after.getString("br"));
        assertTrue("a closed record keeps its fields", packetsWith("cfg-before").get(0)
                .getJSONObject("header").has("mo"));
    }

    @Test
    public void onErrorStoresAnExceptionRecordGroupedByItsText() throws Exception {
        String trace = "java.lang.IllegalStateException: disk full\n\tat a.B.c(B.java:7)";
        QHStatAgent.onError(ctx, trace, "dcsdk");
        // The same trace is reported twice, so both records must land in one group.
        QHStatAgent.onError(ctx, trace, "dcsdk");

        JSONArray group = packetsWith("IllegalStateException").get(0).getJSONObject("exception")
                .getJSONArray(ReportUtils.encryptString(trace));
        assertEquals(2, group.length());
        JSONObject record = group.getJSONObject(0);
        // The stacktrace is stored URL-encoded; decoding it as UTF-8 gives back the exact trace.
        assertEquals(trace, URLDecoder.decode(record.getString("stacktrace"), "utf-8"));
        assertEquals("dcsdk", record.getString("level"));
        assertEquals("1.0", record.getString("vn"));
    }

    @Test
    public void manualModeStoresEventsButStartsNoUpload() throws Exception {
        // The current logging and debug settings are kept, so only the last argument, manual mode,
        // changes and can be undone.
        boolean logging = QHStatAgent.isLoggingEnabled();
        boolean debug = QHStatAgent.isDebugMode(ctx);
        QHStatAgent.init(ctx, "appstore", logging, debug, true);
        try {
            shadowOf(app).clearStartedServices();
            StatReporter.reportDownloadBeginInstall(1, "u", "manual-seq", "p", false);
            // In manual mode no service is started, yet the event is cached exactly once.
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(1, packetsWith("manual-seq").size());
        } finally {
            // Re-init without manual mode in finally, so later tests get automatic uploads even if
            // an assertion failed.
            QHStatAgent.init(ctx, "appstore", logging, debug, false);
        }
        // Back in automatic mode, one event is enough to start NetworkService.
        StatReporter.reportDownloadBeginInstall(1, "u", "auto-seq", "p", false);
        assertEquals(NetworkService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void buildParamsAddsListAndTaskPartsOnlyWhenSet() {
        // "card", "5", "push" and "2" fill q_install, listid, from and pos. The empty third and
        // last arguments add nothing, while re=1 is always present.
        assertEquals("&pos=2&re=1&listid=5&q_install=card&from=push",
                StatReporter.buildParams("card", "5", "", "push", "2", ""));
        // A null pos prints as pos=null. The last argument adds si=77 only when set, and empty
        // first, second and fourth arguments add nothing.
        assertEquals("&pos=null&re=1&si=77", StatReporter.buildParams("", "", null, "", null, "77"));
    }
}
