package com.qihoo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.utils.thread.WorkThread;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A client of a bound service. Runnables posted with postPendingRunnable wait in a queue, on a
 * worker thread of their own, until the service is bound, and then run in the order posted.
 */
public abstract class BaseRemoteService {
	public static final String TAG = "BaseRemoteService";

	final ServiceConnectionImp serviceConnection = new ServiceConnectionImp(this, this);
	final AtomicBoolean binding = new AtomicBoolean(false);
	private final LinkedList<Runnable> pendingRunnables = new LinkedList<Runnable>();
	private final WorkThread workThread = new WorkThread(TAG);

	protected abstract Intent getBindIntent(Context context);

	protected abstract void afterBind();

	protected abstract void onServiceConnected(ComponentName name, IBinder service);

	protected abstract boolean isBound();

	/**
	 * Queues runnable. When the service is not bound it is first bound through BindServiceTask,
	 * which waits for the connection; runnables that find it still unbound stay queued for the next post.
	 */
	public void postPendingRunnable(final Context context, final Runnable runnable) {
		workThread.post(new Runnable() {
			@Override
			public void run() {
				pendingRunnables.add(runnable);
				if (!isBound() && binding.compareAndSet(false, true)) {
					new BindServiceTask(BaseRemoteService.this, context, getBindIntent(context)).run();
				}
				while (isBound() && !pendingRunnables.isEmpty()) {
					pendingRunnables.removeFirst().run();
				}
			}
		});
	}
}
