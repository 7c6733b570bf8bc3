package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Activity recognition: listens to the step counter.
 */
class ActivityRecognitionProbe {
  private final Context context;

  ActivityRecognitionProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return listen(context, Sensor.TYPE_STEP_COUNTER);
  }

  /**
   * Registers a listener on the sensor of that type and removes it. No such sensor, nothing to
   * refuse.
   */
  static boolean listen(Context context, int type) {
    SensorManager manager = context.getSystemService(SensorManager.class);
    Sensor sensor = manager.getDefaultSensor(type);
    if (sensor == null) {
      return true;
    }
    SensorEventListener listener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
    boolean registered = manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    manager.unregisterListener(listener);
    return registered;
  }
}
