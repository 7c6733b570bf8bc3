package com.yanzhenjie.permission.h;

import android.content.Context;
import android.location.LocationManager;

/**
 * Coarse location: reads the passive provider's last location.
 */
class i {
  private final Context context;

  i(Context context) {
    this.context = context;
  }

  boolean a() {
    context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    return true;
  }
}
