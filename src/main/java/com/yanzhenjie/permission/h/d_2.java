package com.yanzhenjie.permission.h;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * Write call log: adds a call and deletes it.
 */
class d_2 {
  private final Context context;

  d_2(Context context) {
    this.context = context;
  }

  boolean a() {
    ContentValues values = new ContentValues();
    values.put(CallLog.Calls.NUMBER, "1");
    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
    values.put(CallLog.Calls.DATE, System.currentTimeMillis());
    return s.write(context.getContentResolver(), CallLog.Calls.CONTENT_URI, values);
  }
}
