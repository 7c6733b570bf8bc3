package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.hardware.Sensor;

/**
 * Body sensors: listens to the heart rate sensor.
 */
class BodySensorsProbe {
  private final Context context;

  BodySensorsProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return ActivityRecognitionProbe.listen(context, Sensor.TYPE_HEART_RATE);
  }
}
