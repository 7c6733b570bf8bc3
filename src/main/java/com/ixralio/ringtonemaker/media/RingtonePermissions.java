package com.ixralio.ringtonemaker.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.vidmusic.ringtonemaker.ixralio.R;

public class RingtonePermissions {

  /**
   * From API 23, changing the default ringtone needs a separate user grant. Older versions never
   * need the dialog.
   */
  public static boolean needsWriteSettings(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return !Settings.System.canWrite(context);
    } else {
      return false;
    }
  }

  public static c.a.a.f createWriteSettingsDialog(Context context) {
    c.a.a.f.d_2 builder = new c.a.a.f.d_2(context);
    builder.d(R.string.dialog_ringtone_title);
    builder.a(R.string.dialog_ringtone_message);
    builder.c(android.R.string.ok);
    builder.b(android.R.string.cancel);
    // Opens the system screen where the app can be granted write-settings access
    builder.b(((dialog, which) -> {
      Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
      // The package URI opens the screen for this app instead of the full app list.
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }));

    c.a.a.f dialog = builder.c();
    return dialog;
  }

}
