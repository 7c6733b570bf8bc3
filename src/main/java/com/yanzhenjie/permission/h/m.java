package com.yanzhenjie.permission.h;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Read phone state: reads the data network type.
 */
class m {
  private final Context context;

  m(Context context) {
    this.context = context;
  }

  boolean a() {
    context.getSystemService(TelephonyManager.class).getDataNetworkType();
    return true;
  }
}
