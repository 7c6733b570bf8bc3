package com.ixralio.ringtonemaker.Ringdroid;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixralio.ringtonemaker.media.TimeFormatter;
import com.ixralio.ringtonemaker.model.VideoInfo;
import com.vidmusic.ringtonemaker.ixralio.R;
import com.yanzhenjie.permission.checker.StrictChecker;

import java.util.ArrayList;
import java.util.Random;

public class AudioUtils {

    /**
     * Formats whole seconds as "mm:ss", or "hh:mm:ss" from an hour on.
     */
    public static String formatDuration(Context context, long seconds) {
        return TimeFormatter.formatDuration((int) (seconds * 1000));
    }

    public static boolean checkStoragePermission(Activity activity, boolean request) {
        return checkPermissions(activity, request,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkRecordPermission(Activity activity) {
        return checkPermissions(activity, true, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Held when the platform grants every permission and the strict checker's probes go through.
     * When not held and request is true, the permissions are asked for.
     */
    private static boolean checkPermissions(Activity activity, boolean request, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        granted = granted && new StrictChecker().hasPermission(activity, permissions);
        if (!granted && request) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
        return granted;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Every video when filter is null, else those whose title contains it.
     */
    public static ArrayList<VideoInfo> queryVideos(Context context, String filter) {
        ArrayList<VideoInfo> videos = new ArrayList<>();
        String selection = filter == null ? null : MediaStore.Video.Media.TITLE + " LIKE ?";
        String[] args = filter == null ? null : new String[]{"%" + filter + "%"};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                selection, args, MediaStore.Video.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new VideoInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return videos;
    }

    /**
     * A colour for a contact's letter badge, picked at random from the badge palette.
     */
    public static int pickColor(Context context) {
        int[] colors = context.getResources().getIntArray(R.array.badge_colors);
        return colors[new Random().nextInt(colors.length)];
    }
}
