/*
 * Checks how download-state codes and notification texts drive LocaleNotification.
 * setNotificationTextInfo parses the texts section by section into NotificationConfig.
 * setDownloadStates posts notifications, and registers or unregisters the keep-alive, as each code
 * arrives.
 */
package com.wellevia.component.notification;

import static com.wellevia.Game.*;
import static com.wellevia.component.notification.LocaleNotification.*;
import static org.junit.Assert.*;

import com.wellevia.component.notification.display.NotificationConfig;
import com.wellevia.component.notification.model.*;
import com.wellevia.keepalive.KeepAliveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatesTest {
    @Test
    public void textsAreParsedBySection() throws Exception {
        start();
        setNotificationTextInfo("{\"complete\":{\"title\":\"Ready\"},\"fail\":{\"title\":\"Oops\",\"content\":\"Soon\"}}");
        NotificationTexts texts = NotificationConfig.getNotificationTexts();
        // Text that is not JSON is ignored, leaving the earlier parse in place.
        setNotificationTextInfo("Downloading...");
        assertSame(texts, NotificationConfig.getNotificationTexts());
        // An absent section reads as null, and so does a section with a title but no content.
        assertNull(texts.getProgressText());
        assertNull(texts.getCompleteText());
        assertEquals("Soon", texts.getFailText().getContent());
    }

    @Test
    public void stateCodesFollowTheReadme() throws Exception {
        start();
        enableForegroundService(true);
        setNotificationTextInfo(TEXTS);
        // Code 0 registers the keep-alive, 1 posts nothing under SENDER_ID, 3 posts the fail text
        // and unregisters, and 2 posts the complete text.
        setDownloadStates(0);
        assertTrue(KeepAliveManager.getInstance().isRegistered());
        setDownloadStates(1);
        assertNull(posted(SENDER_ID));
        setDownloadStates(3);
        assertEquals("Failed/Later", posted(SENDER_ID));
        assertFalse(KeepAliveManager.getInstance().isRegistered());
        setDownloadStates(2);
        assertEquals("Ready/Play now", posted(SENDER_ID));

        enableLocalNotification(false);
        // With local notifications off, a later code is dropped: the state stays COMPLETE_DOWNLOAD
        // and the posted notification is unchanged.
        setDownloadStates(3);
        assertEquals(DownloadState.COMPLETE_DOWNLOAD, getDownloadStates());
        assertEquals("Ready/Play now", posted(SENDER_ID));
    }
}
