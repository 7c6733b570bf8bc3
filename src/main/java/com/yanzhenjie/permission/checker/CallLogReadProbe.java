/*
 * Checks call-log read access with an _ID query on the calls table; a null cursor, or a throw
 * caught by StrictChecker, means denied.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.provider.CallLog;

/**
 * Read call log: queries the calls.
 */
class CallLogReadProbe {
  private final Context context;

  CallLogReadProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return ProviderOperations.read(context.getContentResolver(), CallLog.Calls.CONTENT_URI);
  }
}
