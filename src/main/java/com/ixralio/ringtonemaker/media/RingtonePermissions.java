/*
 * Checks whether the app still lacks permission to change system settings and, if so, offers a
 * dialog that leads the user to the screen granting it.
 */
package com.ixralio.ringtonemaker.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vidmusic.ringtonemaker.ixralio.R;

public class RingtonePermissions {

  public static boolean needsWriteSettings(Context context) {
    // Settings.System.canWrite exists only from API 23, so older versions report that no extra
    // grant is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return !Settings.System.canWrite(context);
    } else {
      return false;
    }
  }

  public static MaterialDialog createWriteSettingsDialog(Context context) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title(R.string.dialog_ringtone_title);
    builder.content(R.string.dialog_ringtone_message);
    builder.positiveText(android.R.string.ok);
    builder.negativeText(android.R.string.cancel);
    // Opens the system screen where the app can be granted write-settings access
    builder.onPositive(((dialog, which) -> {
      Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
      // The package URI makes the settings screen open on this app's own entry rather than a
      // general list.
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }));

    // The dialog is already on screen when it is returned.
    MaterialDialog dialog = builder.show();
    return dialog;
  }

}
