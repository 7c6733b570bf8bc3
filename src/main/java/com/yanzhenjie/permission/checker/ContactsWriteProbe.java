package com.yanzhenjie.permission.checker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

/**
 * Write contacts: adds an empty raw contact and deletes it.
 */
class ContactsWriteProbe {
  private final ContentResolver resolver;

  ContactsWriteProbe(ContentResolver resolver) {
    this.resolver = resolver;
  }

  boolean test() {
    return ProviderOperations.write(resolver, ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
  }
}
