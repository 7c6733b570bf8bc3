package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera: opens the default camera and releases it.
 */
class CameraProbe {
  CameraProbe(Context context) {
  }

  boolean test() {
    Camera camera = Camera.open();
    if (camera != null) {
      camera.release();
    }
    return true;
  }
}
