/*
 * Checks contacts read access with an _ID query on the contacts table; StrictChecker reports a
 * null cursor or a thrown SecurityException as denied.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * Read contacts: queries the contacts.
 */
class ContactsReadProbe {
  private final Context context;

  ContactsReadProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return ProviderOperations.read(context.getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
  }
}
