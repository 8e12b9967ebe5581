/*
 * Exercises the account log-off dialog under Robolectric: its web view layout and buttons in
 * portrait and landscape, how its WebViewClient routes different kinds of link, and how its file
 * chooser hands picked files back. open() stores the log-off agreement page in the game info and
 * initialises DgameSdk with a callback that records logout. It then shows the dialog with a
 * callback that records cancel and determine, and returns the latest shown dialog. Views are found
 * by tag on each dialog's decor view, so the tests depend on those tags rather than on view ids.
 */
package com.dalmeza.sdk.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.login.AssistantActivity;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.main.DgameSdkCallback;
import com.dalmeza.sdk.update.JFupdateGuaMiUtils;
import com.dalmeza.sdk.viewbase.JfAdvancedWebView;
import com.dalmeza.utils.ViewConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LogoffacountDialogTest {
    private static final String PAGE = "https://pages.example/logoff";
    /**
     * Collects callback names in call order, so one string comparison checks both which callbacks
     * ran and their sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity game;

    private Dialog open() throws Exception {
        game = Sdk.gameActivity();
        // The dialog loads this page into its web view, and buttons() asserts that.
        Sdk.setGameInfo(game, "LogoffAgreementUrl", PAGE);
        DgameSdk.init(game, new DgameSdkCallback() {
            public void onLoginSuccess(User user, int type) {
            }

            public void onLogout() {
                calls.add("logout");
            }

            public void onCancel() {
            }
        });
        new Logoffacount_dialog(game, new LogoffacountdialogCallback() {
            public void logOffDetermine(String data) {
                calls.add("determine");
            }

            public void logOffCancel(String data) {
                calls.add("cancel");
            }
        }).dialogShow();
        // Relies on dialogShow showing the dialog synchronously, so the latest dialog is the
        // log-off one.
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Shared by both orientations: webHeightDp is the expected web view height in dp, and land
     * says whether the tip window should get an explicit height.
     */
    private void buttons(int webHeightDp, boolean land) throws Exception {
        Dialog dialog = open();
        View web = view(dialog, "webview");
        float density = game.getResources().getDisplayMetrics().density;
        // The dp height is converted at screen density and rounded, so 300 dp at density 2.0
        // expects 600 px.
        assertEquals(Math.round(webHeightDp * density), web.getLayoutParams().height);
        assertEquals(PAGE, shadowOf((WebView) web).getLastLoadedUrl());

        // Cancel fires logOffCancel and dismisses the dialog.
        view(dialog, "cancel").performClick();
        assertEquals("[cancel]", calls.toString());
        assertFalse(dialog.isShowing());

        // Confirm is clicked on the already dismissed dialog and must still open a separate tip
        // dialog.
        view(dialog, "confirm").performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, tip);
        assertTrue(tip.isShowing());
        int height = tip.getWindow().getAttributes().height;
        // In landscape the tip window gets a fixed height, while in portrait it stays
        // WRAP_CONTENT.
        assertEquals(land, height != WindowManager.LayoutParams.WRAP_CONTENT);
        // The tip's button is looked up by its own tag, which differs from the main dialog's
        // confirm tag.
        view(tip, "comfirm").performClick();
        // Determine fires only from the tip's button, after the earlier cancel.
        assertEquals("[cancel, determine]", calls.toString());
        assertFalse(tip.isShowing());
    }

    @Test
    public void buttonsPortrait() throws Exception {
        buttons(300, false);
    }

    @Test
    @Config(qualifiers = "land")
    public void buttonsLandscape() throws Exception {
        buttons(200, true);
    }

    private static void click(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, such as queuing the download,
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * requests is the running total expected so far. Each call checks that count and that the
     * newest request, at index requests minus 1, targets url.
     */
    private AlertDialog download(String url, int requests) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        click(alert);
        ShadowDownloadManager manager = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(requests, manager.getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(manager.getRequest(requests - 1)).getUri());
        return alert;
    }

    @Test
    public void linkRouting() throws Exception {
        Dialog dialog = open();
        WebView web = (WebView) view(dialog, "webview");
        WebViewClient client = shadowOf(web).getWebViewClient();

        String chat = "https://pages.example/static/chat?id=7";
        assertTrue(client.shouldOverrideUrlLoading(web, chat));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), started.getComponent().getClassName());
        Activity assistant = Robolectric.buildActivity(AssistantActivity.class, started).setup().get();
        // AssistantActivity's content root holds the web view as its first child, and that view
        // must load the chat link unchanged.
        WebView shown = (WebView) ((ViewGroup) assistant.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(chat, shadowOf(shown).getLastLoadedUrl());

        // A promo link is mapped to an apk download on a different host, and the log-off dialog
        // closes before the download alert appears.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://promo.partner.example/s/APP/55"));
        assertFalse(dialog.isShowing());
        AlertDialog alert = download("https://files.partner.example/apk/game/55.apk", 1);
        // Downloads started from a link keep the alert's cancel button visible.
        assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://cdn.example/game.apk"));
        download("https://cdn.example/game.apk", 2);
        // A forced update through JFupdateGuaMiUtils with the argument "1" reuses the download
        // alert but hides its negative button.
        new JFupdateGuaMiUtils(game).UpdatedialogIsHaveto("https://cdn.example/must.apk", "1");
        alert = download("https://cdn.example/must.apk", 3);
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        String open = "https://site.example/?OPENURL";
        // A link carrying OPENURL is handed whole, as the data of an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, open));
        started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(open), started.getData());

        // The text after guamipay:: is the download address. A pay tip appears first, and its
        // confirm opens a new download alert.
        assertTrue(client.shouldOverrideUrlLoading(web, "guamipay::https://cdn.example/pay-download"));
        AlertDialog payTip = ShadowAlertDialog.getLatestAlertDialog();
        click(payTip);
        assertNotSame(payTip, ShadowAlertDialog.getLatestAlertDialog());
        download("https://cdn.example/pay-download", 4);

        User user = new User("player", "pw");
        AgentApp.mUser = user;
        // While nochangeacount is true, changeuser only shows a toast and the user stays signed
        // in.
        ViewConstants.nochangeacount = true;
        client.shouldOverrideUrlLoading(web, "https://pages.example/changeuser");
        assertEquals("切换账号，请退出游戏后，重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(user, AgentApp.mUser);
        // Setting the flag back to false both restores it for other tests and lets changeuser
        // clear the user and fire onLogout once.
        ViewConstants.nochangeacount = false;
        client.shouldOverrideUrlLoading(web, "https://pages.example/changeuser");
        assertNull(AgentApp.mUser);
        assertEquals("[logout]", calls.toString());

        // A link that matches no rule loads in the same web view.
        client.shouldOverrideUrlLoading(web, "https://pages.example/next");
        assertEquals("https://pages.example/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileChooser() throws Exception {
        WebView web = (WebView) view(open(), "webview");
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[] {"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }
        };
        Uri file = Uri.parse("content://media/images/1");
        // Runs the chooser twice with the same callback, once returning a picked file and once
        // cancelled.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params));
            ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(JfAdvancedWebView.FILE_CHOOSER_REQUEST, pick.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The result travels through the static Logoffacount_dialog.onActivityResult, which
            // must hand it to the pending callback.
            Logoffacount_dialog.onActivityResult(game, JfAdvancedWebView.FILE_CHOOSER_REQUEST, result,
                    result == Activity.RESULT_OK ? new Intent().setData(file) : null);
        }
        // The OK run delivers the single chosen uri and the cancelled run delivers null, so both
        // outcomes answer the page's callback.
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[] {file}, picked.get(0));
        assertNull(picked.get(1));
    }
}
