/*
 * Checks coarse location by asking LocationManager for the passive provider's last location; the
 * answer is ignored, so only a thrown exception makes the check fail.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.location.LocationManager;

/**
 * Coarse location: reads the passive provider's last location.
 */
class LocationCoarseProbe {
  private final Context context;

  LocationCoarseProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    return true;
  }
}
