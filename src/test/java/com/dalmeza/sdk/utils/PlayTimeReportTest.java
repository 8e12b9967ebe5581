/*
 * Checks the play-time reports that AntiAddictionUtils sends after login. Its state lives in
 * static fields, so stopReports resets the started flag, the liveid and the 60-second interval
 * after each test. advance moves the main looper's clock, and every step is followed by
 * GameLogin.settle so the report's answer is handled before counting; reportRequests counts
 * requests to "/sdk/online_v2".
 */
package com.dalmeza.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalmeza.sdk.main.GameLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import standin.SdkBackend;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeReportTest {
    @After
    public void stopReports() {
        AntiAddictionUtils.ISSTART = false;
        AntiAddictionUtils.mliveid = "";
        AntiAddictionUtils.interval_sec = 60;
    }

    @Test
    public void reportsRepeatWithTheFirstLiveidUntilStopped() throws Exception {
        Activity game = Sdk.gameActivity();
        SdkBackend backend = SdkBackend.start();
        // The backend answers with an interval of 1 second rather than 60.
        backend.intervalSec = 1;
        GameLogin.login(game, "rita", "1990-01-01");
        int before = backend.reports.size();
        // the first answer's interval applies from the round after the next
        for (int seconds : new int[]{1, 60, 1}) {
            // Each round must send exactly one report: the first after 1 s, the second only after
            // the full 60 s still in force, and the third after the 1 s taken from the first
            // answer.
            int sent = backend.reports.size();
            advance(seconds);
            GameLogin.settle();
            assertEquals(sent + 1, backend.reports.size());
        }
        AntiAddictionUtils.StopAntiAddiction();
        advance(5);
        GameLogin.settle();
        // After stopping and five more seconds, the total is four reports since login, and all
        // four entries are equal.
        assertEquals(before + 4, backend.reports.size());
        assertEquals(1, new HashSet<>(backend.reports.subList(before, before + 4)).size());

        // Start, stop and start again, followed by one second, adds exactly two reports.
        AntiAddictionUtils.StartUpMessage(game);
        AntiAddictionUtils.StopAntiAddiction();
        AntiAddictionUtils.StartUpMessage(game);
        advance(1);
        GameLogin.settle();
        assertEquals(before + 6, backend.reports.size());
    }

    @Test
    public void nothingSentWithoutBirthdayOrWhenClosed() throws Exception {
        Activity game = Sdk.gameActivity();
        int sent = reportRequests();
        // An empty birthday keeps reporting off: 61 s, past the 60 s interval, sends nothing.
        GameLogin.login(game, "nobirthday", "");
        advance(61);
        GameLogin.settle();
        assertEquals(sent, reportRequests());

        // Clears the started flag, so CLOSE_ANTIADDICTION alone has to keep the second login from
        // reporting.
        AntiAddictionUtils.ISSTART = false;
        Sdk.setGameInfo(game, "CLOSE_ANTIADDICTION", "yes");
        GameLogin.login(game, "closed", "1990-01-01");
        advance(61);
        GameLogin.settle();
        assertEquals(sent, reportRequests());
    }

    @Test
    public void endedSessionShowsExitDialog() throws Exception {
        Activity game = Sdk.gameActivity();
        GameLogin.login(game, "twice", "1990-01-01");
        GameLogin.settle();
        // A second page login for the same account ends the first session on the backend, so the
        // next report, due after 1 s, gets an answer that raises the exit alert.
        SdkBackend.start().pageLogin("twice", "pw123", "1990-01-01");
        advance(1);
        Sdk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已失效，请重新进入游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int reportRequests() throws Exception {
        return Collections.frequency(SdkBackend.start().requests, "/sdk/online_v2");
    }
}
