/*
 * Client subclasses BaseRemoteService and stores the binder it is given. Robolectric is set to
 * return a known binder for Client's bind intent. Two runnables are posted before any connection
 * exists, and they must not run yet. They must then run in posting order once the main looper
 * delivers the connection. The runnables record their names in a list shared between threads.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRemoteServiceTest {
    /**
     * The list is synchronized because runnables may add to it from another thread while the test
     * thread reads it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private class Client extends BaseRemoteService {
        /**
         * volatile because the main thread sets it on connection while other threads read it.
         */
        volatile IBinder service;

        @Override
        protected Intent getBindIntent(Context context) {
            // The shadow maps an intent equal to this one to the test's binder.
            return new Intent().setClassName(context, "com.appstore.RemoteService");
        }

        @Override
        protected void afterBind() {
        }

        @Override
        protected void onServiceConnected(ComponentName name, IBinder service) {
            this.service = service;
        }

        @Override
        protected boolean isBound() {
            // Bound means a binder has arrived. Before that, posted runnables wait.
            return service != null;
        }
    }

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                // " on main" is added when a runnable runs on the main looper. The expected list
                // has no suffix, so both must run off the main thread.
                calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }
        };
    }

    @Test
    public void queuedRunnablesRunInOrderOnceTheServiceIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Client client = new Client();
        Binder binder = new Binder();
        // Robolectric hands this binder to any bindService call with an equal intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(client.getBindIntent(app),
                new ComponentName(app, "com.appstore.RemoteService"), binder);

        client.postPendingRunnable(app, record("first"));
        client.postPendingRunnable(app, record("second"));
        // 100 ms gives a wrongly eager runnable time to run before the emptiness check.
        Thread.sleep(100);
        assertTrue("nothing runs before the connection", calls.isEmpty());
        // The connection is delivered on the main thread while BindServiceTask waits for it.
        long end = System.currentTimeMillis() + 5000;
        // Idling the main looper delivers the connection; the loop gives up after five seconds.
        while (calls.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("first", "second"), calls);
        assertEquals(binder, client.service);
    }
}
