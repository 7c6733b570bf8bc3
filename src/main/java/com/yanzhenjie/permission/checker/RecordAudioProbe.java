/*
 * Checks microphone access by recording from the mic into a temporary file in the cache directory;
 * success means prepare and start both returned without throwing.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Record audio: starts the microphone into a scratch file, then releases it.
 */
class RecordAudioProbe {
  private final Context context;

  RecordAudioProbe(Context context) {
    this.context = context;
  }

  boolean test() throws IOException {
    // If the temporary file cannot be created, the IOException escapes before any recorder exists.
    File file = File.createTempFile("permission", ".3gp", context.getCacheDir());
    MediaRecorder recorder = new MediaRecorder();
    try {
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setOutputFile(file.getAbsolutePath());
      recorder.prepare();
      recorder.start();
      return true;
    } finally {
      // The finally block runs after the return value is fixed, so the recorder is released and
      // the file deleted on success too, and the recording never outlives the check.
      recorder.release();
      file.delete();
    }
  }
}
