/*
 * Drives the WebView login dialog end to end against the SdkBackend, calling the page's JavaScript
 * bridge straight from the test. setUp registers a DgameSdk callback that appends each login,
 * logout and cancel to events and keeps the logged-in User, so tests can compare callback order
 * exactly. open shows a fresh Login_dialogV2 and reaches its WebView; page waits for the first URL
 * load and returns the object bound as "GameApi"; login chains both and hands loginSuccess the
 * backend's answer to a page login. The last tests check the saved-account store and the shenmo
 * saved-session rules directly.
 */
package com.dalmeza.sdk.login2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalmeza.main.YYWMain;
import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.db.UserSpDao;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.main.DgameSdkCallback;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.ViewConstants;
import com.lidroid.jxutils.http.Jxutilsinit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SdkBackend;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Filled in the order the SDK fires callbacks, as "login <name>", "logout" or "cancel", and
     * never cleared within a test.
     */
    private final List<String> events = new ArrayList<>();
    private Activity game;
    /**
     * The User last passed to onLoginSuccess, kept so a test can check the callback gets the same
     * object the SDK stores in AgentApp.mUser.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        game = Sdk.gameActivity();
        DgameSdk.init(game, new DgameSdkCallback() {
            public void onLoginSuccess(User u, int type) {
                user = u;
                events.add("login " + u.userName);
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onCancel() {
                events.add("cancel");
            }
        });
    }

    private WebView open() throws Exception {
        Login_dialogV2 login = new Login_dialogV2(game);
        login.dialogShow();
        // The WebView is read from the private field wv_mLoginview by reflection, so renaming that
        // field breaks every test that calls open.
        Field field = Login_dialogV2.class.getDeclaredField("wv_mLoginview");
        field.setAccessible(true);
        return (WebView) field.get(login);
    }

    private static Login_dialogV2.LoginJsApi page(WebView web) throws Exception {
        // Returns only once the dialog has loaded a URL, so callers get the bridge of a page that
        // is actually showing; a dialog that logs in from a saved session loads none and would
        // never satisfy this wait.
        Sdk.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return (Login_dialogV2.LoginJsApi) shadowOf(web).getJavascriptInterface("GameApi");
    }

    private Login_dialogV2.LoginJsApi login(String name) throws Exception {
        Login_dialogV2.LoginJsApi api = page(open());
        // The password follows the pattern "pw-<name>", which later checks rely on when reading it
        // back through getPassWordByUser.
        api.loginSuccess(SdkBackend.start().pageLogin(name, "pw-" + name, "2000-01-01"));
        return api;
    }

    private static View view(Dialog dialog, String tag) {
        // Finds a view by its tag anywhere in the dialog's window, which is how the success
        // dialog's name label and switch-account button are reached.
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void firstLoginThroughThePage() throws Exception {
        WebView web = open();
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        Login_dialogV2.LoginJsApi api = page(web);
        // The page URL carries appid 1000 and the device's imei and oaid from Jxutilsinit as query
        // parameters, in that order.
        assertEquals(ViewConstants.login_v2 + "?appid=1000&imei=" + Jxutilsinit.imei + "&oaid=" + Jxutilsinit.oaid,
                shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        api.loginSuccess(SdkBackend.start().pageLogin("ann", "pw-ann", "2000-01-01"));
        assertEquals("ann", AgentApp.mUser.userName);
        // getUsers answers a JSON array whose first entry is the account that just logged in.
        assertTrue(api.getUsers().startsWith("[\"ann\""));
        assertEquals("pw-ann", api.getPassWordByUser("ann"));
        // A successful login dismisses the login dialog and shows the success dialog, which
        // becomes the latest dialog.
        assertFalse(loginDialog.isShowing());
        Dialog success = ShadowDialog.getLatestDialog();
        // The success dialog shows the user name followed by one space.
        assertEquals("ann ", ((TextView) view(success, "tv_loginsuccessusername")).getText().toString());
        assertSame(AgentApp.mUser, user);
        assertEquals(Arrays.asList("login ann"), events);
        // YYWMain.mUser mirrors the login, holding the BigInteger uid as its decimal string and
        // the same token.
        assertEquals(user.uid.toString(), YYWMain.mUser.yywuid);
        assertEquals(user.token, YYWMain.mUser.token);
        // The success dialog closes itself on a timer, so each poll advances the main looper by
        // one second until it has been dismissed.
        Sdk.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !success.isShowing();
        });
    }

    @Test
    public void noNetworkAlertCancelsOrRetries() throws Exception {
        // With the backend stopped, dialogShow cannot reach it and shows the alert instead of
        // loading the page.
        SdkBackend backend = SdkBackend.start();
        backend.stop();
        WebView web;
        try {
            new Login_dialogV2(game).dialogShow();
            Sdk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("温馨提示", shadowOf(alert).getTitle().toString());
            // The negative button dismisses the alert and reports onCancel to the game, the only
            // event in this test.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(alert.isShowing());
            assertEquals(Arrays.asList("cancel"), events);

            web = open();
            // Opening again while the backend is still down must raise a new alert rather than
            // reuse the dismissed one.
            Sdk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        } finally {
            // Restarted in finally so that a failed assertion cannot leave the backend down for
            // later tests; the retry below then finds it answering.
            backend.restart();
        }
        // The positive button retries, and with the backend back the page loads its login_v2 URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page(web);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ViewConstants.login_v2));
    }

    @Test
    public void savedSessionLogsInUntilRefused() throws Exception {
        // Turns on shenmo mode, in which a successful page login is saved and later used to log in
        // without showing the page.
        Sdk.setGameInfo(game, "isshenmo", "yes");
        login("cy");
        // The second dialog logs in from the saved session: a second login event arrives, and the
        // WebView never loads a URL.
        WebView web = open();
        Sdk.waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("login cy", "login cy"), events);
        assertNull(shadowOf(web).getLastLoadedUrl());

        String userinfo = ViewConstants.loginuserinfourl;
        ViewConstants.loginuserinfourl = ViewConstants.baseurl; // answers "ok", which is no JSON
        // With that answer the dialog loads the page instead of logging in, which page waits for;
        // the URL is set back afterwards for the steps below.
        page(open());
        ViewConstants.loginuserinfourl = userinfo;

        // A fresh page login for the same account on the backend makes the saved session refused
        // on the next open: the dialog shows the expiry toast, loads the shenmo login page and
        // resets the saved info to "no".
        SdkBackend.start().pageLogin("cy", "pw-cy", "2000-01-01");
        web = open();
        page(web);
        assertEquals("登录信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ViewConstants.shenmologin_v2 + "?appid=1000"));
        assertEquals("no", ShenMoLoginUserUtils.getLoginInfo(game));
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        login("dan");
        Dialog success = ShadowDialog.getLatestDialog();
        // The switch-account button logs out: it closes the dialog, clears AgentApp.mUser and the
        // saved shenmo session, fires onLogout and empties YYWMain's uid.
        view(success, "im_loginsucechangcount").performClick();
        assertFalse(success.isShowing());
        assertNull(AgentApp.mUser);
        assertEquals("no", ShenMoLoginUserUtils.getLoginInfo(game));
        assertEquals(Arrays.asList("login dan", "logout"), events);
        assertEquals("", YYWMain.mUser.uid);
        // Building a success dialog while no user is logged in must not throw.
        new Login_success_dialogV2(game);
    }

    @Test
    public void bridgeDeletesAccountAndSavesPicture() throws Exception {
        login("eve");
        // Two logins save two accounts, so the test can check that deleting the second leaves the
        // first in place.
        Login_dialogV2.LoginJsApi api = login("fay");
        api.deleUser("fay");
        assertFalse(api.getUsers().contains("\"fay\""));
        assertTrue(api.getUsers().contains("\"eve\""));
        assertNull(api.getPassWordByUser("fay"));

        // Saves a picture of the account text as a JPEG in the Download folder under the files
        // directory and shows a toast when it is done; exactly one file must appear, and it must
        // decode to an image.
        api.saveNewQuickStartUser("账号：eve", "pw-eve");
        Sdk.waitFor(() -> "账号密码已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(game.getFilesDir(), "Download").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertTrue(BitmapFactory.decodeFile(files[0].getPath()).getWidth() > 0);
    }

    @Test
    public void savedAccountAndSessionRules() throws Exception {
        // UserSpDao keeps accounts most recent first: after writing u1 and then u2, u2 comes
        // first; writing u1 again moves it back to the front, replaces its password and keeps u2.
        UserSpDao dao = UserSpDao.getInstance(game);
        dao.writeUser("u1", "a");
        dao.writeUser("u2", "b");
        assertEquals("u2", dao.getUsersUserName().get(0));
        dao.writeUser("u1", "c");
        assertEquals("u1", dao.getUsersUserName().get(0));
        assertTrue(dao.getUsersUserName().contains("u2"));
        assertEquals("c", dao.getPassword("u1"));
        // The "firstuser" preference tracks the last account written; it is read through the dao's
        // own context, taken from its private mcontext field.
        assertEquals("u1", Sputils.getSPstring("firstuser", "", ReflectionHelpers.getField(dao, "mcontext")));

        // Saved shenmo login info reads "no" when nothing is saved and reads "no" again after
        // Loginout.
        assertEquals("no", ShenMoLoginUserUtils.getLoginInfo(game));
        ShenMoLoginUserUtils.saveLoginInfo(game, "{\"uid\":\"1\"}");
        assertEquals("{\"uid\":\"1\"}", ShenMoLoginUserUtils.getLoginInfo(game));
        ShenMoLoginUserUtils.Loginout(game);
        assertEquals("no", ShenMoLoginUserUtils.getLoginInfo(game));
        // isShenmo follows the game info key isshenmo and is false until that key is set to "yes".
        assertFalse(ShenMoLoginUserUtils.isShenmo(game));
        Sdk.setGameInfo(game, "isshenmo", "yes");
        assertTrue(ShenMoLoginUserUtils.isShenmo(game));
    }
}
