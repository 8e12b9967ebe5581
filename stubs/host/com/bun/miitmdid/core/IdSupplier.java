/* Stand-in for the MSA OAID SDK's id supplier: ids derived for this device from its build and package. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class IdSupplier {
    private final String device;

    IdSupplier(Context context) {
        device = Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT + context.getPackageName();
    }

    private String derive(String kind) {
        return UUID.nameUUIDFromBytes((kind + device).getBytes()).toString();
    }

    public String getOAID() {
        return derive("oaid");
    }

    public String getVAID() {
        return derive("vaid");
    }

    public String getAAID() {
        return derive("aaid");
    }
}
