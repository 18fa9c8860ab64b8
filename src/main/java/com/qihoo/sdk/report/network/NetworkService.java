/*
 * Android Service that keeps the upload scheduler alive and rescheduled. onCreate registers a
 * connectivity listener, initialises StoreManager and the ReportSender channels if needed,
 * installs an idle callback that stops the service, and schedules an upload at the configured
 * interval. Each connectivity change schedules again with that interval. onStartCommand applies
 * the optional logging and immediate-upload extras, starts the scheduler, and returns
 * START_STICKY. onDestroy marks the service destroyed, unregisters the listener and stops the
 * scheduler; exceptions in all three lifecycle methods are swallowed.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.NetworkStateMonitor;
import com.qihoo.sdk.report.common.StateListener;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.storage.StoreManager;
import com.qihoo.sdk.report.upload.UploadScheduler;
import com.qihoo.sdk.report.upload.UploadScheduler.UploadListener;

public class NetworkService extends Service {

  /**
   * Clients that bind receive this binder, whose service field points back at this instance.
   */
  private IBinder binder = new NetworkBinder(this);
  private boolean listenerRegistered = false;
  /**
   * Package-visible; set in onDestroy, cleared in onStartCommand, and read by the idle callback so
   * that stopSelf is not called after destruction.
   */
  boolean destroyed = false;
  /**
   * Only written and logged; no branch reads it.
   */
  private boolean isFirst = true;
  private StateListener stateListener = new StateListener() {

    @Override
    public void onScreenOn(boolean isNetWorkAvailable, int ntype) {
    }

    @Override
    public void onScreenOff(boolean isNetWorkAvailable, int ntype) {
    }

    // Screen on and off are ignored; only connectivity changes reschedule, and the network type is
    // just logged.
    @Override
    public void onConnectivityChanged(boolean connected, int type) {
      ReportUtils.logDebug("NetworkService", "当前网络名称："+type);
      long interval = ReportConfig.getUploadInterval(NetworkService.this
      );
      UploadScheduler.getInstance(NetworkService.this.getApplicationContext())
          .scheduleUpload(interval);
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    try {
      // Prevents this instance from adding the same listener twice.
      if (!listenerRegistered) {
        NetworkStateMonitor.addListener(getApplicationContext(), stateListener);
        listenerRegistered = true;
      }
      if (!StoreManager.isInitialized()) {
        StoreManager.init(getApplicationContext());
      }
      // ReportSender keeps its channels in a static list, so they are built once per process, not
      // once per service start.
      if (!ReportSender.hasChannels()) {
        ReportSender.initChannels(getApplicationContext());
      }
      UploadScheduler.getInstance(getApplicationContext()).setUploadListener(
          new UploadListener() {

            @Override
            public void onIdle() {
              // The scheduler reports idle when it has nothing left to do, and the service then
              // stops itself unless it is already being destroyed.
              if (!destroyed) {
                stopSelf();
              }
            }
          });
      long interval = ReportConfig.getUploadInterval(this
      );
      UploadScheduler.getInstance(getApplicationContext())
          .scheduleUpload(interval);
    } catch (Exception e) {
    }
    // Runs after the setup, even when the setup threw and the exception was swallowed.
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    try {
      ReportUtils.logDebug("NetworkService", "onDestroy");
      destroyed = true;
      isFirst = true;
      NetworkStateMonitor.removeListener(getApplicationContext(), stateListener);
      UploadScheduler.getInstance(getApplicationContext()).stop();
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      ReportUtils.logDebug("NetworkService", "onStartCommand:isDestroy=" + destroyed
          + ",isFirst=" + isFirst);
      // A sticky restart can deliver a null intent; the extras are skipped, but the scheduler is
      // still started below.
      if (intent != null) {
        if (intent.hasExtra("EnableLogging")) {
          QHStatAgent.setLoggingEnabled(intent.getBooleanExtra(
              "EnableLogging", false));
        }
        if (intent.hasExtra("immediately")) {
          ReportUtils.logDebug("NetworkService", "immediately");
          // uploadNow is requested before start() is called further down.
          UploadScheduler.getInstance(getApplicationContext()).uploadNow();
        }
      }
      isFirst = false;
      destroyed = false;
      UploadScheduler.getInstance(getApplicationContext()).start();
    } catch (Exception e) {
    }
    // START_STICKY asks the system to recreate the service after it is killed, which can lead to
    // the null intent handled above.
    return Service.START_STICKY;
  }

  public class NetworkBinder extends Binder {

    final NetworkService service;

    public NetworkBinder(NetworkService service) {
      super();
      this.service = service;
    }
  }
}
