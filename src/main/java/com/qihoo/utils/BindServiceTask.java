/*
 * Binds the manager's service connection, waiting up to one second per attempt for
 * onServiceConnected. It retries until isBound reports success, the connection is null, or the
 * attempts run out, then clears the manager's binding flag.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.Intent;

import com.qihoo.utils.errors.CrashReporter;

import java.util.concurrent.TimeUnit;

class BindServiceTask implements Runnable {
	final BaseRemoteService manager;
	final Context context;
	final Intent intent;

	BindServiceTask(BaseRemoteService manager, Context context, Intent intent) {
		this.manager = manager;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void run() {
		AppLog.debug(BaseRemoteService.TAG, "bindServiceImp() begin " + manager.serviceConnection + " isBinding:" + manager.binding.get());
		try {
			int retryTime = 0;
			// retryTime is checked after each attempt, so the loop makes at most 11 bindService
			// calls; continue also jumps to this check.
			do {
				retryTime++;
				AppLog.debug(BaseRemoteService.TAG, "bindServiceImp() retryTime: " + retryTime + " " + manager.serviceConnection);
				if (manager.serviceConnection != null) {
					try {
						context.bindService(intent, manager.serviceConnection, Context.BIND_AUTO_CREATE);
						try {
							AppLog.debug(BaseRemoteService.TAG, "bindServiceImp before wait " + retryTime);
							// Returns early once ServiceConnectionImp counts the latch down; after
							// the first countdown, later waits return at once.
							manager.serviceConnection.connected.await(1, TimeUnit.SECONDS);
							AppLog.debug(BaseRemoteService.TAG, "bindServiceImp after wait " + retryTime);
						} catch (InterruptedException e) {
							if (AppLog.isDebug()) {
								e.printStackTrace();
							}
						} catch (NullPointerException e) {
							CrashReporter.getInstance().report(e, "bindServiceImp_1");
						}
						if (!manager.isBound()) {
							continue;
						}
						break;
					} catch (IllegalArgumentException e) {
						CrashReporter.getInstance().report(e, ",bindServiceImp_2" + intent.toString() + " " + manager.serviceConnection);
						if (AppLog.isDebug()) {
							e.printStackTrace();
						}
					}
				} else {
					break;
				}
			} while (retryTime <= 10);
		} finally {
			// Runs on every exit path, an uncaught exception included, so another bind can start
			// afterwards.
			manager.binding.set(false);
			AppLog.debug(BaseRemoteService.TAG, "bindServiceImp() end " + manager.serviceConnection);
		}
	}
}
