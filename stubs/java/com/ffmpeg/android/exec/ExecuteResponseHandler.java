// Stand-in for the ffmpeg executor library that the app was built with (not served by any
// registry): the callbacks of one command, delivered on the main looper.
package com.ffmpeg.android.exec;

public interface ExecuteResponseHandler {
    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onFinish();

    void onSuccess(String message);
}
