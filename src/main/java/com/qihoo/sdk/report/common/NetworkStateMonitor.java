/*
 * Keeps a process-wide static set of StateListener objects and feeds them connectivity, screen-on
 * and screen-off broadcasts from a single receiver. addListener creates the set on first use, adds
 * the listener, then registers the receiver once on the application context. Each matching
 * broadcast goes from onReceive to dispatchAction. dispatchAction reads the network category and
 * availability once and calls the matching callback on every listener. removeListener only drops
 * the listener from the set, so the receiver stays registered afterwards.
 */
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class NetworkStateMonitor {

    /**
     * Null until the first addListener call. Being a HashSet, adding a listener that is already
     * present is a no-op, judged by the listener's equals and hashCode.
     */
    private static Collection listeners;
    /**
     * Makes registration happen at most once per loaded class, however many listeners are added.
     */
    private static boolean registered = false;

    /**
     * Every received action is logged, but only the three actions added to the filter are
     * dispatched.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ReportUtils.logDebug("BM", action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ReportUtils.logDebug("BM", "网络状态已经改变");
                dispatchAction(context, action);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                ReportUtils.logDebug("BM", "屏幕已解锁");
                dispatchAction(context, action);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                ReportUtils.logDebug("BM", "已锁屏");
                dispatchAction(context, action);
            }
        }
    };

    private static void registerReceiver(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registering on the application context keeps the receiver independent of the
            // lifetime of the component passed in.
            Context applicationContext = context.getApplicationContext();
            applicationContext.registerReceiver(receiver, filter);
            // Set only after registerReceiver returns, so if registration throws, the next
            // addListener tries again.
            registered = true;
        }
    }

    public static void addListener(Context context, StateListener listener) {
        if (listeners == null) {
            listeners = new HashSet();
        }
        listeners.add(listener);
        // Registration comes after the add, so a broadcast arriving right after registration
        // already sees this listener.
        registerReceiver(context);
    }

    public static void removeListener(Context context, StateListener listener) {
        if (listeners != null) {
            // The receiver is never unregistered here; once the set is empty, broadcasts still
            // arrive and dispatch to nobody.
            listeners.remove(listener);
        }
    }

    private static void dispatchAction(Context context, String action) {
        try {
            // Computed once per broadcast and shared by all listeners; an exception here means no
            // listener is called.
            int ntype = ReportUtils.getNetworkCategory(context);
            boolean connected = ReportUtils.isNetworkAvailable(context);
            // Listeners is non-null here because the receiver is only registered from addListener.
            // The loop runs over a copy, so a listener may remove itself in its callback. The try
            // wraps the whole loop, so an exception from one listener skips the remaining ones for
            // that broadcast.
            for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
                StateListener listener = (StateListener) iter.next();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    listener.onConnectivityChanged(connected, ntype);
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    listener.onScreenOn(connected, ntype);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    listener.onScreenOff(connected, ntype);
                }
            }
        } catch (Exception e) {
            ReportUtils.logError("BM", "", e);
        }
    }
}
