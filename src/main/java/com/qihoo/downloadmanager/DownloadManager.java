/*
 * Runs downloads and reports them. startDownload records a task in the shared map, saves it
 * through DownloadResDB and submits download to the worker pool. download streams the HTTP body
 * into savePath and always ends in finish, which checks the file and then saves and reports the
 * final status. pause and cancel only change a task's control and status under its lock; the
 * worker notices through isCurrent and stops. Each event is posted to the main looper, where
 * downloadTaskNumWatcher hears it before a copy of the listener list.
 */
package com.qihoo.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.downloader.core.DownloadController;
import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.appstore.downloadservice.DownloadObserver;
import com.qihoo.appstore.downloadthread.DownloadDbThreadStarter;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.DownloadConsts.ErrCode;
import com.qihoo.download.base.DownloadConsts.Status;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.downloadservice.DownloadTaskNumWatcher;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.FormatUtils;
import com.qihoo.utils.HashUtils;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;

/**
 * The download engine: downloads each task over HTTP on a small pool of worker threads into its
 * savePath, resuming from mCurrentBytes, checks the file at finish unless needCheckAfterDownload is
 * 0, keeps the tasks in DownloadResDB and tells the listeners of every change on the main thread.
 */
public class DownloadManager implements DownloadController, DbLoadListener {
    private static final String TAG = "DownloadManager";
    /** mControl values: a worker goes on only while its task's control is CONTROL_RUN. */
    private static final int CONTROL_RUN = 0;
    /**
     * Set by pause, by cancel, and on an older object replaced by startDownload.
     */
    private static final int CONTROL_PAUSED = 1;
    /**
     * At most three tasks transfer at once; later submissions wait in the pool's queue.
     */
    private static final int WORKERS = 3;
    /**
     * Used both for connecting and for each read.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Event kinds for notifyListeners. ADDED and REMOVED reach listeners only as onQueueChange,
     * and only listeners that are DownloadObservers.
     */
    private static final int EVENT_CHANGE = 0;
    private static final int EVENT_ADDED = 1;
    private static final int EVENT_REMOVED = 2;
    private static final int EVENT_NO_CONNECTION = 3;
    private static final int EVENT_CHECK_NET = 4;

    private static DownloadManager instance;

    /** Hears every change, and counts the running tasks for its own observers. */
    public final DownloadTaskNumWatcher downloadTaskNumWatcher = new DownloadTaskNumWatcher();
    /**
     * Keyed by task id and guarded by its own monitor; getDownloadMap hands out copies of it.
     */
    private final HashMap<String, QHDownloadResInfo> downloads = new HashMap<String, QHDownloadResInfo>();
    /**
     * Guarded by its own monitor. Insertion order sets notification order; putting a key again
     * replaces its listener but keeps that key's place.
     */
    private final LinkedHashMap<Integer, IDownloadServiceListener> listeners = new LinkedHashMap<Integer, IDownloadServiceListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(WORKERS);
    private final DownloadWatcher watcher = new DownloadWatcher();
    private final DownloadNetWatcher netWatcher = new DownloadNetWatcher(this);
    private final DownloadResDB resDB;

    private DownloadManager(Context context) {
        resDB = new DownloadResDB(context);
    }

    /** The first call loads the saved tasks and starts the watchers. */
    public static synchronized DownloadManager getInstance() {
        // The method is synchronized, so two first calls cannot create two engines.
        if (instance == null) {
            instance = new DownloadManager(AppContext.getContext());
            DownloadDbThreadStarter.startThread();
            // this is the DbLoadListener, so saved tasks arrive later in onLoadDbFinish and merge
            // with any started meanwhile.
            instance.resDB.load(instance);
            instance.watcher.startMonitor(instance);
            instance.netWatcher.startMonitor();
        }
        return instance;
    }

    @Override
    public HashMap<String, QHDownloadResInfo> getDownloadMap() {
        // A shallow copy: the map is new, but the info objects are the live ones and keep
        // changing.
        synchronized (downloads) {
            return new HashMap<String, QHDownloadResInfo>(downloads);
        }
    }

