/*
 * Receives the result of a permission request: onGranted when the permission was given, onDenied
 * when it was refused.
 */
package com.brivanix.kuaiya.ws.component.activity.permission;

/**
 * Outcome of BaseActivity.requestPermission / requestSettingsPermission. Both methods receive the
 * requested permission as their first (and only) argument.
 */
public interface PermissionCallback {

    void onGranted(String... permissions);

    void onDenied(String... permissions);
}
