/*
 * Shows the privacy dialog and checks its two links. ServiceAgreement reads the terms and privacy
 * URLs from game info and builds an AlertDialog whose single TextView holds clickable spans over
 * the two bracketed titles. A click on each span starts an ACTION_VIEW intent for that span's URL.
 */
package com.dalmeza.sdk.privacyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ServiceAgreementTest {
    @Test
    public void dialogLinksOpenTheGamesPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.setGameInfo(activity, "ServiceAgreementUrl", "https://game.example/terms");
        Sdk.setGameInfo(activity, "PrivacyPolicyUrl", "https://game.example/privacy");
        new ServiceAgreement().showPrivacyPolicyDialog(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is the TextView itself, and its text is a Spanned holding
        // exactly two clickable spans, in terms-then-privacy order.
        TextView text = (TextView) shadowOf(dialog).getView();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《服务协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());

        // Calling onClick directly takes the place of a tap; getNextStartedActivity removes each
        // intent from the queue, so the second check sees only the privacy link's intent.
        links[0].onClick(text);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/terms", opened.getDataString());
        links[1].onClick(text);
        assertEquals("https://game.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
