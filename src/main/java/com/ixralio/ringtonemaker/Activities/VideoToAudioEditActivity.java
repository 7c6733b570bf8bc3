/*
 * Shows the details of a video passed in the VIDEO_INFO extra and converts it to an audio file.
 * onCreate fills the title, duration and path views and wires a play button. The save action opens
 * a file name dialog, and its onSave builds the output path from directory type 10005, the chosen
 * name and the selected format. It then runs a ConvertTask whose listener drives a progress dialog
 * and reports the result by toast.
 */
package com.ixralio.ringtonemaker.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.FileUtils;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.dialog.AudioPlayerDialog;
import com.ixralio.ringtonemaker.dialog.FileNameDialog;
import com.ixralio.ringtonemaker.dialog.ProgressDialog;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.model.VideoInfo;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.task.CommandTask;
import com.ixralio.ringtonemaker.task.ConvertTask;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;

public class VideoToAudioEditActivity extends AppCompatActivity {

  private VideoInfo videoInfo;

  private TextView titleView;
  private TextView durationView;
  private TextView pathView;
  private RadioGroup formatRadioGroup;
  private TextView playView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_to_audio);
    // The caller must put a VideoInfo here; the views and every later step read it without a null
    // check.
    videoInfo = getIntent().getParcelableExtra("VIDEO_INFO");
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("Video To Audio");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    toolbar.setNavigationOnClickListener(v -> onBackPressed());
    titleView = findViewById(R.id.title_view);
    durationView = findViewById(R.id.duration_view);
    pathView = findViewById(R.id.path_view);
    formatRadioGroup = findViewById(R.id.output_format_radio_group);
    playView = findViewById(R.id.play_view);
    // Plays the video's own file through the audio player, wrapped in an AudioFile that carries
    // only the title and path.
    playView.setOnClickListener(v -> {
      AudioFile audioFile = new AudioFile();
      audioFile.title = videoInfo.getTitle();
      audioFile.path = videoInfo.getPath();
      new AudioPlayerDialog(this, audioFile).show();
    });
    titleView.setText(
        String.format(getResources().getString(R.string.common_audio_info_title), videoInfo.getTitle()));
    // The duration is stored in milliseconds and formatted in seconds, e.g. 90500 gives 90.
    durationView.setText(String.format(getResources().getString(R.string.common_audio_info_duration),
        AudioUtils.formatDuration(this, videoInfo.getDuration() / 1000L)));
    pathView.setText(String.format(getResources().getString(R.string.common_audio_info_path),
        videoInfo.getPath()));

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Save is handled here; every other item returns false and falls through to default handling.
    switch (item.getItemId()) {
      case R.id.action_save: {
        saveAudio();
        return true;
      }
      default:
    }
    return false;
  }

  /**
   * Falls back to mp3 when the mp3 button or no button is checked; e.g. the wav button gives wav.
   */
  private String getOutputFormat() {
    String format = "mp3";
    int checkRadioId = formatRadioGroup.getCheckedRadioButtonId();
    switch (checkRadioId) {
      case R.id.aac_radio_button: {
        format = "aac";
        break;
      }
      case R.id.m4a_radio_button: {
        format = "m4a";
        break;
      }
      case R.id.wav_radio_button: {
        format = "wav";
        break;
      }
      default:
    }
    return format;
  }

  private void saveAudio() {
    ProgressDialog progressDialog = new ProgressDialog(this);
    // The suggested name is the video name without its extension after a prefix, e.g. /x/clip.mp4
    // gives VideoToAudio_clip.
    FileNameDialog fileDialog = new FileNameDialog(this,
        "VideoToAudio_" + FileUtils.getFileNameNoExtension(videoInfo.getPath()), 10005);
    fileDialog.setListener(new FileNameDialog.OnFileNameListener() {
      @Override
      public void onSave(String fileName) {
        // The format is read when Save is pressed, so it follows the radio group at that moment;
        // e.g. the name clip with m4a gives the directory path, a separator, then clip.m4a.
        StringBuilder outPath = new StringBuilder();
        outPath.append(OutputDirs.getOutputDir(10005));
        outPath.append(File.separator);
        outPath.append(fileName);
        outPath.append(".");
        outPath.append(getOutputFormat());
        ConvertTask convertTask = new ConvertTask(videoInfo.getPath(), outPath.toString());
        // The listener is set before convert() starts the task, so onStart can show the progress
        // dialog.
        convertTask.setListener(new CommandTask.TaskListener() {
          @Override
          public void onStart() {
            progressDialog.show();
          }

          @Override
          public void onProgress(String msg) {
            progressDialog.setProgressText(msg);
          }

          @Override
          public void onSuccess() {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            // Asks the system to scan the new file so media queries can find it.
            FileUtils.notifySystemToScan(outPath.toString());
            Toast.makeText(App.getContext(), R.string.common_save_successfully, Toast.LENGTH_LONG)
                .show();
          }

          @Override
          public void onFailure(String message) {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            Toast.makeText(App.getContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
          }
        });
        convertTask.convert();
      }

      // Cancelling the name dialog starts no conversion.
      @Override
      public void onCancel() {

      }
    });
    fileDialog.show();
  }
}
