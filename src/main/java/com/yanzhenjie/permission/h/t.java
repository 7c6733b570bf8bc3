package com.yanzhenjie.permission.h;

import android.os.Environment;

/**
 * Read storage: lists the external storage directory.
 */
class t {
  boolean a() {
    return Environment.getExternalStorageDirectory().list() != null;
  }
}
