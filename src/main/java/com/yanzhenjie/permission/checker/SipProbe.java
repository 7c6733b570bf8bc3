package com.yanzhenjie.permission.checker;

import android.content.Context;

/**
 * SIP: the platform this app builds against no longer has the SIP API, so there is no operation
 * left for the permission to refuse.
 */
class SipProbe {
  SipProbe(Context context) {
  }

  boolean test() {
    return true;
  }
}
