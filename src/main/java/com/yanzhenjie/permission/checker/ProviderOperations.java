package com.yanzhenjie.permission.checker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The two provider operations that the read and write probes run.
 */
final class ProviderOperations {

  /**
   * A query that the provider answered with a cursor.
   */
  static boolean read(ContentResolver resolver, Uri uri) {
    Cursor cursor = resolver.query(uri, new String[]{BaseColumns._ID}, null, null, null);
    if (cursor == null) {
      return false;
    }
    cursor.close();
    return true;
  }

  /**
   * A row inserted and deleted again.
   */
  static boolean write(ContentResolver resolver, Uri uri, ContentValues values) {
    Uri row = resolver.insert(uri, values);
    if (row == null) {
      return false;
    }
    resolver.delete(row, null, null);
    return true;
  }
}
