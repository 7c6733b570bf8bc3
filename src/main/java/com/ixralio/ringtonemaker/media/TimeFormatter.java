/*
 * Formats a millisecond duration as a clock string for display.
 */
package com.ixralio.ringtonemaker.media;

import android.annotation.SuppressLint;

import java.util.concurrent.TimeUnit;

/**
 * A helper class for formatting time.
 */
public class TimeFormatter {

  @SuppressLint("DefaultLocale")
  public static String formatDuration(int duration) {
    int hrs = (int) TimeUnit.MILLISECONDS.toHours(duration);
    int mins = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % 60);
    int secs = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

    // Hours appear only when non-zero, e.g. 3723000 ms gives 01:02:03 and 65000 ms gives 01:05.
    if (hrs > 0) {
      return String.format("%02d:%02d:%02d", hrs, mins, secs);
    } else {
      return String.format("%02d:%02d", mins, secs);
    }
  }
}
