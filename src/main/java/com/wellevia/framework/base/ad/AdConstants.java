/*
 * Holds a constant that the device-id code shares for MIIT results.
 */
package com.wellevia.framework.base.ad;

public class AdConstants {

    /**
     * Error code stored when the MIIT SDK reports that ids are supported.
     */
    public static final String MIIT_SUPPORT_CODE = "0";
}
