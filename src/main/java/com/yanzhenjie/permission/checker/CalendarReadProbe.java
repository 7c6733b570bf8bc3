/*
 * Checks calendar read access with an _ID query on the calendars table; it is true only when
 * ProviderOperations.read gets back a cursor.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Read calendar: queries the calendars.
 */
class CalendarReadProbe {
  private final Context context;

  CalendarReadProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    return ProviderOperations.read(context.getContentResolver(), CalendarContract.Calendars.CONTENT_URI);
  }
}
