/*
 * Checks SMS read access with an _ID query on the SMS provider; it is true only when the resolver
 * returns a cursor.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.provider.Telephony;

/**
 * Read SMS: queries the messages.
 */
class SmsReadProbe {
  private final Context context;

  SmsReadProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return ProviderOperations.read(context.getContentResolver(), Telephony.Sms.CONTENT_URI);
  }
}
