/*
 * Plays one audio file in a full-width dialog at the bottom of the screen, with a play/pause
 * button, a seek bar, and position and duration labels. The MediaPlayer is created in onCreate and
 * prepared asynchronously in onStart. Playback starts in the prepared callback, and onStop stops
 * the player, releases it and nulls the field. A background thread posts messages to
 * progressHandler on the main thread while the shared playing flag is true. Clearing that flag on
 * pause, drag, completion, error, close or stop is what ends the thread.
 */
package com.ixralio.ringtonemaker.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.IOException;

public class AudioPlayerDialog extends Dialog {

    private MediaPlayer player;
    private AudioFile audioFile;
    private ImageView playButton;
    private TextView currentPositionView, durationView;
    private SeekBar seekBar;
    private Context context;
    /**
     * playing gates the progress thread's loop. completed tells the thread's end message whether
     * to send the seek bar back to zero.
     */
    private boolean playing = false, completed;

    public AudioPlayerDialog(Context context, AudioFile audioFile) {
        super(context, R.style.PlayDialog);
        this.audioFile = audioFile;
        this.context = context;
    }

    private int getProgress() {
        long progress = 0;
        try {
            progress = player.getCurrentPosition();
            final long duration = player.getDuration();
            // Converts milliseconds to seek-bar units. For example, position 30000, duration
            // 120000 and max 100 give (3000000 + 1) / 120000 = 25. A zero duration throws in the
            // long division, and the catch returns 0.
            progress = (progress * seekBar.getMax() + 1L) / duration;

        } catch (Exception e) {
            e.printStackTrace();
            progress = 0;
        }
        return (int) progress;
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The field is null after onStop, so messages still queued from a running
                    // thread are dropped.
                    if (player == null) return;
                    int total = player.getDuration();
                    int progressTime = player.getCurrentPosition();
                    // formatDuration receives whole seconds, so the milliseconds are divided by
                    // 1000 and truncated.
                    currentPositionView.setText(AudioUtils.formatDuration(context, progressTime / 1000));
                    durationView.setText(AudioUtils.formatDuration(context, total / 1000));
                    seekBar.setProgress(getProgress());
                    break;
                case 1:
                    // Only a finished track goes back to the start. A pause or a drag ends the
                    // thread too, and leaves the thumb where it is.
                    if (completed) seekBar.setProgress(0);
                    completed = false;
                    break;
            }
        }
    };

    private void preparePlayer() {
        try {
            // reset puts the player back into the idle state, which setDataSource requires.
            player.reset();
            player.setDataSource(audioFile.path);
            // prepareAsync returns at once. The prepared callback comes later through the main
            // looper, after the listeners below have been registered.
            player.prepareAsync();
            player.setLooping(false);

            player.setOnCompletionListener(mp -> {
                // completed is set before playing is cleared, so when the thread exits, its end
                // message sees it and resets the bar.
                completed = true;
                playing = false;
                player.pause();
                // The seek bar is disabled whenever playback is not running, so a drag can only
                // happen while playing.
                seekBar.setEnabled(false);
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            });

            player.setOnErrorListener((mp, what, extra) -> {
                playing = false;
                // Returning false makes MediaPlayer call the completion listener as well, which
                // sets the paused state and icon.
                return false;
            });
            player.setOnPreparedListener(mp -> {
                playing = true;
                // playing is already true when the new thread first checks its loop condition.
                startProgressThread();
                player.start();
                seekBar.setEnabled(true);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was prepared, so there is nothing to play.
            playButton.setEnabled(false);
        }
    }

    /**
     * Posts a refresh about every 10 ms while playing is true. Once it turns false, sends one
     * end message, a reset after completion, and ends. Every play or seek starts a new thread.
     */
    private void startProgressThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (playing) {
                    try {
                        // About 10 ms per refresh, so roughly 100 UI updates a second.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressHandler.sendEmptyMessage(0);
                }
                // Each thread sends exactly one end message, after its loop stops.
                progressHandler.sendEmptyMessage(1);
            }
        };
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player);
        setCancelable(true);
        // Back or a touch outside dismisses the dialog, which leads to onStop and releases the
        // player.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        player = new MediaPlayer();
        TextView title = findViewById(R.id.audio_title);
        currentPositionView = findViewById(R.id.current_position);
        durationView = findViewById(R.id.duration);
        playButton = findViewById(R.id.play_button);
        seekBar = findViewById(R.id.play_seek_bar);

        ImageView closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
            // Clearing playing first stops the progress thread before dismiss releases the player.
            playing = false;
            dismiss();
        });
        seekBar.setEnabled(false);
        title.setText(audioFile.title);

        playButton.setOnClickListener(v -> {
            // The player's own state, not the playing flag, decides whether the tap pauses or
            // resumes.
            if (player.isPlaying()) {
                playing = false;
                player.pause();
                seekBar.setEnabled(false);
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            } else {
                playing = true;
                startProgressThread();
                player.start();
                seekBar.setEnabled(true);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ending the thread during a drag keeps handler updates from moving the thumb
                // under the finger.
                playing = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playing = true;
                // A drag only happens while playing, because the bar is disabled otherwise, so a
                // new progress thread is always started here.
                startProgressThread();
                // Converts seek-bar units back to milliseconds. For example, 120000 * 25 / 100 =
                // 30000 ms.
                player.seekTo((player.getDuration() * seekBar.getProgress()) / seekBar.getMax());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preparation relies on the player created in onCreate.
        preparePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            playing = false;
            player.stop();
            player.release();
            // The progress handler checks for this null to know the player is gone.
            player = null;
        }
    }
}
