/*
 * Persists the current session in the QH_SDK_sessionID preferences file as session JSON, session
 * id and last save time, and decides when a new session begins. refreshSession compares the time
 * since the saved time with the configured continuation window. Once the window is exceeded, the
 * stored session is terminated and may be queued as a termination record, a fresh one replaces it,
 * and the session counters advance. A one-permit semaphore serializes reads of the stored session
 * and the renewal step.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.storage.StoreManager;
import com.qihoo.utils.HashUtils;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class SessionManager {
    private static Semaphore sessionLock = new Semaphore(1);

    /**
     * Returns an empty string rather than null when no id is stored or reading fails; failures go
     * to QHStatAgent.onError only when bit 2 of the error report flags is set.
     */
    public static String getSessionId(Context context) {
        String sessionId = "";
        try {
            sessionLock.acquire();
            sessionId = ContextPrefs.getStringByName("QH_SDK_sessionID", context, "session_id", null);
            if (sessionId == null) {
                sessionId = "";
            }
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 2)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }

            e.printStackTrace();
            return "";
        } finally {
            if (sessionLock.availablePermits() == 0) {
                sessionLock.release();
            }

        }

        return sessionId;
    }

    /**
     * Stores the timestamp that refreshSession measures elapsed time against.
     */
    public static void saveSessionTime(Context context, long millisTime) {
        try {
            ContextPrefs.saveLongByName("QH_SDK_sessionID", context, "session_save_time", millisTime);
            if (QHStatAgent.isLoggingEnabled()) {
                ReportUtils.logDebug("Session", "更新会话时间为" + millisTime);
            }
        } catch (Exception e) {
            ReportUtils.logError("Session", "", e);
        }
    }

    /**
     * Does nothing until session JSON exists; the rewritten JSON carries the new pause time
     * because toString includes it.
     */
    public static void recordActivity(Context context, String activity, long duration) {
        Session session = getSession(context);
        if (session != null) {
            session.addActivity(context, activity, duration);
            ContextPrefs.saveStringByName("QH_SDK_sessionID", context, "session_json", session.toString());
            if (QHStatAgent.isLoggingEnabled()) {
                ReportUtils.logDebug("Session", session.toString());
            }
        }

    }

    /**
     * Returns null when no JSON is stored or reading fails. Even malformed JSON yields a Session,
     * one with a null id, because the constructor catches the parse error.
     */
    public static Session getSession(Context context) {
        Session session = null;

        try {
            sessionLock.acquire();
            String json = ContextPrefs.getStringByName("QH_SDK_sessionID", context, "session_json", null);
            if (json != null) {
                session = new Session(context, json);
            }
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 2)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
            }

            e.printStackTrace();
        } finally {
            if (sessionLock.availablePermits() == 0) {
                sessionLock.release();
            }

        }

        return session;
    }

    /**
     * Returns true when a new session was created. With no saved time the default 0 makes elapsed
     * the whole current epoch time. Otherwise, with a 30000 ms window, a 45000 ms gap renews the
     * session and a 20000 ms gap keeps it.
     */
    public static boolean refreshSession(Context context) {
        boolean shouldCreateNewSession = false;
        long millisTime = System.currentTimeMillis();
        long lastSessionSaveTime = ContextPrefs.getLongByName("QH_SDK_sessionID", context, "session_save_time", 0L);
        long elapsed = millisTime - lastSessionSaveTime;
        long sessionContinueMillis = ReportConfig.getSessionContinueMillis(context);
        if (QHStatAgent.isLoggingEnabled()) {
            ReportUtils.logDebug("Session", "上次会话时间为" + lastSessionSaveTime + ",已经过" + elapsed + "-" + sessionContinueMillis);
        }

        if (elapsed > sessionContinueMillis) {
            shouldCreateNewSession = true;

            try {
                try {
                    // getSession acquires and releases the single permit itself, so it must run
                    // before acquire here or it would block.
                    Session session = getSession(context);
                    sessionLock.acquire();
                    ReportUtils.logDebug("Session", "Session已超时" + elapsed + "毫秒，生成新Session，SessionContinueMillis=" + sessionContinueMillis);
                    // Only a session with an id is terminated and reported; a new session is
                    // created either way.
                    if (session != null && !session.isSessionIdEmpty()) {
                        //使session进入终止状态
                        session.terminate(context);
                        // Switch 12 gates storing the terminated session, without pauseTime,
                        // through StoreManager; in debug mode with a network connection,
                        // handleStartup is triggered at once.
                        if (ReportConfig.getReportSwitches(context).isEnabled(12)) {
                            ReportUtils.logDebug("Session", session.toJson(false).toString());

                            StoreManager.saveTerminate(context, session.toJson(false));
                            if (QHStatAgent.isDebugMode(context) && ReportUtils.isNetworkAvailable(context)) {
                                ReportUtils.handleStartup(context, true);
                            } else {
                                ReportUtils.logDebug("Session", session.toString());
                            }
                        }
                    }

                    createSession(context);
                } catch (Exception e) {
                    if (ReportUtils.isBitSet(ReportConfig.getErrorReportFlags(context), 2)) {
                        QHStatAgent.onError(context, ReportUtils.exceptionToString(e), "dcsdk");
                    }

                    e.printStackTrace();
                    // The finally block still releases the permit after this early return.
                    return false;
                }

                try {
                    // Page tracking keys are cleared and counters advanced only after a successful
                    // renewal; failures in this block are ignored and do not change the result.
                    ContextPrefs.remove(context, "prePage");
                    ContextPrefs.remove(context, "PageDepths");
                    ReportSender.useAltUrl = true;
                    long currentSessionCount = ContextPrefs.getLong(context, "TotalSession", 0L);
                    long todaySessionCount = ContextPrefs.getLong(context, "TodaySession", 0L);
                    long totalSessionCount = currentSessionCount + 1L;
                    // TodaySession restarts at 1 on the first session of a day not yet marked in
                    // CounterFlags and otherwise grows by one.
                    if (!CounterFlags.isMarkedToday(context, CounterFlags.CounterKey.TodayNumber.name())) {
                        CounterFlags.markToday(context, CounterFlags.CounterKey.TodayNumber.name());
                        todaySessionCount = 1L;
                    } else {
                        ++todaySessionCount;
                    }

                    ContextPrefs.saveLong(context, "TotalSession", totalSessionCount);
                    ContextPrefs.saveLong(context, "TodaySession", todaySessionCount);
                } catch (Exception e) {
                }
            } finally {
                // Releasing only at zero keeps the semaphore at no more than one permit.
                if (sessionLock.availablePermits() == 0) {
                    sessionLock.release();
                }

            }
        }

        return shouldCreateNewSession;
    }

    /**
     * Returns the stored session as JSON without pauseTime, or null when none is stored or its id
     * is empty.
     */
    public static JSONObject getSessionJson(Context context) {
        JSONObject sessionObj = null;
        Session session = getSession(context);
        if (session != null && !session.isSessionIdEmpty()) {
            sessionObj = session.toJson(false);
        }

        return sessionObj;
    }

    /**
     * The id hashes the app key, device id and current time, so successive sessions on one device
     * differ by time. Saving the time last restarts the continuation window.
     */
    private static Session createSession(Context context) {
        String appKey = ReportUtils.getAppKey(context);
        String deviceId = ReportUtils.getDeviceId(context);
        Session session = new Session(context);
        String sessionId = HashUtils.hash(appKey + deviceId + ReportUtils.getCurrentTime());
        session.setSessionId(sessionId);
        //存储session到本地
        ContextPrefs.saveStringByName("QH_SDK_sessionID", context, "session_json", session.toString());
        ContextPrefs.saveStringByName("QH_SDK_sessionID", context, "session_id", sessionId);
        saveSessionTime(context, System.currentTimeMillis());
        return session;
    }
}
