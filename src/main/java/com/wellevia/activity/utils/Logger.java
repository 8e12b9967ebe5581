/*
 * Routes leveled log calls through doLog, which does nothing until init enables logging. It
 * prefixes each message with the caller's file, line and method, writes it to Android Log under a
 * tag, and passes it to LogRecorder. startRecordFunc and stopRecordFunc share a synchronized map
 * of start times to log elapsed milliseconds per name.
 */
package com.wellevia.activity.utils;

import android.text.TextUtils;
import android.util.Log;

import com.wellevia.activity.log.recorder.LogRecorder;

import java.util.HashMap;
import java.util.Locale;

public class Logger {

    /**
     * Starts false, so every call is a no-op until init(true); an OutOfMemoryError in doLog turns
     * it off again.
     */
    private static boolean isInfoLogEnable = false;
    /**
     * Keyed by function name, so a second start under the same name overwrites the first.
     */
    private static HashMap<String, Long> tmStarts = new HashMap<>();

    /**
     * The format is applied before doLog checks the gate, so it runs even when logging is off. A
     * single-argument call resolves to v(String), and two String arguments resolve to the tag
     * overload.
     */
    public static void v(String format, Object... args) {
        doLog(Log.VERBOSE, "wp_log_console_wellevia", String.format(Locale.getDefault(), format, args));
    }

    public static void v(String moudle, String msg) {
        doLog(Log.VERBOSE, moudle, msg);
    }

    public static void v(String msg) {
        doLog(Log.VERBOSE, "wp_log_console_wellevia", msg);
    }

    private static void doLog(int verbose, String moudle, String msg) {

        if (!isInfoLogEnable) {
            return;
        }

        if (TextUtils.isEmpty(moudle)) {
            moudle = "wp_log_console_wellevia";
        }

        // Index 0 is doLog and 1 is the public level method, so 2 is its caller; through
        // stopRecordFunc and Logger.i, that caller is stopRecordFunc itself.
        StackTraceElement[] traces = new Throwable().getStackTrace();
        try {
            if (traces.length >= 3) {
                StackTraceElement e = traces[2];
                // Gives, for example, "[(CryptoUtils.java:43)#symmetricAES]" followed by the
                // message; the class name stands in when the file name is absent.
                msg = "[" + "(" + (TextUtils.isEmpty(e.getFileName()) ? e.getClassName() : e.getFileName()) + ":"
                        + e.getLineNumber() + ")" + "#" + e.getMethodName() + "]" + msg;

            }

            switch (verbose) {
                case Log.DEBUG:
                    Log.d(moudle, msg);
                    break;
                case Log.VERBOSE:
                    Log.v(moudle, msg);
                    break;
                case Log.INFO:
                    Log.i(moudle, msg);
                    break;
                case Log.WARN:
                    Log.w(moudle, msg);
                    break;
                case Log.ERROR:
                    Log.e(moudle, msg);
                    break;
                default:
                    break;
            }

            // Runs for every level, including ones the switch ignores.
            LogRecorder.record(verbose, msg);
        } catch (Exception e) {
            // Do Nothing
        } catch (OutOfMemoryError e) {
            Log.e(moudle, e.getMessage());
            // Logging stays off after memory runs out until init is called again.
            isInfoLogEnable = false;
        }
    }

    public static void e(String errorInfo) {
        doLog(Log.ERROR, "wp_log_console_wellevia", errorInfo);
    }

    public static void e(String moudle, String msg) {
        doLog(Log.ERROR, moudle, msg);
    }

    public static void e(String format, Object... args) {
        doLog(Log.ERROR, "wp_log_console_wellevia", String.format(Locale.getDefault(), format, args));
    }

    public static void w(String warnInfo) {
        doLog(Log.WARN, "wp_log_console_wellevia", warnInfo);
    }

    public static void w(String moudle, String msg) {
        doLog(Log.WARN, moudle, msg);
    }

    public static void w(String format, Object... args) {
        doLog(Log.WARN, "wp_log_console_wellevia", String.format(Locale.getDefault(), format, args));
    }

    public static void d(String debugInfo) {
        doLog(Log.DEBUG, "wp_log_console_wellevia", debugInfo);
    }

    public static void d(String moudle, String msg) {
        doLog(Log.DEBUG, moudle, msg);
    }

    public static void d(String format, Object... args) {
        doLog(Log.DEBUG, "wp_log_console_wellevia", String.format(Locale.getDefault(), format, args));
    }

    public static void i(String logInfo) {
        doLog(Log.INFO, "wp_log_console_wellevia", logInfo);
    }

    public static void i(String moudle, String msg) {
        doLog(Log.INFO, moudle, msg);
    }

    public static void i(String format, Object... args) {
        doLog(Log.INFO, "wp_log_console_wellevia", String.format(Locale.getDefault(), format, args));
    }

    public static void startRecordFunc(String funcName) {
        if (!isInfoLogEnable || funcName == null) {
            return;
        }
        Long start = System.nanoTime();
        synchronized (tmStarts) {
            tmStarts.put(funcName, start);
        }
    }

    public static void stopRecordFunc(String funcName) {
        if (!isInfoLogEnable || funcName == null) {
            return;
        }
        long end = System.nanoTime();
        long start;
        synchronized (tmStarts) {
            Long cache = tmStarts.remove(funcName);
            // A missing entry becomes 0, which selects the "not call startRecordFunc" message; the
            // removal means a second stop under the same name also gets it.
            start = cache == null ? 0 : cache;
        }
        // Integer division truncates, so 2,500,000 ns is logged as "2ms".
        String resul = (start > 0) ?
                "FuncTime -> " + funcName + " time: " + (end - start) / 1000000 + "ms" :
                "FuncTime -> " + funcName + " wrong functime, not call startRecordFunc";
        Logger.i(resul);
    }

    public static void init(boolean isInfoLogEnable) {
        // The flag is set first, so console logging follows the argument even if
        // LogRecorder.setEnabled throws, which is ignored.
        Logger.isInfoLogEnable = isInfoLogEnable;
        try {
            LogRecorder.setEnabled(isInfoLogEnable);
        } catch (Exception e) {
        }
    }
}
