/*
 * Receives the outcome of one permission request along with the permission's name.
 */
package com.wellevia.permission.open;

public interface OnePermissionListener {

    void onPermissionResult(String permission, boolean granted);
}
