/*
 * Checks how MiitOdidImpl answers an OAID request with the MdidSdkHelper and IdSupplier classes on
 * the test classpath. A supported device should report the OAID and cache the OAID, VAID and AAID
 * with error code "0". An unsupported device should report failure, cache the init code and store
 * no OAID. The listener proxy must also answer Object methods. Each test goes through request(),
 * which records the callback outcome in answer and returns the "wellevia_cache" preferences for
 * the checks.
 */
package com.wellevia.framework.base.ad.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bun.miitmdid.core.IdSupplier;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.wellevia.framework.base.ad.BaseIdProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MiitOdidImplTest {
    /**
     * Holds the last callback outcome as "success <id>" or "fail <msg>"; it stays null if neither
     * callback ran.
     */
    private String answer;

    private SharedPreferences request(Context context) {
        new MiitOdidImpl().request(context, new BaseIdProvider.Callback() {
            public void onSuccess(String id) {
                answer = "success " + id;
            }

            public void onFail(String msg) {
                answer = "fail " + msg;
            }
        });
        // MdidSdkHelper.InitSdk only posts OnSupport to the main looper, so the looper must be
        // idled here; otherwise answer and the cache would be read before any result arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("wellevia_cache", 0);
    }

    @Test
    public void successStoresTheIds() throws Exception {
        Context context = Sdk.gameActivity();
        SharedPreferences cache = request(context);

        // IdSupplier's constructor is package-private, hence the reflection. A second supplier for
        // the same context gives the same ids, because they derive from Build fields and the
        // package name, so they can be compared with what was cached.
        Constructor<IdSupplier> c = IdSupplier.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        IdSupplier ids = c.newInstance(context);
        assertEquals("success " + ids.getOAID(), answer);
        assertEquals("0", cache.getString("core_miit_error_code", null));
        assertEquals(ids.getOAID(), cache.getString("miit_oaid", null));
        assertEquals(ids.getVAID(), cache.getString("miit_vaid", null));
        assertEquals(ids.getAAID(), cache.getString("miit_aaid", null));
    }

    @Test
    public void unsupportedDeviceFails() throws Exception {
        Context context = Sdk.gameActivity();
        // The flag is static and read when InitSdk is called. The finally block restores it so
        // that later tests in the same JVM see a supported device again.
        MdidSdkHelper.deviceSupported = false;
        try {
            SharedPreferences cache = request(context);
            assertEquals("fail OnSupport return false", answer);
            // 1008614 is what InitSdk always returns. The test expects it in the cache even though
            // OnSupport then reports failure.
            assertEquals("1008614", cache.getString("core_miit_error_code", null));
            assertNull(cache.getString("miit_oaid", null));
        } finally {
            MdidSdkHelper.deviceSupported = true;
        }
    }

    @Test
    public void listenerAnswersObjectMethods() {
        // Calls to Object's methods on the proxy also reach MiitSupportHandler.invoke. The checks
        // below pass only if toString gives non-null and hashCode returns without throwing.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IIdentifierListener.class}, new MiitOdidImpl().new MiitSupportHandler());
        assertNotNull(listener.toString());
        listener.hashCode();
    }
}
