/*
 * Gathers download constants and integer status codes, and gives static predicates that sort a
 * status code into buckets such as success, waiting, paused, cancelled, completed and error. Codes
 * come from several bands: 187–199 for queued or in-progress states, 2xx success, 4xx/5xx
 * failures, ErrCode values 1000–2007, 104xx–10501 network and file states, and negative codes from
 * the task layer. The predicates mix range tests with exact matches against the nested Status and
 * ErrCode constants, so a new code must be placed in a range, or added to the right lists, to be
 * classified at all.
 */
package com.qihoo.download.base;

import android.os.Environment;

import java.io.File;

public class DownloadConsts {
    public static final String HTTP_DOWNLOAD_THREAD_TAG = "HttpDownloadThread";

    /**
     * 16 * 1024 = 16384.
     */
    public static final int BUFFER_SIZE = 16 * 1024;

    public static final int RETRY_FIRST_DELAY = 30;
    public static final int MAX_REDIRECTS = 5;
    public static final long MIN_PROGRESS_TIME = 1000L;
    public static final int MIN_PROGRESS_STEP = 4096;
    public static final String DEFAULT_USER_AGENT = "AndroidDownloadManager";

    public static final String ACTION_DELETE_RECODE_BRODCAST = "appstore_delete_download_pkg";

    /**
     * These directory names are not final, so any code can reassign them at runtime.
     */
    public static String DIRECTORY_MUSIC = "Music";
    public static String DIRECTORY_PICTURES = "wallpaper";
    public static String DIRECTORY_PICTURES_FOR_PC = "picture";
    public static String DIRECTORY_BOOKS = "ebook";
    public static String DIRECTORY_MOVIES = "video";
    public static String DIRECTORY_DCIM = "DCIM";

    /**
     * Unlike the bare names above, these carry leading and trailing slashes.
     */
    public static String DIRECTORY_MUSIC_XIAMI = "/xiami/file/";
    public static String DIRECTORY_MOVIES_KUMI = "/kumi/file/";
    public static String DIRECTORY_BOOKS_MOSC = "/MHMPComic/mosc/";
    public static String DIRECTORY_WAWACARTOON = "/wawacartoon/xtdm/";

    public static final String DEFAULT_DL_SUBDIR = "360Download";

    /**
     * Matches only the three post-finish checks (2002 length, 2003 MD5, 2004 not-APK); the
     * connect-time length check 2001 returns false.
     */
    public static boolean isFailWhenDownloadFinish(int statusCode) {
        return statusCode == ErrCode.ERR_CHECK_FILE_LENGTH_WHEN_FINISH
                || statusCode == ErrCode.ERR_CHECK_FILE_MD5_WHEN_FINISH
                || statusCode == ErrCode.ERR_CHECK_FILE_NOT_APK_WHEN_FINISH;
    }

    public static boolean isPausingOrPaused(int statusCode) {
        return statusCode == Status.STATUS_PAUSING
                || statusCode == Status.STATUS_PAUSED;
    }

