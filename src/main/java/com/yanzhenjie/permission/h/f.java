package com.yanzhenjie.permission.h;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * Read contacts: queries the contacts.
 */
class f {
  private final Context context;

  f(Context context) {
    this.context = context;
  }

  boolean a() {
    return s.read(context.getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
  }
}
