// Stand-in for the device's media store (authority "media"), which Robolectric does not have.
// Audio and video rows live in SQLite; query, insert, update and delete hand the projection,
// selection and arguments to SQLite. A file is indexed when ACTION_MEDIA_SCANNER_SCAN_FILE names
// it: its title from the file name, its length and kind from Debian's ffprobe. Robolectric's media
// player, which stands in for the device's, is told each indexed file's length, so that it plays it.
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, VIDEO = 3, VIDEO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private SQLiteDatabase db;

    /** Registers the stand-in for the authority "media" and returns it. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " title TEXT, duration INTEGER, album_id INTEGER DEFAULT 0, mime_type TEXT, _size INTEGER,"
                    + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Indexes the file, or drops its row when it is gone.
     */
    public void scan(File file) {
        if (!file.exists()) {
            for (String table : new String[]{"audio", "video"}) {
                db.delete(table, "_data=?", new String[]{file.getAbsolutePath()});
            }
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        boolean video = false;
        long duration = 0;
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type", "-of", "default=nw=1", file.getAbsolutePath()).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                video |= line.equals("codec_type=video");
                if (line.startsWith("duration=") && !line.endsWith("N/A")) {
                    duration = Math.round(Double.parseDouble(line.substring(9)) * 1000);
                }
            }
            probe.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ffprobe failed on " + file, e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("duration", duration);
        values.put("_size", file.length());
        values.put("mime_type", (video ? "video/" : "audio/") + ("mp3".equals(extension) ? "mpeg" : extension));
        String table = video ? "video" : "audio";
        if (db.update(table, values, "_data=?", new String[]{file.getAbsolutePath()}) == 0) {
            db.insert(table, null, values);
        }
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown media uri " + uri);
        }
        return match <= AUDIO_ID ? "audio" : "video";
    }

    private static boolean hasId(Uri uri) {
        return MATCHER.match(uri) % 2 == 0;
    }

    /** The selection, narrowed to the row whose _id ends the uri when byId. */
    static String where(boolean byId, String selection) {
        return byId ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    static String[] args(boolean byId, Uri uri, String[] selectionArgs) {
        return byId ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    /**
     * The rows are read at once, as a device's provider does when it hands a cursor across
     * processes, so a later change does not show through a cursor already returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(hasId(uri), selection), args(hasId(uri), uri, selectionArgs), null, null, sortOrder);
        cursor.getCount();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return hasId(uri) && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(hasId(uri), selection), args(hasId(uri), uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(hasId(uri), selection), args(hasId(uri), uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
