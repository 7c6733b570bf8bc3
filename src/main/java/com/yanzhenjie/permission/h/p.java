package com.yanzhenjie.permission.h;

import android.content.Context;
import android.hardware.Sensor;

/**
 * Body sensors: listens to the heart rate sensor.
 */
class p {
  private final Context context;

  p(Context context) {
    this.context = context;
  }

  boolean a() {
    return o.listen(context, Sensor.TYPE_HEART_RATE);
  }
}
