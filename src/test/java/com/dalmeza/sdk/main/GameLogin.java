/*
 * Logs a test account in without the login dialog. login registers a callback that ignores every
 * event, has the backend perform a page login with the password pw123, builds the User from the
 * uid, token and birthday in the answer, and passes it to DgameSdk.loginSucce as the bridge would.
 * Tests then call settle to wait for the network traffic that such a login starts.
 */
package com.dalmeza.sdk.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalmeza.sdk.bean.User;

import org.json.JSONObject;

import java.math.BigInteger;

import standin.SdkBackend;
import support.Sdk;

/** Logs in as the login page and its bridge do, and waits for HTTP answers. */
public final class GameLogin {
    private GameLogin() {
    }

    public static User login(Activity game, String name, String birthday) throws Exception {
        // init runs before loginSucce so that the SDK has a callback registered when the login is
        // reported.
        DgameSdk.init(game, new DgameSdkCallback() {
            public void onLoginSuccess(User user, int type) {
            }

            public void onLogout() {
            }

            public void onCancel() {
            }
        });
        JSONObject page = new JSONObject(SdkBackend.start().pageLogin(name, "pw123", birthday));
        User user = new User();
        user.setUid(new BigInteger(page.getString("uid")));
        user.setToken(page.getString("token"));
        user.setUserName(name);
        user.setBirthday(page.getString("birthday"));
        AgentApp.mUser = user;
        DgameSdk.loginSucce(user, 1);
        return user;
    }

    /** Waits until every request sent so far has been answered and its answer handled. */
    public static void settle() throws Exception {
        // HTTP requests run on threads named "jxutils-http"; the main looper is idled only after
        // the last of these ends, so the answer handlers they posted have run before settle
        // returns.
        Sdk.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("jxutils-http")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
