/*
 * Checks that Logger writes to wellevia_log.txt in the files directory, and to the console tag,
 * only while it is enabled. Each record carries the Android level number, the calling file and
 * line, and the method name.
 */
package com.wellevia.activity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void recordsEachLevelWithItsPlace() throws Exception {
        File file = new File(Sdk.gameActivity().getFilesDir(), "wellevia_log.txt");
        Logger.init(true);
        // The five calls must stay on the five lines directly after this one, since each expected
        // record is this line's number plus one to five.
        int line = new Throwable().getStackTrace()[0].getLineNumber();
        Logger.v("v");
        Logger.d("d");
        Logger.i("i");
        Logger.w("w");
        Logger.e("e");

        List<String> lines = Files.readAllLines(file.toPath());
        for (int k = 0; k < 5; k++) {
            // Levels map to Android's Log numbers, from verbose 2 to error 6; if the Throwable is
            // taken on line N, the first record reads "2
            // [(LoggerTest.java:N+1)#recordsEachLevelWithItsPlace]v".
            assertEquals((k + 2) + " [(LoggerTest.java:" + (line + 1 + k) + ")#recordsEachLevelWithItsPlace]"
                    + "vdiwe".charAt(k), lines.get(k));
        }
    }

    @Test
    public void initFalseLogsAndRecordsNothing() throws Exception {
        File file = new File(Sdk.gameActivity().getFilesDir(), "wellevia_log.txt");
        Logger.init(true);
        Logger.i("on");
        Logger.init(false);
        Logger.e("off");

        String recorded = new String(Files.readAllBytes(file.toPath()));
        // init(false) stops both outputs: the file ends with the "on" record, and the console tag
        // holds that single entry.
        assertTrue(recorded.endsWith("on\n") && !recorded.contains("off"));
        assertEquals(1, ShadowLog.getLogsForTag("wp_log_console_wellevia").size());
    }
}
