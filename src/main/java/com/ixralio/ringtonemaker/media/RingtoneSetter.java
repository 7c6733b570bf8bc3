/*
 * Makes a media-store audio entry the device's default sound for one RingtoneManager type. It
 * first flags the entry as usable for ringtone, alarm and notification, then checks that the row
 * exists, sets it as the default and shows a toast naming the file. Both the flag update and the
 * default change can fail silently, leaving no message.
 */
package com.ixralio.ringtonemaker.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixralio.ringtonemaker.model.AudioFile;
import com.vidmusic.ringtonemaker.ixralio.R;

public class RingtoneSetter {

    public RingtoneSetter() {
    }

    /**
     * Builds the content URI for an external audio row, e.g. ID 42 gives the external audio
     * content URI ending in /42.
     */
    public static Uri audioUri(int fileID) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileID);
    }

    public void setAsRingtone(Context context, AudioFile audioFile, int type) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = audioUri(audioFile.id);

        try {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.Media.IS_ALARM, "1");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "1");
            // If the provider rejects this update with UnsupportedOperationException, the method
            // returns before touching the default sound.
            contentResolver.update(uri, values, null, null);
        } catch (UnsupportedOperationException ignored) {
            return;
        }

        try (Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.TITLE},
          BaseColumns._ID + "=?", new String[]{String.valueOf(audioFile.id)}, null)) {
            // Only proceeds when exactly one row matches the ID, so an unknown or deleted entry
            // leaves the default unchanged.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Needs write-settings access, the grant RingtonePermissions checks for; without
                // it the SecurityException caught below ends the method with no message.
                RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                String message;
              Toast toast;
                // A type other than the three listed is still set as the default but shows no
                // toast.
                switch (type) {
                    case RingtoneManager.TYPE_RINGTONE:
                        message = context.getString(R.string.x_has_been_set_as_ringtone, audioFile.title);
                        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        message = context.getString(R.string.x_has_been_set_as_notification_ringtone, audioFile.title);
                        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case RingtoneManager.TYPE_ALARM:
                        message = context.getString(R.string.x_has_been_set_as_alarm_ringtone, audioFile.title);
                        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                }
            }
        } catch (SecurityException ignored) {
        }
    }
}
