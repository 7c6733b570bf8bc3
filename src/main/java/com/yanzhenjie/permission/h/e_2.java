package com.yanzhenjie.permission.h;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera: opens the default camera and releases it.
 */
class e_2 {
  e_2(Context context) {
  }

  boolean a() {
    Camera camera = Camera.open();
    if (camera != null) {
      camera.release();
    }
    return true;
  }
}
