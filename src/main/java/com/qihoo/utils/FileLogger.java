/*
 * Appends timestamped debug lines to a fixed file while logging is switched on. log checks
 * isEnabled, joins the message with its arguments and passes the result to writeLog. writeLog
 * opens the file in append mode on every call and closes it afterwards. When opening fails because
 * the path is missing, writeLog retries once under /mnt/sdcard.
 */
package com.qihoo.utils;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class FileLogger {

    private final File logFile;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
    /**
     * Per-instance switch. isEnabled also turns logging on when the AppLog debug flag is set.
     */
    private boolean debugEnabled = false;

    public FileLogger(String dir, String fileName, boolean debugEnabled) {
        ArgChecks.check(dir);
        logFile = new File(dir + "/" + fileName);
        this.debugEnabled = debugEnabled;
    }

    /**
     * Each entry is a header line with the time, process ID, UID and message, then the throwable's
     * stack trace if one is given, then a blank CRLF line.
     */
    private void writeLog(Throwable e, String msg) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(logFile, true));
            writer.write(String.format("[%s PID=%s,uid=%s] %s \r\n",
                    dateFormat.format(Calendar.getInstance().getTime()),
                    Process.myPid(),
                    Process.myUid(),
                    msg));

            if (e != null) {
                e.printStackTrace(writer);
            }

            writer.write("\r\n");
        } catch (Throwable t) {
            t.printStackTrace();
            // Only missing-file errors trigger the retry. Any other failure is printed and the
            // entry is dropped.
            if (t.getMessage().contains("open failed: ENOENT")
                    || t.getMessage().contains("no such file or directory")) {
                // Retry under the /mnt/sdcard path when the original location is missing
                try {
                    File external = Environment.getExternalStorageDirectory();
                    // When external storage is known, its prefix in the log path is swapped for
                    // /mnt/sdcard/. Otherwise the file goes to /mnt/sdcard/360Log under the same
                    // name. A second failure is swallowed.
                    File retryFile = external != null
                            ? new File(logFile.getAbsolutePath().replace(external.getAbsolutePath(), "/mnt/sdcard/"))
                            : new File("/mnt/sdcard/360Log", logFile.getName());
                    writer = new PrintWriter(new FileWriter(retryFile, true));
                    writer.write(String.format("[%s PID=%s,uid=%s] %s \r\n",
                            dateFormat.format(Calendar.getInstance().getTime()),
                            Process.myPid(),
                            Process.myUid(),
                            msg));

                    if (e != null) {
                        e.printStackTrace(writer);
                    }

                    writer.write("\r\n");
                } catch (Throwable ignore) {
                }
            }
        } finally {
            // Closes whichever writer was assigned last, which flushes the appended text.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void log(String msgBase, Object... args) {
        if (isEnabled()) {
            // Arguments are rendered with Arrays.toString, so log("start", 1, "a") writes "start
            // [1, a]", and a call with no arguments ends in "[]".
            writeLog(null, String.format("%s %s", msgBase, Arrays.toString(args)));
        }
    }

    public boolean isEnabled() {
        return debugEnabled || AppLog.isDebug();
    }
}
