package com.yanzhenjie.permission.h;

import android.content.Context;

/**
 * SIP: the platform this app builds against no longer has the SIP API, so there is no operation
 * left for the permission to refuse.
 */
class q {
  q(Context context) {
  }

  boolean a() {
    return true;
  }
}
