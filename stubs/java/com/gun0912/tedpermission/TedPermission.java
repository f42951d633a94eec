/*
 * Stand-in for TedPermission 2.x's entry class, which Maven Central does not serve. It keeps the
 * app's 2.x call TedPermission.with(context)...check() and hands the work to the served 3.x
 * PermissionBuilder (which takes its context from TedPermissionProvider).
 */
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission extends PermissionBuilder<TedPermission> {

    public static TedPermission with(Context context) {
        return new TedPermission();
    }

    public void check() {
        checkPermissions();
    }
}
