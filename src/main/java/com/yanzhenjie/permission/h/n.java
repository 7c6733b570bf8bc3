package com.yanzhenjie.permission.h;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Record audio: starts the microphone into a scratch file, then releases it.
 */
class n {
  private final Context context;

  n(Context context) {
    this.context = context;
  }

  boolean a() throws IOException {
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
      recorder.release();
      file.delete();
    }
  }
}
