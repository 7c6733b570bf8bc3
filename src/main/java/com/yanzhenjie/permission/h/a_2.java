package com.yanzhenjie.permission.h;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Read calendar: queries the calendars.
 */
class a_2 {
  private final Context context;

  a_2(Context context) {
    this.context = context;
  }

  boolean a() {
    return s.read(context.getContentResolver(), CalendarContract.Calendars.CONTENT_URI);
  }
}
