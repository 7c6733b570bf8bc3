package com.yanzhenjie.permission.h;

import android.content.Context;
import android.provider.Telephony;

/**
 * Read SMS: queries the messages.
 */
class r {
  private final Context context;

  r(Context context) {
    this.context = context;
  }

  boolean a() {
    return s.read(context.getContentResolver(), Telephony.Sms.CONTENT_URI);
  }
}
