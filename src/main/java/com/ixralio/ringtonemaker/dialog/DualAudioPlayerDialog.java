/*
 * Plays two audio files together in a bottom dialog, each at its own volume. The main player
 * drives the seek bar, the labels and completion. The second player only follows play, pause and
 * stop. preparePlayers picks the main file: with longest true it is the longer one, otherwise the
 * shorter one, and the two volumes swap along with the files. Both players are created in
 * onCreate, prepared asynchronously in onStart with each starting itself when ready, and released
 * in onStop. A background thread posts progress to progressHandler while the shared playing flag
 * is true.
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
import java.util.ArrayList;

public class DualAudioPlayerDialog extends Dialog {

    private MediaPlayer player, secondPlayer;
    private ImageView playButton;
    private ArrayList<AudioFile> audioFiles;
    private TextView currentPositionView, durationView;
    private SeekBar seekBar;
    private Context context;
    /**
     * secondPlayerDone records that the second file ended on its own, so resuming does not replay
     * it. longest selects which file becomes the main one.
     */
    private boolean playing = false, completed, secondPlayerDone, longest;
    private float volume1, volume2;
    private AudioFile first, second;

    public DualAudioPlayerDialog(Context context, ArrayList<AudioFile> audioFiles, boolean longest, float volume1, float volume2) {
        super(context, R.style.PlayDialog);
        this.context = context;
        this.audioFiles = audioFiles;
        this.longest = longest;
        this.volume1 = volume1;
        this.volume2 = volume2;
        first = audioFiles.get(0);
        // These are the default roles; preparePlayers may swap them.
        second = audioFiles.get(1);
    }

    private int getProgress() {
        long progress = 0;
        try {
            progress = player.getCurrentPosition();
            final long duration = player.getDuration();
            // Uses the same position-to-units formula, fed only by the main player, so the bar
            // spans the main file's length. For example, 30000 of 120000 ms with max 100 gives 25.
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
                    // Once onStop has nulled the main player, messages still queued are ignored.
                    if (player == null) return;
                    int total = player.getDuration();
                    int progressTime = player.getCurrentPosition();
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

    private void preparePlayers() {

        // Pick which file drives the main player, swapping the volumes along with the files
        if (longest ? audioFiles.get(0).duration < audioFiles.get(1).duration : audioFiles.get(0).duration > audioFiles.get(1).duration) {
            final float tempVolume = volume1;
            volume1 = volume2;
            volume2 = tempVolume;
            first = audioFiles.get(1);
            second = audioFiles.get(0);

        }

        try {
            player.reset();
            player.setDataSource(first.path);
            player.prepareAsync();
            player.setLooping(false);

            player.setOnCompletionListener(mp -> {
                completed = true;
                playing = false;
                // Reset so that the next play tap starts the second player as well.
                secondPlayerDone = false;
                player.pause();
                // With longest false the main file is the shorter one, so this pause cuts the
                // second file off when the main one ends.
                secondPlayer.pause();
                seekBar.setEnabled(false);
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            });

            player.setOnErrorListener((mp, what, extra) -> {
                playing = false;
                return false;
            });
            player.setOnPreparedListener(mp -> {
                playing = true;
                startProgressThread();
                player.start();
                // Volume is applied right after start, with the same value on the left and right
                // channels.
                player.setVolume(volume1, volume1);
                seekBar.setEnabled(true);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            });

            secondPlayer.reset();
            secondPlayer.setDataSource(second.path);
            secondPlayer.prepareAsync();
            secondPlayer.setLooping(false);
            secondPlayer.setOnErrorListener((mp, what, extra) -> {
                // An error in the second player also clears playing, which ends the progress
                // thread. Returning false then triggers that player's completion listener.
                playing = false;
                return false;
            });
            secondPlayer.setOnCompletionListener(mp -> {
                // The second player's completion only sets the flag. Progress and the dialog state
                // follow the main player alone.
                secondPlayerDone = true;
            });
            secondPlayer.setOnPreparedListener(mp -> {
                // Each player starts as soon as it alone is prepared, so the two can begin
                // slightly apart.
                secondPlayer.start();
                secondPlayer.setVolume(volume2, volume2);
                secondPlayerDone = false;
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was prepared, so there is nothing to play.
            playButton.setEnabled(false);
        }
    }

    /**
     * While playing is true, posts a refresh about every 10 ms. Once it turns false, posts one
     * end message, a reset after completion, and exits. Clearing playing is the only way to end
     * the thread.
     */
    private void startProgressThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (playing) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressHandler.sendEmptyMessage(0);
                }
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
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        player = new MediaPlayer();
        secondPlayer = new MediaPlayer();
        currentPositionView = findViewById(R.id.current_position);
        durationView = findViewById(R.id.duration);
        playButton = findViewById(R.id.play_button);
        seekBar = findViewById(R.id.play_seek_bar);
        seekBar.setEnabled(false);

        ImageView closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
            playing = false;
            dismiss();
        });

        TextView title = findViewById(R.id.audio_title);
        // The title always shows the first entry of the list, even when the swap made the other
        // file the main one.
        title.setText(audioFiles.get(0).title);

        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                playing = false;
                player.pause();
                secondPlayer.pause();
                seekBar.setEnabled(false);
                playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            } else {
                playing = true;
                startProgressThread();
                player.start();
                // A completed player restarts from the beginning on start, so the second player is
                // skipped once it has finished.
                if (!secondPlayerDone) secondPlayer.start();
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
                // Stopping the progress thread during a drag keeps updates from moving the thumb.
                playing = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playing = true;
                startProgressThread();
                // Only the main player seeks. The second player keeps its current position.
                player.seekTo((player.getDuration() * seekBar.getProgress()) / seekBar.getMax());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        preparePlayers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Clearing playing first lets the progress thread exit. Nulling both fields afterwards
            // is what the handler checks.
            playing = false;
            player.stop();
            secondPlayer.stop();
            player.release();
            secondPlayer.release();
            player = null;
            secondPlayer = null;
        }
    }
}
