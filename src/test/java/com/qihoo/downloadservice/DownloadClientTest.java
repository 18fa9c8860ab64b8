/*
 * Drives the app-facing download calls end to end. setUp starts a local HttpServer, points
 * UrlConfig at it, clears the static singletons, hands the bound DownloadService's binder to the
 * shadow application and runs initDownload. Each test then calls the helper and polls with
 * waitFor, which idles the main looper between checks. The server logs every request in requests,
 * answers the app-detail path from demoJson and serves DATA with Range support, holding responses
 * under /slow after HALF bytes until release is counted down. tearDown releases those responses,
 * stops the server and waits for the engine and service threads, so no test's work leaks into the
 * next.
 */
package com.qihoo.downloadservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.android.httpstack.client.HttpClientManager;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadmanager.DownloadWorkers;
import com.qihoo.downloadmanager.DownloadResDB;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.utils.AppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppStoreServer;

/**
 * The app-facing download calls through DownloadObjs.initDownload, the bound DownloadService and
 * the engine, against a local server that honours Range, serves the app detail of com.demo, and
 * stalls paths under /slow half-way until released.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {
    /** An apk, so that the engine's checks at finish pass. */
    static final byte[] DATA = AppStoreServer.apk("com.demo", "3", 58);
    /**
     * Byte offset where a /slow response pauses; tests wait until a record's mCurrentBytes equals
     * exactly this value before pausing, cancelling or replacing it.
     */
    static final int HALF = 20000;

    /**
     * Synchronized because the server's pool threads append while the test thread reads; each
     * entry is the path, plus "?query" when there is one, so count matches only requests sent
     * without a query.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Stays closed for the whole test so /slow responses remain stalled; tearDown counts it down
     * so those handler threads can finish.
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    String base;
    Application app;
    DownloadServiceClientHelper helper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a /slow response waiting on release
        // does not block the next request, such as a new version's download while the old one
        // stalls.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            requests.add(query == null ? path : path + "?" + query);
            OutputStream out = ex.getResponseBody();
            // The app detail gets 200 only for a query starting with pname=com.demo&, otherwise
            // 404 with the same body; its data is demoJson("3"), so a package lookup leads to
            // /files/demo3.apk.
            if (path.equals("/Iservice/AppDetail")) {
                byte[] body = ("{\"errno\":\"0\",\"data\":" + demoJson("3") + "}").getBytes("UTF-8");
                ex.sendResponseHeaders(query.startsWith("pname=com.demo&") ? 200 : 404, body.length);
                out.write(body);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped, so an open range such as bytes=20000- yields 20000;
            // with no Range header the response starts at byte 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resumed request gets 206 and declares only the remaining bytes as its length.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            // Where the first write stops: on /slow it is HALF, or the resume offset if that is
            // further; elsewhere it is the whole body. Example: a fresh /slow request writes bytes
            // 0 to 19999 and then waits, while one resuming at 20000 writes nothing before
            // waiting.
            int stall = path.startsWith("/slow") ? Math.max(HALF, from) : DATA.length;
            out.write(DATA, from, stall - from);
            out.flush();
            try {
                // Every path waits here, but outside /slow the second write is empty and the
                // client already has the whole declared length after the flush.
                release.await(20, TimeUnit.SECONDS);
                out.write(DATA, stall, DATA.length - stall);
            } catch (Exception e) {
                // the client went away
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sends the detail request made by downloadPackage to this server.
        UrlConfig.defaultHost = base + "/";
        // Clearing these statics makes the next init build a fresh context, DownloadManager and
        // HTTP client for this test instead of reusing an earlier test's.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpClientManager.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        // The host's part: bindService for DownloadService's intent gets the binder of a service set up here.
        Intent intent = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(intent));
        // Wi-Fi by default; the batch test switches to a mobile network.
        network(ConnectivityManager.TYPE_WIFI);
        init();
    }

    @After
    public void tearDown() throws Exception {
        // Release comes first so stalled /slow handlers can write the rest, or fail, and close
        // before the server stops.
        release.countDown();
        server.stop(0);
        DownloadWorkers.awaitIdle();
    }

    /**
     * Wires every component through initDownload; helper is read again after each call so it
     * matches the latest init, as in the pruning test.
     */
    void init() {
        DownloadObjs.initDownload(new DownloadInfoMgr(), new DownloadSuccessAction(), new DownloadServiceDelegate(),
                new CheckDownloadConditionUI(), new DownloadNotifyManager(), new DefaultDownloadParaComposer(),
                new DownloadTaskEngine(), new ApkDataZipDownload(), new RootHandler(), new UiFront());
        helper = DownloadObjs.downloadServiceClientHelper;
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The app detail served for com.demo. Its size is DATA's length and its url is
     * /files/demo<version>.apk on this server, so version "4" resolves to /files/demo4.apk.
     */
    String demoJson(String version) {
        return "{\"package_name\":\"com.demo\",\"name\":\"Demo\",\"version_code\":\"" + version
                + "\",\"size\":" + DATA.length + ",\"download_url\":\"" + base + "/files/demo" + version + ".apk\"}";
    }

    /**
     * A null url keeps the detail's /files url; a given one, such as a /slow path, replaces it.
     */
    ApkResInfo demoApp(String version, String url) throws Exception {
        ApkResInfo info = new ApkResInfo();
        info.parse(new JSONObject(demoJson(version)));
        info.downloadUrl = url == null ? info.downloadUrl : url;
        return info;
    }

    /**
     * Polls every 5 ms for up to 15 seconds and idles the main looper each round so callbacks that
     * workers post there run; the last idle flushes posts made just as the condition became true.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started; a finished download starts the installer just after its status is set. */
    Intent started() throws Exception {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * App records are keyed by package, underscore and version, as in com.demo_3.
     */
    static QHDownloadResInfo byId(String id) {
        return DownloadObjs.downloadInfoMgr.getDownloadInfoById(id);
    }

    static boolean finished(QHDownloadResInfo info) {
        return info != null && info.mStatus == 200;
    }

    /**
     * Counts exact entries, so a request that carried a query string is not counted.
     */
    int count(String request) {
        return Collections.frequency(requests, request);
    }

    static byte[] read(QHDownloadResInfo info) throws Exception {
        return Files.readAllBytes(new File(info.savePath).toPath());
    }

    /**
     * A record of resource type 1 with package p.<id>, url /files/<id> and a file in the app's
     * files dir, with no check after download and data networks allowed; status and error code
     * come from the caller.
     */
    QHDownloadResInfo task(String id, int status, int error) {
        QHDownloadResInfo info = new QHDownloadResInfo();
        info.id = id;
        info.resType = 1;
        info.resPackageName = "p." + id;
        info.downloadUrl = base + "/files/" + id;
        info.savePath = new File(app.getFilesDir(), id + ".apk").getPath();
        info.mStatus = status;
        info.mErrorCode = error;
        info.needCheckAfterDownload = 0;
        info.canUseDataNet = true;
        return info;
    }

    @Test
    public void downloadOfAnAppSavesItsFileNotifiesAndInstallsIt() throws Exception {
        helper.download(demoApp("3", null));
        waitFor(() -> finished(byId("com.demo_3")));
        QHDownloadResInfo info = byId("com.demo_3");
        assertArrayEquals(DATA, read(info));
        // The file lands in a 360Download folder, named after the record id.
        assertTrue(info.savePath.endsWith("/360Download/com.demo_3.apk"));
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(info.savePath, install.getData().getPath());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification remains for the finished download.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void downloadUrlMakesAUrlRecordAndDownloadsIt() throws Exception {
        String url = base + "/files/doc.pdf";
        helper.downloadUrl(url, null, "Doc", "test");
        waitFor(() -> finished(DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url)));
        QHDownloadResInfo info = DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url);
        // A plain url makes a record of type 8 that keeps the given source in downloadFrom and is
        // saved under its own file name, doc.pdf.
        assertEquals(8, info.resType);
        assertEquals("test", info.downloadFrom);
        assertTrue(info.savePath.endsWith("/360Download/doc.pdf"));
        assertArrayEquals(DATA, read(info));
        assertNull("autoInstall 0 installs nothing", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadPackageFetchesTheDetailThenDownloadsTheApp() throws Exception {
        helper.downloadPackage("com.demo", "正在下载", null, "detail", 0, 0, 0);
        // The toast passed in is shown at once, before the detail request has been answered.
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> finished(byId("com.demo_3")));
        // The first request is the detail lookup and the second is the apk url taken from its
        // answer.
        assertTrue(requests.get(0).startsWith("/Iservice/AppDetail?pname=com.demo&os="));
        assertEquals("/files/demo3.apk", requests.get(1));
        assertArrayEquals(DATA, read(byId("com.demo_3")));
    }

    @Test
    public void pauseAndCancelReachTheEngineThroughTheBoundService() throws Exception {
        String url = base + "/slow/a.apk";
        helper.downloadUrl(url, null, "Slow", "test");
        // Waits until exactly HALF bytes have arrived, which is where the server stalls the
        // response.
        waitFor(() -> DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url) != null
                && DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url).mCurrentBytes == HALF);
        QHDownloadResInfo info = DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url);
        helper.pause(info);
        waitFor(() -> info.mStatus == 193);
        // Pause went through the bound service, so its remote binder must be set by now.
        assertNotNull(DownloadObjs.appStoreServiceClient.remoteService);
        helper.cancel(info);
        // Cancel removes the record and deletes its partial file; the record object is left with
        // status 490.
        waitFor(() -> DownloadObjs.downloadInfoMgr.getDownloads().isEmpty() && !new File(info.savePath).exists());
        assertEquals(490, info.mStatus);
    }

    @Test
    public void aFinishedRecordIsReportedDoneUntilReDownloadStartsItAgain() throws Exception {
        String url = base + "/files/tool.apk";
        // With this form a finished download starts the installer, which the four-argument form
        // above does not do.
        helper.downloadUrl(url, null, "Tool", 0, "test", 1);
        waitFor(() -> finished(DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url)));
        QHDownloadResInfo info = DownloadObjs.downloadInfoMgr.getDownloadInfoByUrl(url);
        assertNotNull(started());
        // Asking again for a finished url starts the installer at once with no new server request,
        // so the count stays at one.
        helper.downloadUrl(url, null, "Tool", 0, "test", 1);
        assertNotNull("installed again without a request", shadowOf(app).getNextStartedActivity());
        assertEquals(1, count("/files/tool.apk"));

        helper.reDownload(info.id);
        // The same record object returns to 200 after a second request, so reDownload reuses the
        // record instead of making a new one.
        waitFor(() -> count("/files/tool.apk") == 2 && finished(info));
        assertArrayEquals(DATA, read(info));
        assertNotNull(started());
        helper.downloadUrl(url, null, "Tool", 0, "test", 1);
        assertNotNull("done again once the re-download ran", shadowOf(app).getNextStartedActivity());
        assertEquals(2, count("/files/tool.apk"));
        assertEquals(200, info.mStatus);
    }

    @Test
    public void batchDownloadStartsErrorMergeRecordsFirstAndSkipsRunningOnes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        final List<String> started = Collections.synchronizedList(new ArrayList<String>());
        // Records the order in which the engine announces new downloads.
        DownloadManager.getInstance().downloadTaskNumWatcher.addTaskNumObserver(new DownloadTaskNumWatcher.IDownloadTaskNumObserver() {
            public void onNewDownloadInfo(QHDownloadResInfo info) {
                started.add(info.id);
            }

            public void onDownloadTaskNumChanged(int downloading, int paused, int error, int success) {
            }
        });
        HashMap<String, QHDownloadResInfo> map = new HashMap<String, QHDownloadResInfo>();
        // HashMap walks "a" before "b": the 2007 record is put second.
        map.put("a", task("a", 193, 0));
        map.put("b", task("b", 493, 2007));
        map.put("c", task("c", 192, 0));
        helper.batchDownload(map, 2, true);
        waitFor(() -> finished(map.get("a")) && finished(map.get("b")));
        // b, the 2007 record, is announced before a; c, at status 192, keeps its status and is
        // never requested.
        assertEquals(Arrays.asList("b", "a"), started);
        assertEquals(192, map.get("c").mStatus);
        assertFalse(requests.contains("/files/c"));
        // After the batch, isNeedCheck(2) must be false and a's wifi auto-download flag must be
        // "0".
        assertFalse(DownloadObjs.checkDownloadConditionUI.isNeedCheck(2));
        assertEquals("0", map.get("a").getWifiAutoDownload());
    }

    @Test
    public void aRunningAppIsNotStartedTwiceAndANewVersionCancelsTheOld() throws Exception {
        // The /slow url makes version 3 stall at HALF bytes.
        helper.download(demoApp("3", base + "/slow/demo3.apk"));
        waitFor(() -> byId("com.demo_3") != null && byId("com.demo_3").mCurrentBytes == HALF);
        QHDownloadResInfo old = byId("com.demo_3");
        helper.download(demoApp("3", base + "/slow/demo3.apk"));
        // The second request for the running app is ignored, so mDownloadTimes stays at 1.
        assertEquals(1, old.mDownloadTimes);

        // Version 4 downloads from /files and ends the stalled version 3, whose record is removed
        // with status 490; /slow/demo3.apk was requested only once.
        helper.download(demoApp("4", null));
        waitFor(() -> finished(byId("com.demo_4")) && byId("com.demo_3") == null);
        assertEquals(490, old.mStatus);
        assertEquals(1, count("/slow/demo3.apk"));
    }

    @Test
    public void theClientPrunesOldFinishedRecordsOnceTheyAreLoaded() throws Exception {
        long now = System.currentTimeMillis();
        QHDownloadResInfo old = task("old", 200, 0);
        QHDownloadResInfo recent = task("recent", 200, 0);
        // Both records are finished and have files; old gets a firstDownloadTime 15 days back, in
        // seconds, and recent gets the current time.
        for (QHDownloadResInfo info : new QHDownloadResInfo[] {old, recent}) {
            Files.write(new File(info.savePath).toPath(), DATA);
            info.firstDownloadTime = now / 1000 - (info == old ? 15 * 24 * 3600 : 0);
            new DownloadResDB(app).insert(info);
        }
        // Eight days in milliseconds, 691,200,000, so old's file also looks stale.
        new File(old.savePath).setLastModified(now - 8 * 24 * 3600 * 1000L);
        // Dropping the manager makes init build a new one that loads both records from
        // DownloadResDB, and that load is where old is pruned and its file deleted.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        init();
        waitFor(() -> DownloadObjs.downloadInfoMgr.getDownloads().keySet().equals(Collections.singleton("recent"))
                && !new File(old.savePath).exists());
        assertTrue(new File(recent.savePath).exists());
    }

    @Test
    public void composerPicksTheSaveFolderAndKeepsWhatIsSet() {
        DefaultDownloadParaComposer composer = new DefaultDownloadParaComposer();
        QHDownloadResInfo phone = task("x", 0, 0);
        phone.savePath = null;
        phone.versionCode = "7";
        // onlyToDataDir 1 puts the file in the files dir under 360Download, named
        // package_version.apk (here p.x_7.apk), and the preset autoInstall 0 is kept.
        phone.onlyToDataDir = 1;
        phone.autoInstall = 0;
        composer.compose(phone);
        assertEquals(new File(app.getFilesDir(), "360Download/p.x_7.apk").getPath(), phone.savePath);
        assertEquals(0, phone.autoInstall);

        QHDownloadResInfo url = new QHDownloadResInfo();
        // A url record's file name is the last path segment without its query, here file.bin.
        url.downloadUrl = "http://host/dir/file.bin?x=1";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted the folder goes there, and autoInstall becomes 1.
        composer.compose(url);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "360Download/file.bin").getPath(), url.savePath);
        assertEquals(1, url.autoInstall);
        // Composing again keeps a path that is already set.
        composer.compose(url);
        assertTrue(url.savePath.startsWith(Environment.getExternalStorageDirectory().getPath()));

        url.savePath = null;
        // With storage removed and no path set, the folder falls back to the files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        composer.compose(url);
        assertEquals(new File(app.getFilesDir(), "360Download/file.bin").getPath(), url.savePath);
    }
}
