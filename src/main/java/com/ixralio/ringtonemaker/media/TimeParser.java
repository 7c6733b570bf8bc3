/*
 * Converts an HH:mm:ss.SS timestamp to milliseconds, returning -1 for any parse failure.
 */
package com.ixralio.ringtonemaker.media;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeParser {

  public static int parseToMillis(String time) {
    try {
      Date date = new SimpleDateFormat("HH:mm:ss.SS").parse(time);
      // The fractional part is dropped, so 01:02:03.45 gives 3723000.
      return (((date.getHours() * 3600) + (date.getMinutes() * 60) + date.getSeconds()) * 1000);
    } catch (Throwable throwable) {
      return -1;
    }
  }
}
