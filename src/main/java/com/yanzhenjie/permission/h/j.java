package com.yanzhenjie.permission.h;

import android.content.Context;
import android.location.LocationManager;

/**
 * Fine location: reads the GPS provider's last location.
 */
class j {
  private final Context context;

  j(Context context) {
    this.context = context;
  }

  boolean a() {
    context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    return true;
  }
}