    @Override
    public void notifyNoConnection() {
        // No task goes with this event; listeners get only onNoConnection.
        notifyListeners(EVENT_NO_CONNECTION, null);
    }

    /** A listener's key must be the same in both calls. */
    public void registerDownloadObserver(int key, IDownloadServiceListener listener) {
        synchronized (listeners) {
            listeners.put(key, listener);
        }
    }

    public void unRegisterDownloadObserver(int key, IDownloadServiceListener listener) {
        synchronized (listeners) {
            // Removes only if this same object is still registered, so a late unregister cannot
            // drop a newer listener put under the same key.
            if (listeners.get(key) == listener) {
                listeners.remove(key);
            }
        }
    }

    /** Saved tasks join those started meanwhile; one that was downloading when the process ended is paused. */
    @Override
    public void onLoadDbFinish(HashMap hashMap) {
        for (Object value : hashMap.values()) {
            QHDownloadResInfo info = (QHDownloadResInfo) value;
            // Marked paused before joining the map, since no worker of this process is running it.
            if (DownloadConsts.isStatusDownloading(info.mStatus)) {
                info.mStatus = Status.STATUS_PAUSED;
            }
            synchronized (downloads) {
                // A task started under this id before the load finished wins; the saved record is
                // dropped without an event.
                if (downloads.containsKey(info.id)) {
                    continue;
                }
                downloads.put(info.id, info);
            }
            notifyListeners(EVENT_ADDED, info);
        }
    }

