package com.ixralio.ringtonemaker.media;

import android.content.Intent;
import android.net.Uri;

import com.ixralio.ringtonemaker.App;

import java.io.File;

/**
 * A class to help scan media files.
 */
public class MediaScanner {

    /**
     * Asks the media scanner to scan the given path and add it to the media store
     */
    public static void scanFile(String path) {
        // The broadcast is asynchronous, so the file may not be indexed yet when this returns.
        App.getInstance().sendBroadcast(
          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
