package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Read phone state: reads the data network type.
 */
class PhoneStateReadProbe {
  private final Context context;

  PhoneStateReadProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    context.getSystemService(TelephonyManager.class).getDataNetworkType();
    return true;
  }
}
