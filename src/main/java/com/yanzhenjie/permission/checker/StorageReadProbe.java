package com.yanzhenjie.permission.checker;

import android.os.Environment;

/**
 * Read storage: lists the external storage directory.
 */
class StorageReadProbe {
  boolean test() {
    return Environment.getExternalStorageDirectory().list() != null;
  }
}
