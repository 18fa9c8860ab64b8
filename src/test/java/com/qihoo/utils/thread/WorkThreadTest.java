package com.qihoo.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkThreadTest {
    @Test
    public void postStartsTheThreadAndRunsRunnablesInOrderOnIt() throws Exception {
        final WorkThread thread = new WorkThread("checkDownloadSize");
        final List<Object> runs = Collections.synchronizedList(new ArrayList<Object>());
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            thread.post(new Runnable() {
                @Override
                public void run() {
                    runs.add(Thread.currentThread() == thread ? n : "wrong thread");
                }
            });
        }
        thread.start(); // a second start does nothing
        thread.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.<Object>asList(0, 1, 2), runs);
        thread.quit();
    }
}
