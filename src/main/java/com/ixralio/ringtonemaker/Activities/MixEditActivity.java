/*
 * Lets the user mix two audio files passed in by the launching intent: each file gets its own
 * volume seek bar, and a radio group chooses whether the mix follows the longest or the shortest
 * input. onCreate reads the list and fills the two panels. The play view previews the current
 * settings in a DualAudioPlayerDialog. The save menu item runs mixAndSave, which asks for a file
 * name and then runs a VolumeMixTask; the task's listener drives a progress dialog and a result
 * toast. The seek bars and radio group are read only at the moment of preview or save, so they are
 * the shared state between these paths.
 */
package com.ixralio.ringtonemaker.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.FileUtils;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.dialog.FileNameDialog;
import com.ixralio.ringtonemaker.dialog.ProgressDialog;
import com.ixralio.ringtonemaker.dialog.DualAudioPlayerDialog;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.task.CommandTask;
import com.ixralio.ringtonemaker.task.VolumeMixTask;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;

public class MixEditActivity extends AppCompatActivity {

    private SeekBar audio1SeekBar;
    private TextView audio1TitleView;
    private TextView audio1DurationView;
    private TextView audio1PathView;
    private TextView audio1VolumeView;
    private SeekBar audio2SeekBar;
    private TextView audio2TitleView;
    private TextView audio2DurationView;
    private TextView audio2PathView;
    private TextView audio2VolumeView;
    private RadioGroup durationRadioGroup;
    /**
     * Replaced in onCreate by the "SongsSelected" extra. The code reads indexes 0 and 1, so the
     * launcher must pass at least two entries, and only the first two appear in the panels.
     */
    private ArrayList<AudioFile> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix);
        songs = getIntent().getParcelableArrayListExtra("SongsSelected");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mix Audio");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView playView = findViewById(R.id.play_view);
        playView.setOnClickListener(v -> {
            boolean isLongest = durationRadioGroup.getCheckedRadioButtonId() == R.id.longest_radio_button;
            // The preview scales progress by 0.01, so a progress of 50 plays at 0.5.
            new DualAudioPlayerDialog(MixEditActivity.this, songs, isLongest,
                    audio1SeekBar.getProgress() * 0.01f, audio2SeekBar.getProgress() * 0.01f).show();
        });

        durationRadioGroup = findViewById(R.id.duration_radio_group);

        audio1TitleView = findViewById(R.id.audio_1_title_view);
        audio1DurationView = findViewById(R.id.audio_1_duration_view);
        audio1PathView = findViewById(R.id.audio_1_path_view);
        audio1VolumeView = findViewById(R.id.audio_1_volume_view);
        audio1SeekBar = findViewById(R.id.audio_1_seek_bar);
        audio1SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is rewritten only when progress changes, and it shows the raw progress
                // value formatted as a percent.
                audio1VolumeView.setText(String.format(getString(R.string.percent_value), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Duration is stored in milliseconds, and integer division turns it into whole seconds:
        // 185400 ms becomes 185 s.
        String duration1 = AudioUtils.formatDuration(this, songs.get(0).duration / 1000L);
        audio1TitleView.setText(String.format(getResources().getString(R.string.common_audio_info_title), songs.get(0).title));
        audio1DurationView.setText(String.format(getResources().getString(R.string.common_audio_info_duration), duration1));
        audio1PathView.setText(String.format(getResources().getString(R.string.common_audio_info_path), songs.get(0).path));
        // audio2
        audio2TitleView = findViewById(R.id.audio_2_title_view);
        audio2DurationView = findViewById(R.id.audio_2_duration_view);
        audio2PathView = findViewById(R.id.audio_2_path_view);
        audio2VolumeView = findViewById(R.id.audio_2_volume_view);
        audio2SeekBar = findViewById(R.id.audio_2_seek_bar);
        audio2SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audio2VolumeView.setText(String.format(getString(R.string.percent_value), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The same as the first panel, but for the entry at index 1.
        String duration2 = AudioUtils.formatDuration(this, songs.get(1).duration / 1000L);
        audio2TitleView.setText(String.format(getResources().getString(R.string.common_audio_info_title), songs.get(1).title));
        audio2DurationView.setText(String.format(getResources().getString(R.string.common_audio_info_duration), duration2));
        audio2PathView.setText(String.format(getResources().getString(R.string.common_audio_info_path), songs.get(1).path));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            mixAndSave();
            return true;
        }
        // Only the save item is handled here. The up arrow is handled by the toolbar navigation
        // listener set in onCreate.
        return false;
    }

    private void mixAndSave() {
        // Save doubles the preview scale: progress 50 gives 1.0 and progress 100 gives 2.0. These
        // finals are captured before the name dialog opens, so moving a bar afterwards does not
        // change this save.
        final float volume1 = audio1SeekBar.getProgress() * 0.01f * 2;
        final float volume2 = audio2SeekBar.getProgress() * 0.01f * 2;
        // Sent to VolumeMixTask as the string "longest" or "shortest".
        final String duration = durationRadioGroup.getCheckedRadioButtonId() == R.id.longest_radio_button
                ? "longest" : "shortest";
        // Created up front so that every task callback below shares the same dialog. It is shown
        // only when the task reports onStart.
        final ProgressDialog progressDialog = new ProgressDialog(MixEditActivity.this);
        // The suggested name is "AudioMix_" plus the first song's title. The code 10006 is the
        // same one passed to OutputDirs.getOutputDir below, and OutputFolderActivity lists it
        // under the AUDIO MIXER tab.
        FileNameDialog dialog = new FileNameDialog(MixEditActivity.this,
                "AudioMix_" + songs.get(0).title,
                10006);
        dialog.setListener(new FileNameDialog.OnFileNameListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(String fileName) {
                // The chosen name is joined to the output directory with an mp3 extension; a name
                // "x" becomes "<dir>/x.mp3". The name is used as typed.
                String outputPath = OutputDirs.getOutputDir(10006) +
                        File.separator + fileName + "." + "mp3";
                VolumeMixTask mixTask = new VolumeMixTask(songs, volume1, volume2, duration, outputPath);
                mixTask.setListener(new CommandTask.TaskListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(String progress) {
                        progressDialog.setProgressText(progress);
                    }

                    @Override
                    public void onSuccess() {
                        // Dismisses the progress dialog only if it is still showing, so a callback
                        // that arrives after it has closed does nothing here.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Asks the system to scan the new file so that media queries, such as
                        // those in the list screens, can find it.
                        FileUtils.notifySystemToScan(outputPath);
                        Toast.makeText(App.getContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The errorMessage is not shown; the user sees only the generic failure
                        // string.
                        Toast.makeText(App.getContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                    }
                });
                // Nothing runs until mix() is called. The listener must be set before this point
                // to receive onStart.
                mixTask.mix();
            }
        });
        // Everything from here on happens in onSave, after the user confirms a name.
        dialog.show();
    }
}
