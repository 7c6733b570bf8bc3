/*
 * Robolectric tests for the merger and mixer screens. They cover picking files from a list backed
 * by the Media store, the pick limits and their toasts, reordering and deleting rows in the merge
 * editor, and the length and loudness of the saved output. Saves are driven through Media.saveAs
 * and awaitSaved, and output files are measured with Media.seconds and with ffmpeg's volumedetect
 * through maxVolume. The list helper lays out a very tall RecyclerView so that every row the tests
 * use has a view holder.
 */
package com.ixralio.ringtonemaker.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Media;
import com.ixralio.ringtonemaker.dialog.ProgressDialog;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.touch.DragCallback;
import com.ixralio.ringtonemaker.touch.ItemTouchAdapter;
import com.vidmusic.ringtonemaker.ixralio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {

    private static RecyclerView list(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        recyclerView.measure(0, 0);
        // The 20000-pixel height keeps all eleven rows of the largest test bound at once, so pick
        // can reach any position.
        recyclerView.layout(0, 0, 1080, 20000);
        return recyclerView;
    }

    private static void pick(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Inserts count audio rows titled with two-digit numbers, each lasting 1000 ms; for example, i
     * = 9 gives "track 09". It then grants storage so the activities can list them.
     */
    private static void rows(int count) {
        MediaStoreProvider store = Media.store();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/music/track" + i + ".mp3");
            values.put("title", String.format("track %02d", i));
            values.put("duration", 1000);
            store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        Media.grantStorage();
    }

    @Test
    public void mergerEnablesFromTwoPicksAndRefusesTheEleventh() {
        rows(11);
        MergerActivity merger = Robolectric.buildActivity(MergerActivity.class).setup().get();
        RecyclerView list = list(merger);
        CheckedTextView convert = merger.findViewById(R.id.convert);
        pick(list, 0);
        assertFalse(convert.isClickable());
        pick(list, 1);
        assertTrue(convert.isClickable());
        // Positions 2 to 10 make nine more picks, eleven in total, and the last of them is refused
        // with the toast.
        for (int i = 2; i < 11; i++) {
            pick(list, i);
        }
        assertEquals("10 FILES", ((TextView) merger.findViewById(R.id.add_file)).getText().toString());
        assertEquals("You can select at most 10 files", ShadowToast.getTextOfLatestToast());
        convert.performClick();
        // The started activity receives the ten accepted picks in order, so index 9 is track 09
        // and track 10 is absent.
        ArrayList<AudioFile> picked = shadowOf(merger).getNextStartedActivity().getParcelableArrayListExtra("SongsSelected");
        assertEquals(10, picked.size());
        assertEquals("track 09", picked.get(9).title);
    }

    @Test
    public void mixerEnablesAtExactlyTwoPicks() {
        rows(3);
        MixActivity mixer = Robolectric.buildActivity(MixActivity.class).setup().get();
        RecyclerView list = list(mixer);
        CheckedTextView convert = mixer.findViewById(R.id.convert);
        pick(list, 0);
        assertFalse(convert.isClickable());
        pick(list, 1);
        assertTrue(convert.isClickable());
        // The third pick is refused but the two earlier picks stay, so convert remains clickable.
        pick(list, 2);
        assertEquals("You can select only 2 files", ShadowToast.getTextOfLatestToast());
        assertTrue(convert.isClickable());
        // Tapping position 1 again removes that pick, leaving one pick and disabling convert.
        pick(list, 1);
        assertFalse(convert.isClickable());

        // The one pick left shows checked among search results, and a tap takes it back.
        SearchView search = (SearchView) ((Toolbar) mixer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // "track 00" is a substring of no other title, so the filtered list has a single row: the
        // pick that is kept.
        search.setQuery("track 00", false);
        list = list(mixer);
        assertTrue(((CompoundButton) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box)).isChecked());
        pick(list, 0);
        assertEquals("0 FILES", ((TextView) mixer.findViewById(R.id.add_file)).getText().toString());
    }

    /**
     * Returns the text of the first shown ProgressDialog, or an empty string when none was shown,
     * which the percentage pattern in awaitSaved never matches.
     */
    private static String progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString();
            }
        }
        return "";
    }

    /** Waits for the save toast; the progress dialog showed a percentage meanwhile. */
    private static void awaitSaved() {
        // Waits until any toast exists; a caller that may already have a toast resets ShadowToast
        // first, as mix does.
        Media.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // The pattern wants digits, a percent sign and a part in parentheses, for example "42%
        // (x)".
        assertTrue(progressShown().matches("\\d+% \\(.*\\)"));
    }

    @Test
    public void mergerEditorJoinsTheRowsInTheirNewOrder() {
        MediaStoreProvider store = Media.store();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The three source specs last 1 s, 2 s and 3 s: a 440 Hz tone, silence, and an 880 Hz
        // tone.
        File tone = Media.make(dir, "tone.mp3", "sine=frequency=440:duration=1");
        File silence = Media.make(dir, "silence.mp3", "anullsrc=r=44100:cl=mono:d=2");
        File extra = Media.make(dir, "extra.mp3", "sine=frequency=880:duration=3");
        for (File file : new File[]{tone, silence, extra}) {
            store.scan(file);
        }
        ArrayList<AudioFile> picked = new ArrayList<>();
        for (String name : new String[]{"tone", "silence", "extra"}) {
            // Each search takes its first hit, so picked is ordered tone, silence, extra.
            picked.add(AudioLoader.searchAudioFiles(RuntimeEnvironment.getApplication(), name).get(0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergerEditActivity.class)
                .putParcelableArrayListExtra("SongsSelected", picked);
        MergerEditActivity editor = Robolectric.buildActivity(MergerEditActivity.class, intent).setup().get();
        RecyclerView list = list(editor);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_view).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(Media.barAfterPause(player) > 0);
        player.dismiss();
        // Moving row 0 onto row 1 swaps them, giving silence, tone, extra; the next line then
        // deletes position 2, which is extra.
        new DragCallback((ItemTouchAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        list(editor).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete_view).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        editor.findViewById(R.id.convert).performClick();
        Media.saveAs("merged");
        awaitSaved();
        File merged = new File(OutputDirs.getOutputDir(10003), "merged.mp3");
        // Silence then tone lasts 2 + 1 = 3 s, within 0.15 s.
        assertEquals(3.0, Media.seconds(merged), 0.15);
        // The first 1.8 s must be near silent and the audio from 2.2 s on must be loud. That holds
        // only if the silence now comes before the tone, and the margins keep clear of the join at
        // 2 s.
        assertTrue(maxVolume(merged, "-t", "1.8") < -50);
        assertTrue(maxVolume(merged, "-ss", "2.2") > -30);
    }

    @Test
    public void mergerEditorRowsActOnTheirFileAfterASwipeAndNoRowsMergeNothing() {
        rows(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergerEditActivity.class).putParcelableArrayListExtra(
                "SongsSelected", new ArrayList<>(AudioLoader.loadAudioFiles(RuntimeEnvironment.getApplication())));
        MergerEditActivity editor = Robolectric.buildActivity(MergerEditActivity.class, intent).setup().get();
        RecyclerView list = list(editor);
        // Swiping row 0 removes it, so the old rows 1 and 2 shift to positions 0 and 1 before the
        // delete at position 1.
        new DragCallback((ItemTouchAdapter) list.getAdapter()).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        list(editor).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_view).performClick();
        RecyclerView.ViewHolder last = list(editor).findViewHolderForAdapterPosition(0);
        // Only track 01 being left shows that the swipe and the delete each removed their own row
        // after the shift.
        assertEquals("track 01", ((TextView) last.itemView.findViewById(R.id.title_view)).getText().toString());

        last.itemView.findViewById(R.id.delete_view).performClick();
        list(editor);
        editor.findViewById(R.id.convert).performClick();
        // With no rows, convert opens no dialog; ShadowDialog starts each test empty, so any
        // dialog at all would show here.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Loudest sample, in dB, of the part of the file that the seek option names. */
    private static double maxVolume(File file, String option, String seconds) {
        // The option goes before -i, so it applies to the input: -t 1.8 reads the first 1.8 s, and
        // -ss 2.2 starts reading at 2.2 s. Output goes to the null muxer, so only the filter's
        // report is produced.
        String out = Media.run("ffmpeg", option, seconds, "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // Keeps just the number after max_volume; if the report lacks that line, the whole output
        // is left and parseDouble throws.
        String value = out.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1");
        // volumedetect prints -inf for pure digital silence, which Double.parseDouble does not
        // accept, so it is mapped to negative infinity by hand.
        return "-inf".equals(value) ? Double.NEGATIVE_INFINITY : Double.parseDouble(value);
    }

    /** The mix editor on a 1 s and a 3 s song. */
    private static MixEditActivity mixEditor() {
        MediaStoreProvider store = Media.store();
        Media.song(store, "short.mp3", 1);
        Media.song(store, "long.mp3", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixEditActivity.class)
                .putParcelableArrayListExtra("SongsSelected", new ArrayList<>(AudioLoader.loadAudioFiles(RuntimeEnvironment.getApplication())));
        return Robolectric.buildActivity(MixEditActivity.class, intent).setup().get();
    }

    private static double mix(String mode) {
        // Clears earlier toasts so that awaitSaved waits for this save's toast instead of
        // returning on an old one.
        ShadowToast.reset();
        MixEditActivity editor = mixEditor();
        // Any mode other than "longest" selects the shortest button.
        editor.findViewById("longest".equals(mode) ? R.id.longest_radio_button : R.id.shortest_radio_button).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.saveAs(mode);
        awaitSaved();
        // The output is named after the mode passed to saveAs, so "longest" and "shortest" land in
        // different files.
        return Media.seconds(new File(OutputDirs.getOutputDir(10006), mode + ".mp3"));
    }

    @Test
    public void mixEditorFollowsTheLongestInput() {
        assertEquals(3.0, mix("longest"), 0.15);
    }

    @Test
    public void mixEditorFollowsTheShortestInput() {
        assertEquals(1.0, mix("shortest"), 0.15);
    }

    @Test
    public void mixPreviewPausedKeepsItsPlace() {
        mixEditor().findViewById(R.id.play_view).performClick();
        assertTrue(Media.barAfterPause(ShadowDialog.getLatestDialog()) > 0);
    }
}
