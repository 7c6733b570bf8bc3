/*
 * Drives OutputFolderActivity under Robolectric against three ffmpeg-made files indexed in the
 * MediaStoreProvider: two in the folder OutputDirs gives for 10002 and one in the folder for
 * 10003. Before each test, saveFilesInTwoFolders rebuilds that state and builds the activity. The
 * tests reach a tab's page through page(), which selects it and lays the pager out so the shown
 * child can be found, and fire a row's popup item through rowMenu(). They check tab contents,
 * playback, cut, info, open and share intents, deletion, the set-as flow with and without
 * write-settings access, and video-to-audio conversion into each format.
 */
package com.ixralio.ringtonemaker.Activities;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixralio.ringtonemaker.Media;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.VideoInfo;
import com.vidmusic.ringtonemaker.ixralio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutputFolderTest {
    /**
     * Prefix, the app's own content authority, that the open and share tests expect every URI
     * handed to other apps to start with.
     */
    private static final String AUTHORITY = "content://com.vidmusic.ringtonemaker.ixralio/";
    /**
     * Robolectric's application, used here for system services, the package name and the cache
     * folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider store;
    private File first;
    /**
     * Built with setup(), so it is created, started and resumed before any test touches it.
     */
    private OutputFolderActivity activity;

    @Before
    public void saveFilesInTwoFolders() {
        store = Media.store();
        // Kept in a field so tests can compare paths and check that deletion removes it; its 2
        // seconds come back as 00:02 in the player and the info text.
        first = Media.make(new File(OutputDirs.getOutputDir(10002)), "a cut.mp3", "sine=duration=2");
        store.scan(first);
        // A second entry in the same folder, so page 0 holds two rows and still holds one after a
        // delete.
        store.scan(Media.make(new File(OutputDirs.getOutputDir(10002)), "b cut.mp3", "sine=duration=1"));
        // The only file in the 10003 folder, which gives page 1 exactly one row.
        store.scan(Media.make(new File(OutputDirs.getOutputDir(10003)), "merged.mp3", "sine=duration=1"));
        activity = Robolectric.buildActivity(OutputFolderActivity.class).setup().get();
    }

    /**
     * Selects the page without animation and idles the main looper so the adapter can attach it.
     * It then measures and lays out the pager at 1080x1920 so the children get positions. The
     * shown page is the child whose left edge equals the pager's scroll offset; for index 1 the
     * pager scrolls to 1080, and the child laid out at left 1080 is returned.
     */
    private View page(int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no laid-out child lines up with the current scroll offset.
        throw new AssertionError("no page " + index);
    }

    /**
     * Counts the items the adapter holds, not the rows laid out, so the count does not depend on
     * screen size.
     */
    private static int rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Opens the first row's menu on the Cutter tab and picks the item. */
    private void rowMenu(int itemId) {
        RecyclerView list = page(0).findViewById(R.id.recycler_view);
        // Relies on page(0) having laid the list out; otherwise there would be no holder at
        // position 0 to click. more_view opens the row's PopupMenu.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_view).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // Calls the item listener through the shadow, as a tap on the item would, then idles the
        // looper so posted work such as dialogs or started activities shows up.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListOnlyTheirFolder() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Five tabs. The third reads AUDIO MIXER and has no files, so its empty text must be
        // visible.
        assertEquals(5, tabs.getTabCount());
        assertEquals("AUDIO MIXER", tabs.getTabAt(2).getText().toString());
        // Page 0 lists only the two 10002 files and page 1 only the 10003 one; neither sees the
        // other's folder.
        assertEquals(2, rows(page(0)));
        assertEquals(1, rows(page(1)));
        View mix = page(2);
        assertEquals(0, rows(mix));
        assertEquals(View.VISIBLE, mix.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void rowMenuPlaysCutsAndShowsInfo() {
        RecyclerView list = page(0).findViewById(R.id.recycler_view);
        // play_view opens a player dialog titled with the file name without its extension.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("a cut", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
        TextView length = player.findViewById(R.id.duration);
        // The duration text fills in later, so the looper is idled until it reads 00:02 for the
        // 2-second file, failing after a minute.
        Media.waitFor(() -> "00:02".equals(length.getText().toString()));
        player.dismiss();

        // The cut item starts an activity carrying the row's file path in FILE_PATH.
        rowMenu(R.id.popup_song_cut);
        assertEquals(first.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("FILE_PATH"));

        rowMenu(R.id.popup_song_info);
        // The info dialog is a DialogFragment tagged INFO. Its message lists the title, the
        // duration and the path on three lines.
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("INFO");
        String text = ((TextView) info.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("Title: a cut\nDuration: 00:02\nPath: " + first.getPath(), text);
    }

    @Test
    public void rowMenuOpensAndSharesAContentUriOfThisPackage() {
        // Open with sends ACTION_VIEW whose data is a content URI under the app's authority, not a
        // file path.
        rowMenu(R.id.popup_song_open_with);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith(AUTHORITY));

        // Share goes through a chooser. The ACTION_SEND it wraps in EXTRA_INTENT carries the same
        // kind of URI in EXTRA_STREAM.
        rowMenu(R.id.popup_song_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(AUTHORITY));
    }

    @Test
    public void deleteAfterConfirmRemovesRowEntryAndFile() {
        // Delete asks first; pressing the platform AlertDialog's positive button confirms it.
        rowMenu(R.id.popup_song_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the delete, page 0 shows only the file that is left. The file is gone from disk,
        // and the store has no row with its _data path.
        assertEquals(1, rows(page(0)));
        assertFalse(first.exists());
        try (Cursor cursor = store.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{first.getPath()}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /**
     * Sets the write-settings app-op for this app's uid. It decides which branch the set-as item
     * takes in the two tests below.
     */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void setAsWithoutWriteSettingsAsksForThatAccess() {
        // MODE_ERRORED denies access, so set-as shows a dialog that leads to
        // ACTION_MANAGE_WRITE_SETTINGS with this package's package: URI instead of changing
        // anything.
        writeSettings(AppOpsManager.MODE_ERRORED);
        rowMenu(R.id.popup_song_set_as);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow changing ringtones", shadowOf(dialog).getTitle().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void setAsAlarmFlagsTheEntryAndMakesItTheDefault() {
        // With access allowed, set-as shows an appcompat AlertDialog with a list, whose position 1
        // is picked before confirming.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        rowMenu(R.id.popup_song_set_as);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default alarm must now point at the store entry of first, with is_alarm set to 1.
        // The toast names that entry by its title.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        try (Cursor cursor = store.query(uri, new String[]{"_data", "is_alarm"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(first.getPath(), cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
        }
        assertEquals("a cut has been set as alarm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoToAudioConvertsIntoEachFormat() {
        // Builds a 1-second test-pattern video, then muxes a 1-second sine into talk.mp4 with
        // -shortest so the clip has a sound track of that length.
        File clip = Media.make(app.getCacheDir(), "clip.mp4", "testsrc=duration=1:size=160x120:rate=10");
        Media.run("ffmpeg", "-v", "error", "-y", "-i", clip.getPath(), "-f", "lavfi", "-i", "sine=duration=1",
                "-shortest", new File(app.getCacheDir(), "talk.mp4").getPath());
        VideoInfo video = new VideoInfo("talk", new File(app.getCacheDir(), "talk.mp4").getPath(), 1000);
        // buttons and formats are parallel arrays: button i picks format i, which is also the
        // extension of the checked output.
        int[] buttons = {R.id.mp3_radio_button, R.id.aac_radio_button, R.id.m4a_radio_button, R.id.wav_radio_button};
        String[] formats = {"mp3", "aac", "m4a", "wav"};
        for (int i = 0; i < formats.length; i++) {
            // Reset each round so waitFor sees only this round's toast and not the previous Saved
            // successfully.
            ShadowToast.reset();
            Intent intent = new Intent(app, VideoToAudioEditActivity.class).putExtra("VIDEO_INFO", video);
            VideoToAudioEditActivity editor = Robolectric.buildActivity(VideoToAudioEditActivity.class, intent).setup().get();
            editor.findViewById(buttons[i]).performClick();
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            // Names the output "talk mp3", "talk aac" and so on, giving for example "talk mp3.mp3"
            // in the 10005 folder.
            Media.saveAs("talk " + formats[i]);
            Media.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
            File out = new File(OutputDirs.getOutputDir(10005), "talk " + formats[i] + "." + formats[i]);
            // ffprobe must measure each output at 1 second, within 0.15.
            assertEquals(1.0, Media.seconds(out), 0.15);
        }
    }
}
