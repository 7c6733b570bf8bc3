package com.ixralio.ringtonemaker.media;

import android.util.Log;

import java.io.File;

public class FileRenamer {

  private static final String TAG = "FileRenamer";

  /**
   * Attempts to rename a file to prevent two files from having the
   * same name
   */
  public static File renameUnique(File file) {
    String[] split = splitFileName(file);
    return renameToUnique(file, split[0], split[1]);
  }

  /**
   * Moves the file within its parent to name+extension, or to name(n)+extension with the first
   * free n from 1. On failure the original file is returned.
   */
  public static File renameToUnique(File file, String name, String extension) {
    File parent = file.getParentFile();

    // Make sure the parent directory of the file exists, otherwise the file
    // will not be able to be renamed correctly
    if (!parent.exists()) {
      // mkdir makes only one level, so a missing ancestor leaves the rename to fail.
      if (parent.mkdir()) {
        Log.v(TAG, "Created directory " + parent.getAbsolutePath());
      }
    }

    File testFile = new File(parent, name + extension);
    int n = 1;

    // Attempt to rename the file using an incrementing number until it no
    // longer exists
    while (testFile.exists() && n < Integer.MAX_VALUE) {
      testFile = new File(parent, name + '(' + n + ')' + extension);
      ++n;
    }

    // Rename the file
    boolean renameSuccess = file.renameTo(testFile);
    if (!renameSuccess) {
      Log.w(TAG, "Couldn't rename file to " + testFile.getAbsolutePath());
      return file;
    } else {
      return testFile;
    }
  }

  /**
   * Splits at the last dot and keeps the dot: "a.b.mp3" gives {"a.b", ".mp3"}. A name with no dot
   * gets an empty extension.
   */
  public static String[] splitFileName(File file) {
    String name = file.getName();
    String newName = name;
    String extension = "";
    int i = name.lastIndexOf(".");
    if (i != -1) {
      newName = name.substring(0, i);
      extension = name.substring(i, name.length());
    }

    return new String[]{ newName, extension };
  }
}
