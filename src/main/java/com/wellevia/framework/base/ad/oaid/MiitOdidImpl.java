/*
 * Requests device identifiers from an MdidSdkHelper library that is reached only by reflection, so
 * the app builds and runs without that library on the classpath. doRequest first asks
 * findListenerClass which of several known listener interfaces the library's InitSdk method takes.
 * It then builds a dynamic proxy of that interface backed by MiitSupportHandler and calls InitSdk
 * with it. The return code is cached, and any code other than the two accepted ones ends in
 * onFail. On the accepted path the result arrives later through the proxy's OnSupport callback,
 * which caches each non-empty id and calls onSuccess with the OAID.
 */
package com.wellevia.framework.base.ad.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.ad.BaseIdProvider;
import com.wellevia.framework.base.log.BaseLogUtil;
import com.wellevia.framework.base.reflect.Reflect;
import com.wellevia.framework.base.utils.CacheUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MiitOdidImpl extends BaseIdProvider {
    private static final String TAG = "---OdidImpl---";
    private static final String MDID_HELPER_CLASS_NAME = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String[] LISTENER_CLASS_NAMES = new String[]{"com.bun.miitmdid.core.IIdentifierListener",
            "com.bun.supplier.IIdentifierListener", "com.bun.miitmdid.interfaces.IIdentifierListener"};

    /**
     * Guards the one-time JLibrary.InitEntry call; compareAndSet keeps it to a single run for this
     * provider object even if doRequest runs again or on several threads.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public String getName() {
        return "MiitSDK";
    }

    @Override
    protected void doRequest() throws Exception {
        try {
            // A null result means the helper class or JLibrary could not be loaded, or no known
            // listener interface was found, so the request fails before any proxy is built.
            Class<?> idClz = findListenerClass();
            if (idClz == null) {
                onFail("IIdentifierListener ClassNotFound");
                return;
            }
            // The proxy uses this class's loader and implements only the interface found at run
            // time, so the same code works against whichever listener variant the library
            // declares.
            Object supportHandler = Proxy.newProxyInstance(MiitOdidImpl.class.getClassLoader(),
                    new Class<?>[]{idClz}, new MiitSupportHandler());
            // The parameter list must match the InitSdk overload exactly (Context, boolean,
            // listener), or the reflective lookup throws and lands in the catch below.
            Integer response = (Integer) Reflect.invokeStaticMethod(Class.forName(MDID_HELPER_CLASS_NAME),
                    "InitSdk", new Class[]{Context.class, boolean.class, idClz},
                    new Object[]{context, true, supportHandler});
            BaseLogUtil.d(TAG + "Miit response: " + response);
            // The raw response is stored before it is judged, so the cached code reflects every
            // attempt, including failing ones.
            CacheUtils.setCoreMiitErrorCode(context, String.valueOf(response));
            // Only the two listed codes are accepted and left to the async callback; any other
            // value, for example 0, calls onFail at once. A null response would throw on unboxing
            // here and be caught below.
            switch (response) {
                case 1008613:
                    break;
                case 1008614:
                    break;
                default:
                    onFail("Miit Response Error: " + response);
                    break;
            }
        } catch (Exception e) {
            // "-1" is cached for any thrown exception, which keeps it apart from the numeric codes
            // InitSdk returns.
            CacheUtils.setCoreMiitErrorCode(context, "-1");
            onFail("Miit Exception: " + e.getMessage());
        }
    }

    /**
     * Scans every public method named InitSdk on the helper class and keeps the last parameter
     * type whose name is in LISTENER_CLASS_NAMES; it returns null if none matches.
     */
    private Class<?> findListenerClass() {
        try {
            Method[] methods = Class.forName(MDID_HELPER_CLASS_NAME).getMethods();

            Class<?> idClz = null;
            for (Method method : methods) {
                if (method.getName().equals("InitSdk")) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    for (Class<?> paramType : paramTypes) {
                        // Matching by name rather than by Class object lets the test run without
                        // loading every candidate interface first.
                        if (Arrays.asList(LISTENER_CLASS_NAMES).contains(paramType.getName())) {
                            BaseLogUtil.d(TAG + "IIdentifierListener Type: " + paramType.getName());
                            idClz = Class.forName(paramType.getName());
                            // older SDK versions need JLibrary to be initialized once
                            if (!paramType.getName().equals(LISTENER_CLASS_NAMES[2])) {
                                if (initialized.compareAndSet(false, true)) {
                                    BaseLogUtil.d(TAG + "JLibrary.InitEntry()");
                                    Reflect.invokeStaticMethod(Class.forName("com.bun.miitmdid.core.JLibrary"),
                                            "InitEntry", new Class[]{Context.class},
                                            new Object[]{context});
                                }
                            }
                        }
                    }
                }
            }

            return idClz;
        } catch (ClassNotFoundException e) {
            // A missing helper class and a missing JLibrary both end here with null, so either one
            // makes doRequest fail.
            BaseLogUtil.d(TAG + e.getMessage());
            return null;
        }
    }

    /**
     * Receives every call made on the listener proxy; only OnSupport is handled, and every other
     * method is forwarded to this handler object itself.
     */
    class MiitSupportHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] parms) throws Throwable {
            if ("OnSupport".equals(method.getName())) {
                try {
                    // The first argument is the support flag and the second is the id supplier;
                    // its getOAID, getVAID and getAAID methods are looked up on its runtime class.
                    if (parms[0] instanceof Boolean && (Boolean) parms[0]) {
                        Object id = parms[1];
                        Class<?> idClz = id.getClass();
                        // The support code overwrites the InitSdk response cached in doRequest
                        // once the callback confirms support.
                        CacheUtils.setCoreMiitErrorCode(context, AdConstants.MIIT_SUPPORT_CODE);

                        String oaid = (String) idClz.getMethod("getOAID").invoke(id);
                        String vaid = (String) idClz.getMethod("getVAID").invoke(id);
                        String aaid = (String) idClz.getMethod("getAAID").invoke(id);

                        // Empty or null ids are not written, so a value cached earlier survives;
                        // onSuccess still receives the OAID even when it is empty.
                        if (!TextUtils.isEmpty(oaid)) {
                            CacheUtils.setMiitOAID(context, oaid);
                        }
                        if (!TextUtils.isEmpty(vaid)) {
                            CacheUtils.setMiitVAID(context, vaid);
                        }
                        if (!TextUtils.isEmpty(aaid)) {
                            CacheUtils.setMiitAAID(context, aaid);
                        }

                        onSuccess(oaid);
                    } else {
                        onFail("OnSupport return false");
                    }
                } catch (Exception error) {
                    onFail("Miit Exception: " + error.getMessage());
                }

                // The proxy returns null for OnSupport; the method's return value is not used.
                return null;
            }

            // Forwarding to this handler answers Object methods such as hashCode and toString
            // called on the proxy.
            return method.invoke(this, parms);
        }

    }

    /**
     * True means only that the helper class loads, not that InitSdk will succeed.
     */
    public static boolean isMdidSdkPresent() {
        try {
            Class.forName(MDID_HELPER_CLASS_NAME);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
