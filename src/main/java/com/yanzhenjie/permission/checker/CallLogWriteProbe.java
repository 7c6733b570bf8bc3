/*
 * Checks call-log write access by inserting an incoming call from number "1", stamped with the
 * current time, then deleting that row through ProviderOperations.write.
 */
package com.yanzhenjie.permission.checker;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * Write call log: adds a call and deletes it.
 */
class CallLogWriteProbe {
  private final Context context;

  CallLogWriteProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    ContentValues values = new ContentValues();
    values.put(CallLog.Calls.NUMBER, "1");
    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
    // The DATE column holds epoch milliseconds, which is what currentTimeMillis gives.
    values.put(CallLog.Calls.DATE, System.currentTimeMillis());
    return ProviderOperations.write(context.getContentResolver(), CallLog.Calls.CONTENT_URI, values);
  }
}
