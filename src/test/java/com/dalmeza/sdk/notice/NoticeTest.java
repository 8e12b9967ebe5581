/*
 * Checks the notice shown after login: the text in its dialog, the once-a-day rule kept in
 * SharedPreferences, and that a refused request shows nothing. notices counts how often the
 * backend received "/sdk/notice/", which lets a test tell a request that was skipped from one
 * whose answer was ignored.
 */
package com.dalmeza.sdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.main.GameLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.SdkBackend;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Test
    public void loginShowsTheNotice() throws Exception {
        GameLogin.login(Sdk.gameActivity(), "nora", "1990-01-01");
        Sdk.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice text is the first child of the layout placed in the dialog's content frame.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The backend's notice HTML is compared as the plain text that Html.fromHtml renders from
        // it.
        assertEquals(Html.fromHtml(SdkBackend.start().notice).toString(),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void noticeShowsOnceADay() throws Exception {
        Activity game = Sdk.gameActivity();
        User user = GameLogin.login(game, "olga", "1990-01-01");
        Sdk.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        int asked = notices();
        // A second call on the same day sends no request and opens no dialog, so the request count
        // stays the same and the latest dialog is still the first one.
        new JFqudaonoticeUtils().getNotice(game, user.token, user.uid.toString());
        GameLogin.settle();
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(asked, notices());

        // Overwriting the stored value with 0 clears the once-a-day mark, so the next call fetches
        // the notice and shows it again.
        game.getSharedPreferences("isshownoticetoday", 0).edit().putInt("isshownoticetodaytime", 0).commit();
        new JFqudaonoticeUtils().getNotice(game, user.token, user.uid.toString());
        Sdk.waitFor(() -> ShadowDialog.getLatestDialog() != first);
    }

    @Test
    public void answerOtherThanSuccessShowsNothing() throws Exception {
        Activity game = Sdk.gameActivity();
        int asked = notices();
        // A made-up token and uid still send exactly one request, but an answer other than success
        // opens no dialog.
        new JFqudaonoticeUtils().getNotice(game, "forged", "10001");
        GameLogin.settle();
        assertEquals(asked + 1, notices());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static int notices() throws Exception {
        return Collections.frequency(SdkBackend.start().requests, "/sdk/notice/");
    }
}
