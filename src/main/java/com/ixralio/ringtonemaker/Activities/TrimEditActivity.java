/*
 * Trims one audio file between two seek-bar positions and saves the cut as a new file, with an
 * option to record a new file from the microphone first. onCreate either loads the file named by
 * the "FILE_PATH" extra or, for the value "record", shows a button that starts and stops a
 * MediaRecorder. Stopping scans the recording, returns its Uri as the activity result and loads it
 * like any other file. loadFile makes both seek bars span the file's duration in milliseconds, and
 * the save menu item asks for a name, runs a TrimTask and on success offers to hand the output to
 * ChooseContactActivity.
 */
package com.ixralio.ringtonemaker.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.FileUtils;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.dialog.AudioPlayerDialog;
import com.ixralio.ringtonemaker.dialog.FileNameDialog;
import com.ixralio.ringtonemaker.dialog.ProgressDialog;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.media.MediaScanner;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.task.CommandTask;
import com.ixralio.ringtonemaker.task.TrimTask;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a part out of one audio file. Opened with FILE_PATH "record", it first records from the
 * microphone into the Record folder and then edits that recording.
 */
public class TrimEditActivity extends AppCompatActivity {

    /**
     * Null until a file is loaded; the play button and saveCut check it before use.
     */
    private AudioFile audioFile;
    private TextView titleView;
    private TextView durationView;
    private TextView startView;
    private TextView endView;
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private Button recordButton;
    /**
     * Non-null only while a recording runs; toggleRecording and onDestroy use this to tell the
     * states apart.
     */
    private MediaRecorder recorder;
    /**
     * Set when recording starts and read again when it stops, to scan, return and load that file.
     */
    private String recordPath;

    /**
     * Static so any activity can show it; if the package lookup fails, the message shows an empty
     * version.
     */
    public static void showAboutDialog(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_cutter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        titleView = findViewById(R.id.title_view);
        durationView = findViewById(R.id.duration_view);
        startView = findViewById(R.id.start_view);
        endView = findViewById(R.id.end_view);
        startSeekBar = findViewById(R.id.start_seek_bar);
        endSeekBar = findViewById(R.id.end_seek_bar);
        recordButton = findViewById(R.id.record_button);
        // One listener serves both bars and redraws both labels on every change, including the
        // setProgress calls in loadFile.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeekBar.setOnSeekBarChangeListener(rangeListener);
        endSeekBar.setOnSeekBarChangeListener(rangeListener);
        findViewById(R.id.play_view).setOnClickListener(v -> {
            if (audioFile != null) {
                new AudioPlayerDialog(this, audioFile).show();
            }
        });

        // With the literal first, a missing extra (null) goes to loadFile instead of throwing
        // here.
        String path = getIntent().getStringExtra("FILE_PATH");
        if ("record".equals(path)) {
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setOnClickListener(v -> toggleRecording());
        } else {
            loadFile(path);
        }
    }

