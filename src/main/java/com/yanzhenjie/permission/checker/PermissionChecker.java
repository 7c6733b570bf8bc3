package com.yanzhenjie.permission.checker;

import android.content.Context;

/**
 * Says whether every one of the given permissions is held.
 */
public interface PermissionChecker {
  boolean hasPermission(Context context, String... permissions);
}
