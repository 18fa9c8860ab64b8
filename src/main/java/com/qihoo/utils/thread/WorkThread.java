package com.qihoo.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread that runs posted Runnables one after another, in the order posted. Posting to a thread
 * that was never started starts it, and starting it again does nothing.
 */
public class WorkThread extends HandlerThread {

    private Handler handler;

    public WorkThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public synchronized void post(Runnable runnable) {
        if (handler == null) {
            start();
            handler = new Handler(getLooper());
        }
        handler.post(runnable);
    }
}
