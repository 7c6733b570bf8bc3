package com.yanzhenjie.permission.checker;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Write storage: makes a file on external storage and deletes it.
 */
class StorageWriteProbe {
  boolean test() throws IOException {
    File file = new File(Environment.getExternalStorageDirectory(), "ANDROID.PERMISSION.TEST");
    if (file.exists()) {
      return file.delete();
    }
    return file.createNewFile() && file.delete();
  }
}
