package com.yanzhenjie.permission.h;

import android.content.Context;
import android.provider.CallLog;

/**
 * Read call log: queries the calls.
 */
class c_2 {
  private final Context context;

  c_2(Context context) {
    this.context = context;
  }

  boolean a() {
    return s.read(context.getContentResolver(), CallLog.Calls.CONTENT_URI);
  }
}
