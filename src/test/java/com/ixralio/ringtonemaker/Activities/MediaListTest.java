/*
 * Robolectric tests for the media list screens and the permission checker. The trim and video
 * lists fill from a media store built through the Media helpers, and a row indicator is checked to
 * stop redrawing once it is detached. StrictChecker is run against the storage probes and against
 * a contacts provider that refuses everything. Lists are measured and laid out by hand so that
 * their view holders exist before rows are read or clicked.
 */
package com.ixralio.ringtonemaker.Activities;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Media;
import com.ixralio.ringtonemaker.Views.MusicIndicator;
import com.vidmusic.ringtonemaker.ixralio.R;
import com.yanzhenjie.permission.checker.StrictChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

    /**
     * A RecyclerView creates view holders only during layout. Measuring with spec 0 (unspecified)
     * and laying out at 1080x1920 binds the visible rows, and rowText depends on that.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    /**
     * Throws NullPointerException if the position has no bound holder, for example a row below the
     * 1920-pixel layout.
     */
    private static String rowText(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void trimListShowsAudioOnlyWithStoragePermissionAndSearchNarrowsIt() {
        MediaStoreProvider store = Media.store();
        Media.song(store, "first song.mp3", 3);
        File b = Media.song(store, "second song.mp3", 5);

        // This activity is built before Media.grantStorage, so it is expected to show an empty
        // list.
        TrimActivity denied = Robolectric.buildActivity(TrimActivity.class).setup().get();
        assertEquals(0, list(denied).getAdapter().getItemCount());

        Media.grantStorage();
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class).setup().get();
        // Idling the main looper runs work posted by the activity before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list(trim);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("first song", rowText(rows, 0, R.id.title_view));
        // The description is a size in KB, a full-width bar and the duration. The 3-second first
        // song gives 00:03, while the size part may be any run of digits and dots.
        assertTrue(rowText(rows, 0, R.id.description_view).matches("[\\d.]+KB｜00:03"));

        Toolbar toolbar = trim.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // setQuery with submit false still fires the text-change listener, which filters the rows
        // down to the one title containing "second".
        search.setQuery("second", false);
        assertEquals(1, list(trim).getAdapter().getItemCount());
        assertEquals("second song", rowText(list(trim), 0, R.id.title_view));

        list(trim).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the remaining row starts the next activity with FILE_PATH set to the second
        // song's file path.
        assertEquals(b.getPath(), shadowOf(trim).getNextStartedActivity().getStringExtra("FILE_PATH"));
    }

    @Test
    public void videoListShowsTheVideos() {
        MediaStoreProvider store = Media.store();
        File clip = Media.make(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4",
                "testsrc=duration=2:size=160x120:rate=10");
        // The store holds one video and one song, but the video list is expected to show only the
        // clip.
        store.scan(clip);
        Media.song(store, "tune.mp3", 1);
        Media.grantStorage();

        VideoToAudioActivity videos = Robolectric.buildActivity(VideoToAudioActivity.class).setup().get();
        RecyclerView rows = list(videos);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("clip", rowText(rows, 0, R.id.title_view));
        // The clip was made with duration=2, hence 00:02.
        assertTrue(rowText(rows, 0, R.id.description_view).endsWith("00:02"));

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_view).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        // The play intent carries a content URI, not a file path, that ends with the clip's name
        // and grants the receiver read access to it.
        assertTrue(play.getDataString().startsWith("content://com.vidmusic.ringtonemaker.ixralio/"));
        assertTrue(play.getDataString().endsWith("/clip.mp4"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void rowIndicatorDrawsItsLaidOutBarsAndStopsWhenDetached() {
        // A one-element array lets the anonymous subclass increment a counter that the test can
        // read and reset.
        int[] redraws = {0};
        MusicIndicator indicator = new MusicIndicator(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void invalidate() {
                redraws[0]++;
                super.invalidate();
            }
        };
        FrameLayout row = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(row);
        row.addView(indicator);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 30, 30);
        // Laying out again at 40 pixels wide, matching the bitmap drawn into, gives the indicator
        // a size change before setBarNum and draw.
        indicator.layout(0, 0, 40, 30);
        indicator.setBarNum(5);
        indicator.draw(new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        row.removeView(indicator);
        // The count is reset after removal so that only invalidations during the next 100 ms of
        // main-looper time are counted; zero means the detached indicator schedules no more
        // redraws.
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, redraws[0]);
    }

    /** A contacts provider that refuses every read, as a device does without the permission. */
    public static class RefusingContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // StrictChecker's READ_CONTACTS probe lands here, and it reports the SecurityException
            // as denied.
            throw new SecurityException("Permission Denial");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("Permission Denial");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new SecurityException("Permission Denial");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new SecurityException("Permission Denial");
        }
    }

    @Test
    public void strictCheckerPassesStorageProbesAndDeniesARefusedOperation() {
        // Registering under ContactsContract.AUTHORITY routes queries on the contacts URIs to
        // RefusingContacts.
        Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
        StrictChecker checker = new StrictChecker();
        // Both storage probes succeed in the test environment, so this call is true.
        assertTrue(checker.hasPermission(RuntimeEnvironment.getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // READ_EXTERNAL_STORAGE passes first, then the contacts query throws, so the call returns
        // false. This depends on the runtime SDK being at least 21, since below that every call is
        // true.
        assertFalse(checker.hasPermission(RuntimeEnvironment.getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS));
    }
}
