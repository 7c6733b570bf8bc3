package com.yanzhenjie.permission.h;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

/**
 * Write contacts: adds an empty raw contact and deletes it.
 */
class g {
  private final ContentResolver resolver;

  g(ContentResolver resolver) {
    this.resolver = resolver;
  }

  boolean a() {
    return s.write(resolver, ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
  }
}
