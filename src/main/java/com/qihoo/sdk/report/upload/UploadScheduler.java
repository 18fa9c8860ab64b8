package com.qihoo.sdk.report.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.storage.StoreManager;
import com.qihoo.utils.thread.WorkThread;

/**
 * Runs upload passes (ReportSender.sendPendingReports) on its own worker thread. While started, a
 * pass that leaves packets behind plans the next one an interval later; a pass that leaves nothing
 * tells the listener, on the main thread, that the uploader is idle.
 */
public class UploadScheduler {

  public interface UploadListener {
    void onIdle();
  }

  private static UploadScheduler instance;

  private final Context context;
  private final Handler handler;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private UploadListener listener;
  private long interval;
  private boolean started = false;

  private final Runnable pass = new Runnable() {
    @Override
    public void run() {
      upload();
    }
  };

  private UploadScheduler(Context context) {
    this.context = context.getApplicationContext();
    WorkThread thread = new WorkThread("QHStatAgent_upload");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public static synchronized UploadScheduler getInstance(Context context) {
    if (instance == null) {
      instance = new UploadScheduler(context);
    }
    return instance;
  }

  public synchronized void setUploadListener(UploadListener listener) {
    this.listener = listener;
  }

  /**
   * Plans the next pass interval ms from now, in place of the one planned before.
   */
  public synchronized void scheduleUpload(long interval) {
    this.interval = interval;
    handler.removeCallbacks(pass);
    handler.postDelayed(pass, interval);
  }

  /**
   * Runs a pass at once, besides the planned one.
   */
  public void uploadNow() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        upload();
      }
    });
  }

  public synchronized void start() {
    started = true;
  }

  public synchronized void stop() {
    started = false;
    handler.removeCallbacks(pass);
  }

  private void upload() {
    QHStatAgent.setUploadFailed(false);
    ReportSender.sendPendingReports();
    // isCacheEmpty is true once the backup and data files hold no packet left to send.
    boolean idle = StoreManager.isCacheEmpty(context) && !QHStatAgent.isUploadFailed();
    ReportUtils.logDebug("Upload", "pass done, idle=" + idle);
    final UploadListener l;
    synchronized (this) {
      if (!idle) {
        if (started) {
          handler.removeCallbacks(pass);
          handler.postDelayed(pass, interval);
        }
        return;
      }
      l = listener;
    }
    if (l != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          l.onIdle();
        }
      });
    }
  }
}
