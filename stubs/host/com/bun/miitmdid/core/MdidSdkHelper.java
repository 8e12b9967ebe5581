/*
 * Stand-in for the MSA OAID SDK's entry point. InitSdk answers 1008614 (result delivered later) and then
 * calls OnSupport on the main looper; deviceSupported false plays a device without OAID.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static boolean deviceSupported = true;

    /**
     * isLog is ignored here; in the MSA SDK it turns on the SDK's logging.
     */
    public static int InitSdk(final Context context, boolean isLog, final IIdentifierListener listener) {
        final boolean supported = deviceSupported;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(supported, supported ? new IdSupplier(context) : null);
            }
        });
        return 1008614;
    }
}
