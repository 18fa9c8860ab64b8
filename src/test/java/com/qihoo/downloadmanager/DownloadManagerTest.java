/*
 * Runs the download manager end to end over real HTTP on a free localhost port. The handler logs
 * each path with its Range header, answers /missing with 404, and serves the rest of DATA from the
 * requested offset. Each test clears the singletons, builds a fresh manager and registers one
 * event recorder. Listener events are posted to the main looper, so tests drive it with waitFor or
 * idle. Teardown releases the latch, stops the server and waits for the download workers before
 * the next test reuses the files directory.
 */
package com.qihoo.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;

import com.android.downloader.core.DownloadTaskCleaner;
import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.appstore.downloadservice.DownloadObserver;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadTaskNumWatcher.IDownloadTaskNumObserver;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The download engine against a local server that honours Range; /slow stalls half-way until released. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The bytes come from a fixed-seed Random, so every run serves the same content, and a
     * byte-for-byte comparison exposes any misplaced range.
     */
    static final byte[] DATA = new byte[100000];
    /**
     * Tests wait until exactly this many bytes have arrived, so they know the /slow download is
     * mid-flight.
     */
    static final int HALF = 40000;

    static {
        new Random(7).nextBytes(DATA);
    }

    /**
     * The list is synchronized because server pool threads append to it while the test thread
     * reads it.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A single count-down lets every stalled response finish. tearDown also counts it down so that
     * no handler stays blocked.
     */
    final CountDownLatch release = new CountDownLatch(1);
    final Events events = new Events();
    HttpServer server;
    Context context;
    DownloadManager manager;

    /** Records what the engine tells its listeners, in order. */
    static class Events implements IDownloadServiceListener, DownloadObserver {
        final List<String> log = new ArrayList<String>();

        /** The last event told; a status is set just before its event is posted to the main thread. */
        String last() {
            return log.isEmpty() ? "" : log.get(log.size() - 1);
        }

        public IBinder asBinder() {
            return null;
        }

        public void onNotifyDownloadInfo(QHDownloadResInfo info) {
            // Only the status is logged, so tests can match strings such as "info 200".
            log.add("info " + info.mStatus);
        }

        public void onNoConnection() {
            log.add("noconn");
        }

        public void checkConditionByUser(QHDownloadResInfo info, int reason) {
            log.add("check " + reason);
        }

        public void onQueueChange(int status, String id) {
            log.add("queue " + id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, and task() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a stalled /slow handler wait without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + range);
            if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Every non-digit is stripped from the header, so "bytes=40000-" gives 40000. /norange
            // ignores the header and always serves from 0.
            int from = range == null || path.equals("/norange") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 206 is sent only when resuming past byte 0, and the declared length is always the
            // remaining bytes.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            OutputStream out = ex.getResponseBody();
            // Only a fresh /slow request stalls. Its resumed Range request and every other path
            // write to the end straight away, so the second write below is empty for them.
            int stall = path.equals("/slow") && from == 0 ? HALF : DATA.length;
            out.write(DATA, from, stall - from);
            out.flush();
            try {
                // The handler waits at most 20 seconds before writing the rest and closing.
                release.await(20, TimeUnit.SECONDS);
                out.write(DATA, stall, DATA.length - stall);
            } catch (Exception e) {
                // the client went away
            }
            ex.close();
        });
        server.start();
        // Clearing both singletons makes getInstance build a manager bound to this test's
        // application.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        manager = DownloadManager.getInstance();
        manager.registerDownloadObserver(1, events);
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        server.stop(0);
        // Waiting for idle workers keeps a finishing download from touching the next test's
        // manager or files.
        DownloadWorkers.awaitIdle();
    }

    QHDownloadResInfo task(String path) {
        QHDownloadResInfo info = new QHDownloadResInfo();
        // Ids look like t/slow, and tests use them to look up rows, map entries and queue events.
        info.id = "t" + path;
        info.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The path's leading slash gives files like dl//slow.apk under the app files directory.
        // canUseDataNet is true so that starting does not stop for the data-network check tested
        // later.
        info.savePath = new File(context.getFilesDir(), "dl/" + path + ".apk").getPath();
        info.canUseDataNet = true;
        return info;
    }

    /**
     * The helper polls for up to 15 seconds and idles the main looper on each pass so posted
     * callbacks run. It idles once more after the condition holds, so events queued with the final
     * state are delivered too.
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

    static byte[] read(QHDownloadResInfo info) throws Exception {
        return Files.readAllBytes(new File(info.savePath).toPath());
    }

    /**
     * The returned download holds at HALF with status 192 until the latch is released.
     */
    QHDownloadResInfo startStalled() throws Exception {
        final QHDownloadResInfo info = task("/slow");
        manager.startDownload(info, true);
        waitFor(() -> info.mCurrentBytes == HALF);
        assertEquals(192, info.mStatus);
        return info;
    }

    @Test
    public void downloadSavesTheServedBytesAndTellsTheListeners() throws Exception {
        final List<String> counts = new ArrayList<String>();
        manager.downloadTaskNumWatcher.addTaskNumObserver(new IDownloadTaskNumObserver() {
            public void onNewDownloadInfo(QHDownloadResInfo info) {
                counts.add("new " + info.id);
            }

            public void onDownloadTaskNumChanged(int downloading, int paused, int error, int success) {
                counts.add("running " + downloading);
            }
        });
        final QHDownloadResInfo info = startStalled();
        assertEquals(DATA.length, info.mTotalBytes);
        // At the stall the watcher has seen the new task and one running task.
        assertEquals(Arrays.asList("new t/slow", "running 1"), counts);
        release.countDown();
        waitFor(() -> events.last().equals("info 200"));
        assertArrayEquals(DATA, read(info));
        // A single request without Range shows that the stalled connection was read on to the end
        // rather than reopened.
        assertEquals(Collections.singletonList("/slow null"), requests);
        // The queue event is logged before any info event.
        assertEquals("queue t/slow", events.log.get(0));
        assertEquals("running 0", counts.get(2));
        assertTrue(info.firstDownloadTime > 0);
    }

    @Test
    public void theTaskCountsFollowRunningPausedFailedAndFinishedTasks() throws Exception {
        final List<String> counts = new ArrayList<String>();
        manager.downloadTaskNumWatcher.addTaskNumObserver(new IDownloadTaskNumObserver() {
            public void onNewDownloadInfo(QHDownloadResInfo info) {
            }

            public void onDownloadTaskNumChanged(int downloading, int paused, int error, int success) {
                counts.add(downloading + " " + paused + " " + error + " " + success);
            }
        });
        // This leaves one paused, one failed (404) and one finished task, so the last counts are
        // "0 1 1 1". Cancelling the finished one lowers success to 0 and changes nothing else.
        manager.pauseDownload(startStalled());
        QHDownloadResInfo missing = task("/missing");
        manager.startDownload(missing, true);
        QHDownloadResInfo done = task("/file");
        manager.startDownload(done, true);
        waitFor(() -> counts.get(counts.size() - 1).equals("0 1 1 1"));
        manager.cancelDownload(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 1 1 0", counts.get(counts.size() - 1));
    }

    @Test
    public void aFileThatFailsACheckAtFinishEndsInAnErrorWithTheChecksCode() throws Exception {
        // The md5 of the served bytes is written as hex zero-padded to 32 digits. /listed receives
        // it in upper case and still passes, so the comparison ignores case.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(DATA)));
        final QHDownloadResInfo length = task("/length");
        // Each task below fails exactly one finish check: an expected size one byte too large, an
        // md5 that does not match, or resType 1 on random bytes that are not an apk.
        length.mResSize = DATA.length + 1;
        final QHDownloadResInfo badMd5 = task("/md5");
        badMd5.fileMd5 = "00000000000000000000000000000000";
        final QHDownloadResInfo notApk = task("/app");
        notApk.resType = 1;
        final QHDownloadResInfo unchecked = task("/unchecked");
        unchecked.resType = 1;
        // The same non-apk bytes finish as 200 once the check is switched off.
        unchecked.needCheckAfterDownload = 0;
        final QHDownloadResInfo listed = task("/listed");
        listed.mResSize = DATA.length;
        listed.fileMd5 = md5.toUpperCase();
        for (QHDownloadResInfo info : Arrays.asList(length, badMd5, notApk, unchecked, listed)) {
            manager.startDownload(info, true);
        }
        waitFor(() -> Arrays.asList(length, badMd5, notApk, unchecked, listed).stream()
                .allMatch(info -> DownloadConsts.isStatusCompleted(info.mStatus)));
        assertEquals(DownloadConsts.ErrCode.ERR_CHECK_FILE_LENGTH_WHEN_FINISH, length.mErrorCode);
        assertEquals(DownloadConsts.ErrCode.ERR_CHECK_FILE_MD5_WHEN_FINISH, badMd5.mErrorCode);
        assertEquals(DownloadConsts.ErrCode.ERR_CHECK_FILE_NOT_APK_WHEN_FINISH, notApk.mErrorCode);
        for (QHDownloadResInfo failed : Arrays.asList(length, badMd5, notApk)) {
            assertTrue(DownloadConsts.isDownloadError(failed.mStatus));
            // A failed check resets progress to 0, so the next start fetches from the beginning.
            assertEquals("a new start fetches the whole file", 0, failed.mCurrentBytes);
        }
        assertEquals(200, unchecked.mStatus);
        assertEquals(200, listed.mStatus);
        assertEquals(0, listed.mErrorCode);
    }

    @Test
    public void pauseThenStartResumesWithARangeRequest() throws Exception {
        final QHDownloadResInfo info = startStalled();
        // Pausing sets 193 at once. After the latch is released the old connection is not read
        // further, so progress stays at HALF.
        manager.pauseDownload(info);
        assertEquals(193, info.mStatus);
        release.countDown();
        Thread.sleep(100);
        assertEquals(HALF, info.mCurrentBytes);

        manager.startDownload(info, true);
        waitFor(() -> info.mStatus == 200);
        assertArrayEquals(DATA, read(info));
        // The resume is the second request logged and asks for bytes from HALF onward.
        assertEquals("/slow bytes=" + HALF + "-", requests.get(1));
    }

    @Test
    public void resumeStartsOverWhenTheFileIsGoneOrRangeIsIgnored() throws Exception {
        final QHDownloadResInfo gone = task("/file");
        // The task claims 500 bytes but has no file on disk, so the manager requests without
        // Range.
        gone.mCurrentBytes = 500;
        manager.startDownload(gone, true);
        final QHDownloadResInfo ignored = task("/norange");
        new File(ignored.savePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ignored.savePath)) {
            out.write(new byte[300]);
        }
        ignored.mCurrentBytes = 300;
        // A 300-byte file exists, so the manager sends bytes=300-. The server answers 200 from
        // byte 0, and the saved file still ends up equal to DATA.
        manager.startDownload(ignored, true);
        waitFor(() -> gone.mStatus == 200 && ignored.mStatus == 200);
        assertArrayEquals(DATA, read(gone));
        assertArrayEquals(DATA, read(ignored));
        assertTrue(requests.contains("/file null"));
        assertTrue(requests.contains("/norange bytes=300-"));
    }

    @Test
    public void cancelRemovesTheFileAndTheRow() throws Exception {
        final QHDownloadResInfo info = startStalled();
        // Cancelling sets 490 at once. It removes the map entry, the table row and the file, and a
        // queue event is logged.
        manager.cancelDownload(info);
        assertEquals(490, info.mStatus);
        assertFalse(manager.getDownloadMap().containsKey(info.id));
        final HashMap<?, ?>[] rows = new HashMap<?, ?>[1];
        // The loaded map arrives through the callback, so waitFor polls until it is set.
        new DownloadResDB(context).load(map -> rows[0] = map);
        waitFor(() -> rows[0] != null);
        assertTrue(rows[0].isEmpty());
        assertFalse(new File(info.savePath).exists());
        assertTrue(events.log.contains("queue " + info.id));
    }

    @Test
    public void recordsWrittenByOneDatabaseLoadInANewOneAndInARestartedManager() throws Exception {
        QHDownloadResInfo done = task("/a");
        done.mStatus = 200;
        done.mCurrentBytes = 12;
        QHDownloadResInfo running = task("/b");
        running.mStatus = 192;
        DownloadResDB db = new DownloadResDB(context);
        // One record is written through insert and the other through DbInsertTask twice. Only two
        // rows load, so the second run with total bytes 12 updated the existing row.
        db.insert(running);
        new DbInsertTask(db, done).run();
        done.mTotalBytes = 12;
        new DbInsertTask(db, done).run();
        final HashMap<?, ?>[] rows = new HashMap<?, ?>[1];
        new DownloadResDB(context).load(map -> rows[0] = map);
        waitFor(() -> rows[0] != null);
        assertEquals(2, rows[0].size());
        QHDownloadResInfo loaded = (QHDownloadResInfo) rows[0].get("t/a");
        assertEquals(done.downloadUrl, loaded.downloadUrl);
        assertEquals(200, loaded.mStatus);
        assertEquals(12, loaded.mTotalBytes);

        // A rebuilt manager loads the stored rows on its own, and the task saved as running (192)
        // comes back paused (193).
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        final DownloadManager restarted = DownloadManager.getInstance();
        waitFor(() -> restarted.getDownloadMap().size() == 2);
        assertEquals(193, restarted.getDownloadMap().get("t/b").mStatus);
    }

    @Test
    public void notFoundEndsInAnErrorStatus() throws Exception {
        final QHDownloadResInfo info = task("/missing");
        manager.startDownload(info, true);
        waitFor(() -> DownloadConsts.isStatusCompleted(info.mStatus) && events.last().equals("info " + info.mStatus));
        // The HTTP 404 itself becomes the task status and counts as a download error.
        assertEquals(404, info.mStatus);
        assertTrue(DownloadConsts.isDownloadError(info.mStatus));
    }

    @Test
    public void watcherTellsNoConnectionOnlyOnTheThirdIdlePass() throws Exception {
        // A pass lasts 3 seconds in debug builds and 30 otherwise. After two passes nothing is
        // logged, and after five in total exactly one noconn is logged with no other event.
        Duration pass = Duration.ofMillis(AppLog.isDebug() ? 3000 : 30000);
        shadowOf(Looper.getMainLooper()).idleFor(pass.multipliedBy(2));
        assertFalse(events.log.contains("noconn"));
        shadowOf(Looper.getMainLooper()).idleFor(pass.multipliedBy(3));
        assertEquals(Collections.singletonList("noconn"), events.log);
    }

    @Test
    public void netWatcherPausesARunningDownloadWhenTheNetworkGoes() throws Exception {
        QHDownloadResInfo info = startStalled();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and idling five seconds pauses the running download with the
        // no-active-net code and posts info 193.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(193, info.mStatus);
        assertEquals(DownloadConsts.ErrCode.ERR_NO_ACTIVE_NET_WHEN_DOWNLOADING, info.mErrorCode);
        assertEquals("info 193", events.log.get(events.log.size() - 1));
    }

    @Test
    public void onADataNetworkATaskWaitsForTheUsersAnswer() throws Exception {
        final QHDownloadResInfo info = task("/file");
        // Starting without data-network permission stops at once with 193 and a check request to
        // the user. Declining keeps the task paused, and accepting runs it to 200.
        info.canUseDataNet = false;
        manager.startDownload(info, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(193, info.mStatus);
        assertEquals(DownloadConsts.ErrCode.ERR_DATA_NET_WHEN_CONNECT, info.mErrorCode);
        assertEquals("check " + DownloadConsts.Condition.CHECK_NET, events.log.get(events.log.size() - 1));
        manager.onCheckCondition(false, info, 1);
        assertEquals(193, info.mStatus);

        manager.onCheckCondition(true, info, 1);
        waitFor(() -> info.mStatus == 200);
        // One request in total shows that the stopped attempt never reached the server.
        assertEquals(1, requests.size());
    }

    @Test
    public void cleanerRemovesOnlyFinishedTasksPastTheirPartitionsAge() throws Exception {
        HashMap<String, QHDownloadResInfo> map = new HashMap<String, QHDownloadResInfo>();
        for (String path : new String[] {"/data", "/sdcard", "/paused"}) {
            QHDownloadResInfo info = task(path);
            info.savePath = (path.equals("/sdcard") ? path : Environment.getDataDirectory().getPath()) + "/x.apk";
            // All three tasks started three days ago, with the time counted in seconds.
            info.firstDownloadTime = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
            info.mStatus = path.equals("/paused") ? 193 : 200;
            map.put(info.id, info);
        }
        // onLoadDbFinish seeds the manager with the map. The cleaner cancels only the finished
        // task under the data directory (490) and keeps both the finished one on /sdcard and the
        // paused one.
        manager.onLoadDbFinish(map);
        DownloadTaskCleaner.cleanOldTasks();
        assertEquals(490, map.get("t/data").mStatus);
        assertEquals(new HashSet<String>(Arrays.asList("t/sdcard", "t/paused")), manager.getDownloadMap().keySet());
    }
}
