/*
 * Checks calendar write access by inserting a local calendar through ProviderOperations.write and
 * deleting the returned row; it is true only if the insert yields a row URI.
 */
package com.yanzhenjie.permission.checker;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

/**
 * Write calendar: adds a local calendar and deletes it.
 */
class CalendarWriteProbe {
  private static final String NAME = "PERMISSION";
  private final Context context;

  CalendarWriteProbe(Context context) {
    this.context = context;
  }

  boolean test() {
    // The insert is made as a sync adapter for a local account named NAME. The calendar provider
    // accepts new calendar rows only from sync-adapter calls, and those calls must carry the
    // account name and type in the URI.
    Uri uri = Calendars.CONTENT_URI.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(Calendars.ACCOUNT_NAME, NAME)
        .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
    ContentValues values = new ContentValues();
    values.put(Calendars.ACCOUNT_NAME, NAME);
    values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
    values.put(Calendars.NAME, NAME);
    values.put(Calendars.CALENDAR_DISPLAY_NAME, NAME);
    values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
    values.put(Calendars.OWNER_ACCOUNT, NAME);
    return ProviderOperations.write(context.getContentResolver(), uri, values);
  }
}