    /**
     * Queues info unless it is already queued or running. On a data network a task that may not
     * use it waits, paused, for the user's answer (onCheckCondition).
     */
    public void startDownload(QHDownloadResInfo info, boolean front) {
        AppLog.debug(TAG, "startDownload " + info.id + " " + info.mStatus + " front " + front);
        QHDownloadResInfo old;
        synchronized (downloads) {
            // The new object takes the id's place even if the call returns below.
            old = downloads.put(info.id, info);
        }
        if (old == null) {
            notifyListeners(EVENT_ADDED, info);
        } else if (old != info) {
            // A replaced object gets paused control, so any worker still running it stops at its
            // next isCurrent check.
            old.syncSetControl(CONTROL_PAUSED);
        }
        final int run;
        synchronized (info) {
            // A task the engine already counts as downloading keeps its run; only the map entry
            // may have changed.
            if (DownloadConsts.isStatusDownloading(info.mStatus)) {
                return;
            }
            info.mControl = CONTROL_RUN;
            info.mErrorCode = 0;
            // A re-download request is used up once its run starts.
            info.reDownload = false;
            if (NetUtils.isDataNetwork() && !info.canUseDataNet) {
                info.mErrorCode = DownloadConsts.ErrCode.ERR_DATA_NET_WHEN_CONNECT;
                info.mStatus = Status.STATUS_PAUSED;
            } else {
                info.mStatus = Status.STATUS_PENDING;
            }
            // Each start gets a new run number, held by its worker. If a task started as run 1 is
            // paused and started again as run 2, the run-1 worker fails isCurrent and stops.
            run = ++info.mDownloadTimes;
        }
        // Set only once and kept across restarts; DownloadTaskCleaner ages tasks by it.
        if (info.firstDownloadTime == 0) {
            info.firstDownloadTime = TimeUtils.currentTimeSeconds();
        }
        resDB.insert(info);
        notifyListeners(EVENT_CHANGE, info);
        // A task held back by the data network goes to no worker; listeners are asked through
        // checkConditionByUser, and onCheckCondition restarts it on a yes.
        if (info.mStatus == Status.STATUS_PAUSED) {
            notifyListeners(EVENT_CHECK_NET, info);
            return;
        }
        final QHDownloadResInfo task = info;
        info.mSubmittedTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                // run is captured now, so the worker can tell whether it still owns the task.
                download(task, run);
            }
        });
    }

    public void pauseDownload(QHDownloadResInfo info) {
        // Acts on the map's object for this id, so a different object with the same id still
        // pauses the live task.
        QHDownloadResInfo task = find(info);
        synchronized (task) {
            if (!task.canPause()) {
                return;
            }
            // The worker stops between chunks, and finish then leaves this paused status in place,
            // because isCurrent fails.
            task.mControl = CONTROL_PAUSED;
            task.mStatus = Status.STATUS_PAUSED;
        }
        resDB.insert(task);
        notifyListeners(EVENT_CHANGE, task);
    }

    /** Stops the task and removes it with its record and file. */
    public void cancelDownload(QHDownloadResInfo info) {
        if (info == null) {
            return;
        }
        QHDownloadResInfo task = find(info);
        synchronized (task) {
            task.mControl = CONTROL_PAUSED;
            task.mStatus = Status.STATUS_CANCELED;
        }
        boolean removed;
        synchronized (downloads) {
            removed = downloads.remove(task.id) != null;
        }
        resDB.delete(task);
        // The change event goes out even when the task was not in the map; REMOVED goes out only
        // when it was.
        notifyListeners(EVENT_CHANGE, task);
        if (removed) {
            notifyListeners(EVENT_REMOVED, task);
        }
        StatReporter.reportDownloadStatus(task.serverId, task.resPackageName, task.mStatus, "", task.notVisible);
    }

    /** The user's answer to checkConditionByUser: yes lets the task use the data network. */
    public void onCheckCondition(boolean bOK, QHDownloadResInfo info, int count) {
        AppLog.debug(TAG, "onCheckCondition " + bOK + " count " + count);
        // A no answer changes nothing: the task stays paused with ERR_DATA_NET_WHEN_CONNECT.
        if (bOK) {
            QHDownloadResInfo task = find(info);
            task.canUseDataNet = true;
            // With canUseDataNet now true, the data-network check in startDownload lets the task
            // through to a worker.
            startDownload(task, true);
        }
    }

    private QHDownloadResInfo find(QHDownloadResInfo info) {
        synchronized (downloads) {
            // Falls back to the given object when no task has its id.
            QHDownloadResInfo task = downloads.get(info.id);
            return task != null ? task : info;
        }
    }

    /** Called with the task's lock held: false once the task was paused, cancelled or started anew. */
    private static boolean isCurrent(QHDownloadResInfo info, int run) {
        return info.mDownloadTimes == run && info.mControl == CONTROL_RUN;
    }

    /**
     * 4xx and 5xx codes become the status as they are, so 404 gives status 404. Other 3xx codes,
     * ones HttpURLConnection did not follow itself, give STATUS_UNHANDLED_REDIRECT. Any other
     * code, such as 204, gives STATUS_UNHANDLED_HTTP_CODE.
     */
    private static int statusOf(int httpCode) {
        if (httpCode >= 400 && httpCode < 600) {
            return httpCode;
        }
        return httpCode >= 300 && httpCode < 400 ? Status.STATUS_UNHANDLED_REDIRECT : Status.STATUS_UNHANDLED_HTTP_CODE;
    }

    /**
     * Runs on a worker. The file is opened under the task's lock and every write is made under it,
     * so once a pause or cancel has taken the lock nothing more is written.
     */
    void download(QHDownloadResInfo info, int run) {
        // A failure while preparing the file reports STATUS_FILE_ERROR; from the connection on,
        // failures report STATUS_HTTP_DATA_ERROR.
        int status = Status.STATUS_FILE_ERROR;
        String error = "";
        RandomAccessFile file = null;
        HttpURLConnection conn = null;
        try {
            long start;
            synchronized (info) {
                // A stale run returns here too; the finally block still calls finish, which then
                // does nothing.
                if (!isCurrent(info, run)) {
                    return;
                }
                info.mStatus = Status.STATUS_RUNNING;
                File target = new File(info.savePath);
                File dir = target.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                file = new RandomAccessFile(target, "rw");
                // Resumes from the smaller of the recorded and actual lengths and cuts off any
                // bytes after that point. With 5000 recorded and a 4096-byte file, the download
                // resumes at 4096.
                start = Math.min(info.mCurrentBytes, file.length());
                file.setLength(start);
                info.mCurrentBytes = start;
            }
            notifyListeners(EVENT_CHANGE, info);
            status = Status.STATUS_HTTP_DATA_ERROR;
            conn = (HttpURLConnection) new URL(info.getRealDownloadUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("User-Agent", TextUtils.isEmpty(info.mUserAgent) ? DownloadConsts.DEFAULT_USER_AGENT : info.mUserAgent);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // 200 means the server ignored the range and sends the whole file, so writing restarts
            // at byte 0.
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file comes again.
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // The early return still goes through finally, so finish records this status.
                status = statusOf(code);
                error = "http " + code;
                return;
            }
            // -1 when the server sends no length.
            long length = conn.getContentLength();
            synchronized (info) {
                if (!isCurrent(info, run)) {
                    return;
                }
                // Truncated again, since start may have dropped to 0, which empties the file.
                file.setLength(start);
                file.seek(start);
                info.mCurrentBytes = start;
                // A resume at 4096 with a 206 of 10000 bytes gives a total of 14096; an unknown
                // length gives 0.
                info.mTotalBytes = length < 0 ? 0 : start + length;
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[DownloadConsts.BUFFER_SIZE];
            long lastTime = TimeUtils.currentTimeMillis();
            long lastBytes = start;
            for (int n; (n = in.read(buffer)) != -1; ) {
                // Each chunk is written under the lock, so a pause or cancel takes effect between
                // chunks.
                synchronized (info) {
                    if (!isCurrent(info, run)) {
                        return;
                    }
                    file.write(buffer, 0, n);
                    info.mCurrentBytes += n;
                }
                long now = TimeUtils.currentTimeMillis();
                // Progress is sent only after MIN_PROGRESS_TIME and MIN_PROGRESS_STEP have both
                // passed. The speed is bytes since the last report times 1000 over the elapsed ms:
                // 200000 bytes in 500 ms gives 400000 per second.
                if (now - lastTime >= DownloadConsts.MIN_PROGRESS_TIME
                        && info.mCurrentBytes - lastBytes >= DownloadConsts.MIN_PROGRESS_STEP) {
                    info.mSpeedText = FormatUtils.formatSize((info.mCurrentBytes - lastBytes) * 1000 / (now - lastTime)) + "/s";
                    lastTime = now;
                    lastBytes = info.mCurrentBytes;
                    notifyListeners(EVENT_CHANGE, info);
                }
            }
            // With no length, whatever arrived counts as the whole file; otherwise a short body
            // keeps the HTTP data error.
            if (length < 0 || info.mCurrentBytes == info.mTotalBytes) {
                status = Status.STATUS_SUCCESS;
                info.mTotalBytes = info.mCurrentBytes;
            } else {
                error = "length " + info.mCurrentBytes + " of " + info.mTotalBytes;
            }
        } catch (IOException | RuntimeException e) {
            // The status stays whichever phase was reached, file or HTTP data error.
            error = e.toString();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                AppLog.e(TAG, "close " + e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            finish(info, run, status, error);
        }
    }

    private void finish(QHDownloadResInfo info, int run, int status, String error) {
        // The check reads the whole file, and it runs before the lock is taken, so a pause is not
        // blocked meanwhile. Only a successful transfer with needCheckAfterDownload set is
        // checked.
        int check = status == Status.STATUS_SUCCESS && info.needCheckAfterDownload != 0 ? checkAtFinish(info) : 0;
        synchronized (info) {
            // A stale run writes no status, saves nothing, sends no event and reports nothing.
            if (!isCurrent(info, run)) {
                return;
            }
            if (check != 0) {
                // The file's bytes are not the listed ones, so a new start fetches them all again.
                status = Status.STATUS_HTTP_DATA_ERROR;
                error = "check " + check;
                info.mErrorCode = check;
                // With mCurrentBytes at 0, the next start truncates the file to empty and fetches
                // everything.
                info.mCurrentBytes = 0;
            }
            info.mStatus = status;
        }
        AppLog.debug(TAG, "finish " + info.id + " " + status + " " + error);
        resDB.insert(info);
        notifyListeners(EVENT_CHANGE, info);
        // Called only for a success that passed its checks, and only when a success action is
        // installed.
        if (status == Status.STATUS_SUCCESS && DownloadObjs.downloadSuccessAction != null) {
            DownloadObjs.downloadSuccessAction.onDownloadSuccess(info);
        }
        StatReporter.reportDownloadStatus(info.serverId, info.resPackageName, status, error, info.notVisible);
    }

    /**
     * The checks run at finish, in order: the length (when mResSize is known), the md5 (when fileMd5
     * is known) and, for an app, that the file is an apk (a zip). Reports them and gives the first
     * failed check's ErrCode, or 0.
     */
    private static int checkAtFinish(QHDownloadResInfo info) {
        File file = new File(info.savePath);
        // A length of 0 or less means it is unknown, and the length check passes.
        boolean lengthOk = info.mResSize <= 0 || file.length() == info.mResSize;
        String localMd5 = TextUtils.isEmpty(info.fileMd5) ? "" : HashUtils.fileMd5(file);
        boolean md5Ok = TextUtils.isEmpty(info.fileMd5) || info.fileMd5.equalsIgnoreCase(localMd5);
        // Only tasks with resType 1 are tested as a zip; all others pass.
        boolean isApk = info.resType != 1 || isZip(file);
        StatReporter.reportDownloadCheck(true, lengthOk, md5Ok, isApk, info.usingTFWModel, info.downloadUrl, "", "",
                info.signMd5, "", info.mResSize, file.length(), info.fileMd5, localMd5);
        // The first failed check wins: a file with a wrong length and a wrong md5 reports the
        // length error.
        return !lengthOk ? ErrCode.ERR_CHECK_FILE_LENGTH_WHEN_FINISH : !md5Ok ? ErrCode.ERR_CHECK_FILE_MD5_WHEN_FINISH
                : !isApk ? ErrCode.ERR_CHECK_FILE_NOT_APK_WHEN_FINISH : 0;
    }

    private static boolean isZip(File file) {
        try {
            // Opening the file as a ZipFile fails on anything that is not a readable zip.
            new ZipFile(file).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void notifyListeners(final int event, final QHDownloadResInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == EVENT_CHANGE) {
                    // The watcher hears CHANGE and ADDED before any listener does, and hears no
                    // REMOVED.
                    downloadTaskNumWatcher.onDownloadChange(info);
                } else if (event == EVENT_ADDED) {
                    downloadTaskNumWatcher.newDownloadInfo(info);
                }
                ArrayList<IDownloadServiceListener> list;
                synchronized (listeners) {
                    // A copy, so listeners can register or unregister from inside a callback
                    // without disturbing the loop.
                    list = new ArrayList<IDownloadServiceListener>(listeners.values());
                }
                for (IDownloadServiceListener listener : list) {
                    try {
                        if (event == EVENT_CHANGE) {
                            listener.onNotifyDownloadInfo(info);
                        } else if (event == EVENT_NO_CONNECTION) {
                            listener.onNoConnection();
                        } else if (event == EVENT_CHECK_NET) {
                            listener.checkConditionByUser(info, DownloadConsts.Condition.CHECK_NET);
                        } else if (listener instanceof DownloadObserver) {
                            ((DownloadObserver) listener).onQueueChange(info.mStatus, info.id);
                        }
                    } catch (RemoteException e) {
                        // One failing listener does not stop the rest, and it stays registered.
                        AppLog.e(TAG, "listener gone " + e);
                    }
                }
            }
        });
    }
}
