package com.qihoo.downloadmanager;

import static org.junit.Assert.assertTrue;

import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.utils.thread.WorkThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/**
 * For a test's @After: waits until the engine's workers and the download client's service thread
 * have done what the test started. Their last step reports the task's status to the statistics
 * SDK, which commits SharedPreferences while it holds the SDK's session lock; Robolectric clears
 * QueuedWork when a test ends, so a commit still queued then would never return, and every later
 * report would wait on that lock.
 */
public class DownloadWorkers {
    public static void awaitIdle() throws InterruptedException {
        DownloadManager manager = ReflectionHelpers.getStaticField(DownloadManager.class, "instance");
        if (manager != null) {
            ExecutorService executor = ReflectionHelpers.getField(manager, "executor");
            executor.shutdown();
            assertTrue("download workers done", executor.awaitTermination(30, TimeUnit.SECONDS));
        }
        if (DownloadObjs.appStoreServiceClient != null) {
            WorkThread thread = ReflectionHelpers.getField(DownloadObjs.appStoreServiceClient, "workThread");
            CountDownLatch done = new CountDownLatch(1);
            thread.post(done::countDown);
            assertTrue("service calls done", done.await(30, TimeUnit.SECONDS));
        }
    }
}
