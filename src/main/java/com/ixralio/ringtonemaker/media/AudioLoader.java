/*
 * Runs media store queries for audio and maps each row to an AudioFile. The three public methods
 * differ only in the selection and arguments they give query, and every result is sorted by title.
 */
package com.ixralio.ringtonemaker.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixralio.ringtonemaker.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads audio rows from the media store. Every value reaches SQL as a selection argument.
 */
public class AudioLoader {
    /**
     * The column order here fixes indexes 0 to 4 read in query.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};

    /**
     * Rows whose path is LIKE any of the patterns.
     */
    public static List<AudioFile> queryAudioFiles(Context context, String[] patterns) {
        // Builds one "LIKE ?" per pattern joined by OR, so two patterns give "_data LIKE ? OR
        // _data LIKE ?" with each pattern bound to its own placeholder.
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < patterns.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Audio.Media.DATA).append(" LIKE ?");
        }
        return query(context, selection.toString(), patterns);
    }

    public static List<AudioFile> loadAudioFiles(Context context) {
        // A null selection with null arguments returns every audio row.
        return query(context, null, null);
    }

    /**
     * Rows whose title contains text.
     */
    public static List<AudioFile> searchAudioFiles(Context context, String text) {
        return query(context, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + text + "%"});
    }

    /**
     * A null cursor gives an empty list, and try-with-resources closes the cursor when the loop
     * ends or throws.
     */
    private static List<AudioFile> query(Context context, String selection, String[] args) {
        List<AudioFile> files = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, args, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                AudioFile file = new AudioFile();
                file.id = cursor.getInt(0);
                file.title = cursor.getString(1);
                file.path = cursor.getString(2);
                file.duration = cursor.getLong(3);
                file.albumId = cursor.getLong(4);
                files.add(file);
            }
        }
        return files;
    }
}
