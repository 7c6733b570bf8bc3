/*
 * Checks fine location by asking LocationManager for the GPS provider's last location; the answer
 * is ignored, so only a thrown exception makes the check fail.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.location.LocationManager;

/**
 * Fine location: reads the GPS provider's last location.
 */
class LocationFineProbe {
  private final Context context;

  LocationFineProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    return true;
  }
}