    /**
     * Both bounds of 1000–2000 are inclusive, so 2000 passes and 2001 does not;
     * STATUS_FINISH_FOR_STAT (201) counts as success, like 200.
     */
    public static boolean isStatusSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300
                || statusCode >= 1000 && statusCode <= 2000;
    }

    /**
     * Exact matches only: the 4xx file, space, merge and device statuses plus the negative task
     * codes -401 to -405, -408 and -409; -406, -407 and -411 are not in this list.
     */
    public static boolean isDiskError(int statusCode) {
        return statusCode == Status.STATUS_FILE_ALREADY_EXISTS_ERROR
                || statusCode == Status.STATUS_FILE_ERROR
                || statusCode == Status.STATUS_INSUFFICIENT_SPACE_ERROR
                || statusCode == Status.STATUS_MERGE_ERROR
                || statusCode == Status.STATUS_DEVICE_NOT_FOUND_ERROR
                || statusCode == Status.NEW_DL_TASK_CREATE_FILE_FAILED
                || statusCode == Status.NEW_DL_TASK_PARAM_ERROR
                || statusCode == Status.NEW_DL_TASK_READ_FILE_FAILED
                || statusCode == Status.NEW_DL_TASK_WRITE_FILE_FAILED
                || statusCode == Status.NEW_DL_TASK_RENAME_FILE_FAILED
                || statusCode == Status.NEW_DL_TASK_IO_ERROR
                || statusCode == Status.NEW_DL_TASK_IO_DATA_ERROR;
    }

    /**
     * && binds tighter than ||, so the first clause means "400–599 except 490". Cancel (490) is
     * therefore not an error, 10501 is one (above 10500), 10500 is not, and any negative code
     * except -2 is one, e.g. -501.
     */
    public static boolean isDownloadError(int statusCode) {
        return statusCode >= 400 && statusCode < 600 && statusCode != Status.STATUS_CANCELED|| statusCode == Status.STATUS_ERROR_IN_DATA_NET
                || statusCode == Status.STATUS_NETWORK_NOT_OK
                || statusCode == Status.STATUS_ERROR_FILE_NOT_EXIST || statusCode == Status.STATUS_ERROR_FILE_NOT_EXIST_
                || statusCode == Status.STATUS_DOWNLOAD_MAY_FINISH
                || statusCode == Status.STATUS_DOWNLOAD_MAY_FINISH_
                || (statusCode > 10500 && statusCode <= 11000)
                || (statusCode < 0 && statusCode != DOWNLOAD_NOT_START) || isDiskError(statusCode);
    }

    /**
     * Counts the queued states 190 and 191 as well as running 192; pausing 196 and paused 193 are
     * excluded.
     */
    public static boolean isStatusDownloading(int statusCode) {
        return statusCode == DownloadConsts.Status.STATUS_RUNNING
                || statusCode == DownloadConsts.Status.STATUS_PENDING
                || statusCode == DownloadConsts.Status.STATUS_CONTINUE_PENDING;
    }

    public static boolean isStatusPaused(int statusCode) {
        return statusCode == DownloadConsts.Status.STATUS_PAUSED;
    }

    /**
     * Completed means any end state: 2xx, all of 4xx/5xx including cancel 490, 1000–2000,
     * 10000–20000, or a negative code other than -2. The in-progress codes 187–199 fall outside
     * every range, so 192 is not completed while 490 and -10000 are.
     */
    public static boolean isStatusCompleted(int statusCode) {
        return statusCode >= 200 && statusCode < 300 || statusCode >= 400
                && statusCode < 600 || statusCode >= 1000 && statusCode <= 2000
                || statusCode >= 10000 && statusCode <= 20000 || statusCode < 0
                && statusCode != DOWNLOAD_NOT_START;
    }

    public static boolean isStatusWaiting(int statusCode) {
        return statusCode == DownloadConsts.Status.STATUS_PENDING
                || statusCode == DownloadConsts.Status.STATUS_CONTINUE_PENDING;
    }

    public static boolean isStatusCancel(int statusCode) {
        return statusCode == DownloadConsts.Status.STATUS_CANCELED;
    }

    /**
     * Same value as Status.STATUS_NOT_START; excluding it keeps a never-started task out of the
     * negative error and completed ranges.
     */
    public static final int DOWNLOAD_NOT_START = -2;

    /**
     * Unlike the predicates, this is an instance method. A dlType of 1, 2 or 3 is treated as
     * cached outright; otherwise the path counts as cached when it begins with the system data
     * directory path, or with "/data" if Environment returns null. A null storePath with any other
     * dlType gives false.
     */
    public boolean isOnCache(int dlType, String storePath) {
        boolean onCache = dlType == 1
                || dlType == 3
                || dlType == 2;

        if (!onCache) {
            File dataDirectory = Environment.getDataDirectory();
            String dataDirStr = dataDirectory != null ? dataDirectory.getPath() : "/data";
            if (storePath != null && storePath.startsWith(dataDirStr)) {
                onCache = true;
            }
        }

        return onCache;
    }

    public class Condition {
        public static final int CHECK_DISK = 0;
        public static final int CHECK_NET = 1;
    }

    public class DownloadInterceptorStatus {
        public static final int PROCESS_CONTINUE = 1;
        public static final int PROCESS_END = 2;
    }

    /**
     * The 2001–2007 codes lie outside every range tested by isStatusSuccess, isStatusCompleted and
     * isDownloadError; only isFailWhenDownloadFinish matches three of them.
     */
    public class ErrCode {
        public static final int ERR_CODE_BASE = 1000;
        public static final int ERR_NO_ACTIVE_NET_WHEN_CONNECT = 1001;
        public static final int ERR_DATA_NET_WHEN_CONNECT = 1002;
        public static final int ERR_NO_SPACE_FOR_DATA_NET_WHEN_CONNECT = 1003;

        public static final int ERR_NO_ACTIVE_NET_WHEN_DOWNLOADING = 1004;
        public static final int ERR_DATA_NET_WHEN_DOWNLOADING = 1005;

        public static final int ERR_CHECK_FILE_LENGTH_WHEN_CONNECT = 2001;
        public static final int ERR_CHECK_FILE_LENGTH_WHEN_FINISH = 2002;
        public static final int ERR_CHECK_FILE_MD5_WHEN_FINISH = 2003;
        public static final int ERR_CHECK_FILE_NOT_APK_WHEN_FINISH = 2004;
        public static final int ERR_CREATE_DOWNLOAD_PATH_ERR = 2005;
        public static final int ERR_NOT_ENOUGH_SPACE = 2006;
        public static final int ERR_MERGE_DIFF_FILE = 2007;
    }

    /**
     * Negative -4xx, -5xx and -20xxx values are task-layer failures, which isDownloadError and
     * isStatusCompleted catch through their negative-code clause.
     */
    public class Status {
        public static final int NEW_DL_TASK_URL_ERROR = -501;
        public static final int NEW_DL_TASK_UNINITED = -502;
        public static final int NEW_DL_TASK_OOM = -503;
        public static final int NEW_DL_TASK_OUT_USE_IP = -504;
        public static final int NEW_DL_TASK_HTTP_INIT_FAILED = -505;
        public static final int NEW_DL_TASK_AUTH_FAILED = -506;
        public static final int NEW_DL_TASK_SOCKET_INIT_FAILED = -508;
        public static final int NEW_DL_TASK_SOCKCET_EXCEPTION = -509;
        public static final int NEW_DL_TASK_FAIL_FETCH_FILE_SIZE = -510;
        public static final int NEW_DL_TASK_DNS_FAILED = -511;
        public static final int NEW_DL_TASK_NETWORK_OFF = -512;

        public static final int NEW_DL_ERROR_URL = -20101;
        public static final int NEW_DL_SOCKET_TIMEOUT1 = -20201;
        public static final int NEW_DL_SOCKET_TIMEOUT2 = -20205;
        public static final int NEW_DL_SOCKET_ERROR1 = -20301;
        public static final int NEW_DL_SOCKET_ERROR2 = -20305;
        public static final int NEW_DL_HTTP_SERVER_ERROR1 = -20501;
        public static final int NEW_DL_HTTP_SERVER_ERROR2 = -20507;
        public static final int NEW_DL_HTTP_AUTH_ERROR1 = -20601;
        public static final int NEW_DL_HTTP_AUTH_ERROR2 = -20603;

        public static final int NEW_DL_TASK_PARAM_ERROR = -402;
        public static final int NEW_DL_TASK_CREATE_FILE_FAILED = -401;
        public static final int NEW_DL_TASK_READ_FILE_FAILED = -403;
        public static final int NEW_DL_TASK_WRITE_FILE_FAILED = -404;
        public static final int NEW_DL_TASK_RENAME_FILE_FAILED = -405;
        public static final int NEW_DL_TASK_UNKNOWN_ERROR = -406;
        public static final int NEW_DL_TASK_UNKNOWN_ERROR2 = -407;
        public static final int NEW_DL_TASK_IO_ERROR = -408;
        public static final int NEW_DL_TASK_IO_DATA_ERROR = -409;
        public static final int NEW_DL_TASK_NO_SPACE_ERROR = -411;
        public static final int NEW_DL_TASK_FAILED_DEFAULT = -500;

        /**
         * Equal to DOWNLOAD_NOT_START (-2), the one negative value the predicates treat as neither
         * error nor completed.
         */
        public static final int STATUS_NOT_START = -2;
        public static final int CREATE_TASK_FAILED = -10000;
        public static final int STATUS_HTTP_EXCEPTION = 496;
        public static final int STATUS_TOO_MANY_REDIRECTS = 497;
        public static final int STATUS_NEED_TFW = 189;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PENDING = 190;

        public static final int STATUS_HTTP_MAIN_ACTIVITY_FRONT = 456;
        public static final int STATUS_FILE_ERROR = 492;
        public static final int STATUS_MERGE_ERROR = 493;
        public static final int STATUS_MERGING = 197;
        public static final int STATUS_CANCELED = 490;
        public static final int STATUS_CANNOT_RESUME = 489;
        public static final int STATUS_UNKNOWN_ERROR = 491;
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
        public static final int STATUS_CANCELING = 187;

        public static final int STATUS_PAUSED = 193;
        public static final int STATUS_PAUSING = 196;
        /**
         * 10499 and 10494 sit below isDownloadError's >10500 range, so that method lists them one
         * by one; both still fall in isStatusCompleted's 10000–20000 band.
         */
        public static final int STATUS_DOWNLOAD_MAY_FINISH = 10499;
        public static final int STATUS_DOWNLOAD_MAY_FINISH_ = 10494;
        public static final int STATUS_SERVICE_UNAVAILABLE = 503;

        public static final int STATUS_BAD_REQUEST = 400;
        public static final int STATUS_NOT_ACCEPTABLE = 406;
        public static final int STATUS_LENGTH_REQUIRED = 411;
        public static final int STATUS_PRECONDITION_FAILED = 412;

        public static final int STATUS_FINISH_FOR_STAT = 201;
        public static final int STATUS_CONTINUE_PENDING = 191;
        public static final int STATUS_SUCCESS = 200;

        public static final int STATUS_UNHANDLED_REDIRECT = 480;
        public static final int STATUS_FETCH_APP_INFO_ERROR = 481;
        public static final int STATUS_FILE_ALREADY_EXISTS_ERROR = 468;
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 488;
        public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 487;

        public static final int STATUS_EXAMINING_APK_MD5 = 198;
        public static final int STATUS_EXAMINING_APK_SAFE = 199;

        public static final int STATUS_HTTP_DATA_ERROR = 495;
        public static final int STATUS_HTTP_HEADER_ERROR = 498;
        public static final int STATUS_MAX_RETRY_COUNT = 499;

        public static final int STATUS_UNHANDLED_206 = 599;

        /**
         * 10495–10498 are likewise named one by one in isDownloadError for the same reason.
         */
        public static final int STATUS_ERROR_IN_DATA_NET = 10496;
        public static final int STATUS_ERROR_FILE_NOT_EXIST = 10497;
        public static final int STATUS_ERROR_FILE_NOT_EXIST_ = 10498;

        public static final int STATUS_NETWORK_NOT_OK = 10495;

        /**
         * The first value inside isDownloadError's 10501–11000 range.
         */
        public static final int STATUS_DOWNLOAD_CREATE_HTTP_GET_FAILED = 10501;

        public Status() {
        }
    }
}
