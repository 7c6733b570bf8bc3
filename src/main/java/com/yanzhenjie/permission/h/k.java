package com.yanzhenjie.permission.h;

import android.content.Context;

/**
 * Says whether every one of the given permissions is held.
 */
public interface k {
  boolean a(Context context, String... permissions);
}
