/*
 * Returns the absolute path of the folder where output for a given operation type is written,
 * creating folders as needed. It picks a base directory from a chain of fallbacks, adds a folder
 * named after the app, then a subfolder chosen by the type code. If any level cannot be found or
 * created, it returns an empty string instead of a path, so callers must check for that.
 */
package com.ixralio.ringtonemaker.media;

import android.os.Environment;

import com.ixralio.ringtonemaker.App;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;

public class OutputDirs {
  public static String getOutputDir(int type) {
    File commonDir = Environment.getExternalStorageDirectory();
    // Falls back from shared external storage to the app's own music folder, then to its internal
    // cache directory.
    if (commonDir == null || !commonDir.exists())
      commonDir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    if (commonDir == null || !commonDir.exists())
      commonDir = App.getInstance().getCacheDir();
    if (commonDir == null || !commonDir.exists()){
      return "";
    }

    File middleDir = new File(commonDir, App.getInstance().getString(R.string.app_name));
    if (!middleDir.exists()) {
      middleDir.mkdirs();
    }

    // The result of mkdirs is not checked, so existence is tested again here before going deeper.
    if (!middleDir.exists()) {
      return "";
    }

    String title;
    // Each listed type code maps to a fixed subfolder name, and any other code, including zero or
    // negative values, lands in Default.
    switch (type) {
      case 10002:
        title = "Cutter";
        break;
      case 10003:
        title = "Merge";
        break;
      case 10004:
        title = "Convert";
        break;
      case 10005:
        title = "Video";
        break;
      case 10006:
        title = "Mix";
        break;
      case 10007:
        title = "Compress";
        break;
      case 10008:
        title = "Tag";
        break;
      case 10009:
        title = "Split";
        break;
      case 10010:
        title = "Reverse";
        break;
      case 10011:
        title = "Speed";
        break;
      case 10012:
        title = "Remove";
        break;
      case 10013:
        title = "Mute";
        break;
      case 10014:
        title = "Volume";
        break;
      case 10015:
        title = "Record";
        break;
      default:
        title = "Default";
        break;
    }

    File outputDir = new File(middleDir, title);
    if (!outputDir.exists()) {
      outputDir.mkdirs();
    }

    // mkdirs can fail without throwing, so the folder's existence decides between a real path and
    // the empty-string failure value.
    if (outputDir.exists()) {
      return outputDir.getAbsolutePath();
    } else {
      return "";
    }
  }
}
