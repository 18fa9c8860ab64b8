/*
 * Hands a map to a DbLoadListener when run, so that callback executes on whichever thread or
 * handler runs this runnable.
 */
package com.qihoo.downloadmanager;

import java.util.HashMap;

class DbLoadFinishNotifier implements Runnable {
    final DownloadResDB resDb;
    final DbLoadListener listener;
    final HashMap map;

    DbLoadFinishNotifier(DownloadResDB downloadResDB, DbLoadListener dbLoadListener, HashMap hashMap) {
        this.resDb = downloadResDB;
        this.listener = dbLoadListener;
        this.map = hashMap;
    }

    public void run() {
        this.listener.onLoadDbFinish(this.map);
    }
}
