/*
 * Exercises TrimEditActivity, and ChooseContactActivity, under Robolectric with ffmpeg-made sine
 * files scanned into the MediaStoreProvider. Each editor is opened through open() with a FILE_PATH
 * extra. It is then driven by setting its seek bars, choosing the save menu item and answering the
 * name dialog through Media.saveAs. The tests cover a saved cut's length and listing, refusal of a
 * start after the end, name-dialog checks, the result of record mode, and setting a contact's
 * ringtone from the contact list.
 */
package com.ixralio.ringtonemaker.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Media;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.AudioFile;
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
import java.util.List;

import host.ContactsProvider;
import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimEditActivityTest {

    /**
     * Builds the editor with the given value in FILE_PATH; record mode passes the word record
     * instead of a path.
     */
    private static TrimEditActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimEditActivity.class).putExtra("FILE_PATH", path);
        return Robolectric.buildActivity(TrimEditActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheCutBetweenStartAndEndIntoTheCutterFolder() {
        MediaStoreProvider store = Media.store();
        // A 5-second sine in the Music folder, already scanned, which the editor shows as
        // Duration: 00:05.
        File song = Media.song(store, "song.mp3", 5);
        TrimEditActivity editor = open(song.getPath());
        assertEquals("Duration: 00:05", ((TextView) editor.findViewById(R.id.duration_view)).getText().toString());
        ((SeekBar) editor.findViewById(R.id.start_seek_bar)).setProgress(1000);
        ((SeekBar) editor.findViewById(R.id.end_seek_bar)).setProgress(3500);

        // With start at 1000 and end at 3500, the saved cut should last 3500 - 1000 = 2500 ms, the
        // 2.5 seconds checked below.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Media.saveAs("cut");
        File cut = new File(OutputDirs.getOutputDir(10002), "cut.mp3");
        // Saving reports through a toast, so the looper is idled until it reads Saved
        // successfully, failing after a minute.
        Media.waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2.5, Media.seconds(cut), 0.15);
        // Queries with the 10002 folder path followed by %, so every file under that folder
        // matches; the new cut must be the only one, titled without its extension.
        List<AudioFile> cutterTab = AudioLoader.queryAudioFiles(editor, new String[]{OutputDirs.getOutputDir(10002) + "%"});
        assertEquals(1, cutterTab.size());
        assertEquals("cut", cutterTab.get(0).title);
    }

    @Test
    public void startAfterEndIsRefused() {
        // A start of 1500 past an end of 500 must be refused with a toast, and no name dialog may
        // be shown.
        TrimEditActivity editor = open(Media.song(Media.store(), "song.mp3", 2).getPath());
        ((SeekBar) editor.findViewById(R.id.start_seek_bar)).setProgress(1500);
        ((SeekBar) editor.findViewById(R.id.end_seek_bar)).setProgress(500);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("The start must come before the end", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void nameDialogRefusesAnEmptyOrTakenName() throws Exception {
        // An empty taken.mp3 in the output folder makes the name taken collide.
        new File(OutputDirs.getOutputDir(10002), "taken.mp3").createNewFile();
        TrimEditActivity editor = open(Media.song(Media.store(), "song.mp3", 2).getPath());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        TextView error = dialog.findViewById(R.id.error_text);

        name.setText("");
        ((Button) dialog.findViewById(R.id.save)).performClick();
        assertEquals("The file name is empty", error.getText().toString());
        name.setText("taken");
        ((Button) dialog.findViewById(R.id.save)).performClick();
        assertEquals("The name already exists", error.getText().toString());
        // Both refusals keep the dialog open and put the reason in error_text.
        assertTrue(dialog.isShowing());
        name.setText("free");
        // Typing a new name hides the error again, without pressing save.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void recordModeReturnsTheRecordingUnderTheRecordFolder() {
        // Only the store is registered; record mode is given no source file.
        Media.store();
        TrimEditActivity editor = open("record");
        Button record = editor.findViewById(R.id.record_button);
        // The first click starts recording and relabels the button. The second stops it and ends
        // the editor with RESULT_OK.
        record.performClick();
        assertEquals("Stop recording", record.getText().toString());
        record.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Uri uri = shadowOf(editor).getResultIntent().getData();
        // The result URI's path lies directly in the 10015 folder, and the record button is hidden
        // afterwards.
        assertEquals(OutputDirs.getOutputDir(10015), new File(uri.getPath()).getParent());
        assertEquals(View.GONE, record.getVisibility());
    }

    @Test
    public void choosingAContactSetsItsRingtone() {
        File song = Media.song(Media.store(), "song.mp3", 1);
        // Registers ContactsProvider and inserts one contact, Alice, whose id is parsed from the
        // returned URI.
        ContactsProvider contacts = ContactsProvider.register();
        ContentValues alice = new ContentValues();
        alice.put(ContactsContract.Contacts.DISPLAY_NAME, "Alice");
        long aliceId = ContentUris.parseId(contacts.insert(ContactsContract.Contacts.CONTENT_URI, alice));
        // Contacts access is granted before the chooser is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class)
                .putExtra("FILE_PATH", song.getPath());
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // Measure and layout give the list a size, so a holder exists at position 0 for the click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int id = AudioLoader.loadAudioFiles(chooser).get(0).id;
        try (Cursor cursor = contacts.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "custom_ringtone"},
                null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(aliceId, cursor.getLong(0));
            assertEquals("content://media/external/audio/media/" + id, cursor.getString(1));
        }
        // A success toast names the contact, and the chooser finishes itself.
        assertEquals("Ringtone set for Alice", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }
}
