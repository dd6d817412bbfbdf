/*
 * Wraps android.util.Log and an optional trace file so that output appears only when the
 * AppSettings.testFlagD switch read at class load is on; the three-argument error overload is the
 * one call that logs regardless. File logging goes through appendToFile, which opens trace.txt at
 * the root of external storage on first use and appends one timestamped line per call. After any
 * write failure it drops the stream, so the next call reopens the file. The shared stream is
 * guarded by the class lock.
 */
package com.evvotix.yoyo.common.util;

import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.evvotix.yoyo.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {
    /**
     * Fixed when the class loads, so changing the setting later has no effect here.
     */
    private static final boolean DEBUG = AppSettings.testFlagD;
    private static FileOutputStream logStream = null;

    private Logger() {
    }

    private static void openLogFile() {
        // Only opens the file when storage is mounted; otherwise logStream stays null and file
        // logging silently does nothing.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(Environment.getExternalStorageDirectory(), "trace.txt");
            try {
                logStream = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logToFile(int i, String str, String str2) {
        synchronized (Logger.class) {
            if (DEBUG) {
                appendToFile(i, str, str2);
            }
        }
    }

    public static void logToFileSync(String str, String str2) {
        synchronized (Logger.class) {
            if (DEBUG) {
                appendToFile(0, str, str2);
            }
        }
    }

    public static void logException(Exception exception) {
        if (DEBUG) {
            exception.printStackTrace();
        }
    }

    public static void debug(String str, String str2) {
        if (DEBUG) {
            Log.d(str, str2);
        }
    }

    public static void debug(String str, String str2, Throwable th) {
        if (DEBUG) {
            Log.d(str, str2);
        }
    }

    public static void info(String str, String str2) {
        if (DEBUG) {
            Log.i(str, str2);
        }
    }

    public static void info(String str, String str2, Throwable th) {
        if (DEBUG) {
            Log.i(str, str2);
        }
    }

    public static void verbose(String str, String str2) {
        if (DEBUG) {
            Log.v(str, str2);
        }
    }

    public static void verbose(String str, String str2, Throwable th) {
        if (DEBUG) {
            Log.v(str, str2 + "err:" + th.getMessage());
        }
    }

    public static void warn(String str, String str2) {
        if (DEBUG) {
            Log.w(str, str2);
        }
    }

    public static void warn(String str, String str2, Throwable th) {
        if (DEBUG) {
            Log.w(str, str2);
        }
    }

    public static void warnThrowable(String str, Throwable th) {
        if (DEBUG) {
            Log.w(str, th.getMessage());
        }
    }

    public static void error(String str, String str2) {
        if (DEBUG) {
            Log.e(str, str2);
        }
    }

    public static void error(String str, String str2, Throwable th) {
        Log.e(str, str2);
    }

    private static void appendToFile(int i, String str, String str2) {
        synchronized (Logger.class) {
            if (logStream == null) {
                openLogFile();
            }
            if (logStream != null) {
                try {
                    Time time = new Time();
                    time.setToNow();
                    // Each line is the RFC 2445 timestamp, a space and slash, the tag, a space and
                    // the message, ended by CRLF.
                    str = (time.format2445() + " /" + str + " " + str2) + "\r\n";
                    logStream.write(str.getBytes("UTF-8"));
                    logStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Closing and clearing the stream after a failed write makes the next call
                    // reopen the file instead of reusing a broken stream.
                    try {
                        logStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    logStream = null;
                }
            }
        }
    }
}
