/*
 * On connect, forwards the event to listener and notifies the manager via afterBind. It then
 * releases a one-shot latch that BindServiceTask waits on.
 */
package com.qihoo.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class ServiceConnectionImp implements ServiceConnection {
	final BaseRemoteService manager;
	public final CountDownLatch connected;
	public BaseRemoteService listener;
	public WeakReference binderRef;

	public ServiceConnectionImp(BaseRemoteService manager, BaseRemoteService proxyListener) {
		this.manager = manager;
		AppLog.debug(BaseRemoteService.TAG, "ServiceConnectionImp " + this);
		connected = new CountDownLatch(1);
		this.listener = proxyListener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Held weakly so this connection does not keep the binder alive.
		binderRef = new WeakReference(service);
		try {
			listener.onServiceConnected(name, service);
			manager.afterBind();
		} finally {
			// In finally so a waiting bind thread is released even if the listener or afterBind
			// throws.
			connected.countDown();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