    private void toggleRecording() {
        if (recorder == null) {
            // The current millisecond time makes each recording's name new, and the .m4a suffix
            // matches the MPEG-4 container and AAC encoder set below.
            recordPath = OutputDirs.getOutputDir(10015) + File.separator + "Record_" + System.currentTimeMillis() + ".m4a";
            recorder = new MediaRecorder();
            // MediaRecorder needs source, then output format, then encoder and output file set in
            // this order before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            try {
                recorder.prepare();
            } catch (IOException e) {
                recorder.release();
                recorder = null;
                Toast.makeText(this, R.string.common_save_failed, Toast.LENGTH_LONG).show();
                return;
            }
            recorder.start();
            recordButton.setText(R.string.stop_recording);
        } else {
            // On the second tap, stop finalises the file and release frees the recorder; hiding
            // the button then prevents another recording on this screen.
            recorder.stop();
            recorder.release();
            recorder = null;
            recordButton.setVisibility(View.GONE);
            // The scan lets the media store index the new file. RESULT_OK with the file Uri tells
            // the caller where the recording went, even if no cut is saved afterwards.
            MediaScanner.scanFile(recordPath);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(recordPath))));
            loadFile(recordPath);
        }
    }

    /**
     * Takes the file's row from the media store. A file not indexed yet, such as a recording
     * just made, is read with MediaMetadataRetriever instead.
     */
    private void loadFile(String path) {
        // The path goes to the media store as a LIKE pattern, and the first matching row is used.
        List<AudioFile> found = AudioLoader.queryAudioFiles(this, new String[]{path});
        if (found.isEmpty()) {
            audioFile = new AudioFile();
            audioFile.title = FileUtils.getFileNameNoExtension(path);
            audioFile.path = path;
            // readDuration gives 0 when the metadata can't be read, which leaves both bars with a
            // maximum of 0.
            audioFile.duration = readDuration(path);
        } else {
            audioFile = found.get(0);
        }
        titleView.setText(getString(R.string.common_audio_info_title, audioFile.title));
        durationView.setText(getString(R.string.common_audio_info_duration,
                AudioUtils.formatDuration(this, audioFile.duration / 1000L)));
        // The bars count milliseconds, so a track of 3:05 gives a maximum of 185000. The int cast
        // holds lengths up to about 24.8 days.
        startSeekBar.setMax((int) audioFile.duration);
        endSeekBar.setMax((int) audioFile.duration);
        startSeekBar.setProgress(0);
        // The end starts at the far right, so the default range is the whole file.
        endSeekBar.setProgress((int) audioFile.duration);
        showRange();
    }

    /**
     * Returns the length in milliseconds. Any RuntimeException, such as a bad source or the
     * NumberFormatException from parsing a missing value, gives 0. The finally block releases the
     * retriever on both paths.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Progress is in milliseconds, and integer division by 1000 drops the fraction, so 65999 shows
     * as 65 seconds.
     */
    private void showRange() {
        startView.setText(getString(R.string.cut_start, AudioUtils.formatDuration(this, startSeekBar.getProgress() / 1000L)));
        endView.setText(getString(R.string.cut_end, AudioUtils.formatDuration(this, endSeekBar.getProgress() / 1000L)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false, leaving it to the default handling.
        if (item.getItemId() == R.id.action_save) {
            saveCut();
            return true;
        }
        return false;
    }

    /**
     * Turns milliseconds into seconds with three decimals. Locale.US keeps the decimal point a dot
     * under any device locale, so 1500 becomes "1.500" and never "1,500".
     */
    private static String seconds(int millis) {
        return String.format(Locale.US, "%.3f", millis / 1000f);
    }

    /**
     * Asks for a name, then cuts start..end into the Cutter folder with the input's extension.
     */
    private void saveCut() {
        // Both positions are read once here, before the dialogs, and the listeners below use these
        // values even if the bars move later.
        final int start = startSeekBar.getProgress();
        final int end = endSeekBar.getProgress();
        // An equal start and end would give an empty cut, so they are refused with the same
        // message as a reversed range.
        if (audioFile == null || start >= end) {
            Toast.makeText(this, R.string.start_before_end, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        // The suggested name puts "AudioCutter_" before the title, and the dialog gets the same
        // output code used for the path below.
        FileNameDialog dialog = new FileNameDialog(this, "AudioCutter_" + audioFile.title, 10002);
        dialog.setListener(new FileNameDialog.OnFileNameListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String fileName) {
                // The input's extension is reused, so an mp3 input is saved as an mp3 under the
                // chosen name.
                String outputPath = OutputDirs.getOutputDir(10002) + File.separator + fileName + "."
                        + FileUtils.getFileExtension(audioFile.path);
                // TrimTask gets a start and a length in seconds: start 12000 and end 42500 give
                // "12.000" and "30.500".
                TrimTask trimTask = new TrimTask(seconds(start), seconds(end - start), audioFile.path, outputPath);
                trimTask.setListener(new CommandTask.TaskListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(String value) {
                        progressDialog.setProgressText(value);
                    }

                    @Override
                    public void onSuccess() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Scanning lets the media store index the new file. Toasts use the
                        // application context, which outlives this activity.
                        FileUtils.notifySystemToScan(outputPath);
                        Toast.makeText(App.getContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                        offerContactRingtone(outputPath);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(App.getContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                    }
                });
                // Starts the cut; the listener above shows the progress dialog on start and
                // dismisses it on success or failure.
                trimTask.trim();
            }
        });
        dialog.show();
    }

    /**
     * The positive button passes the output path to ChooseContactActivity under the "FILE_PATH"
     * key that screen reads.
     */
    private void offerContactRingtone(String path) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.common_save_successfully)
                .setPositiveButton(R.string.assign_to_contact, (d, which) ->
                        startActivity(new Intent(this, ChooseContactActivity.class).putExtra("FILE_PATH", path)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // A recorder still running when the screen closes is released here so the microphone is
        // freed.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
