/*
 * While enabled, appends "level message" lines to a UTF-8 file in the app's files folder, getting
 * the context from SdkManager. The class lock serializes writes. Each call opens and closes the
 * file, so nothing is buffered between calls. When logging is off, no game activity exists or
 * writing fails, a call writes nothing and throws nothing.
 */
package com.wellevia.activity.log.recorder;

import android.content.Context;

import com.wellevia.activity.manager.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends log lines to wellevia_log.txt in the app's files folder while enabled.
 */
public class LogRecorder {

    private static final String FILE_NAME = "wellevia_log.txt";
    /**
     * volatile so that a change made by setEnabled on one thread is seen by record on another.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogRecorder.enabled = enabled;
    }

    public static synchronized void record(int level, String msg) {
        if (!enabled) {
            return;
        }
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        Writer writer = null;
        try {
            // true opens the file in append mode, creating it if absent and keeping earlier lines.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(level + " " + msg + "\n");
        } catch (IOException e) {
            // 写日志失败不影响调用方
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
