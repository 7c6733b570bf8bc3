/*
 * Mixes two audio files into one output, scaling each by its own volume before an amix filter. The
 * duration mode is passed to amix and also decides which reported input length drives progress.
 * The reset and start hooks seed duration with 0 for "longest", so a maximum can grow from it, and
 * with Integer.MAX_VALUE otherwise, so a minimum can shrink from it. Progress is then computed as
 * in the base class.
 */
package com.ixralio.ringtonemaker.task;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.media.TimeFormatter;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.ArrayList;

public class VolumeMixTask extends CommandTask {
    private String firstInput;
    private String secondInput;
    private String outputPath;
    private float firstVolume;
    private float secondVolume;
    private String durationMode;

    /**
     * Needs at least two entries. When only the first file is mp3, the inputs are swapped so the
     * non-mp3 file is input 0, except in "first" mode, where input 0 sets the length. Each volume
     * moves with its file.
     */
    public VolumeMixTask(ArrayList<AudioFile> input, float vol1, float vol2, String durationMode, String outputPath) {
        this.durationMode = durationMode;
        this.outputPath = outputPath;

        if (!"first".equals(durationMode) && "mp3".equalsIgnoreCase(FileUtils.getFileExtension(input.get(0).path)) && !"mp3".equalsIgnoreCase(FileUtils.getFileExtension(input.get(1).path))) {
            firstInput = input.get(1).path;
            secondInput = input.get(0).path;
            firstVolume = vol2;
            secondVolume = vol1;
        } else {
            firstInput = input.get(0).path;
            secondInput = input.get(1).path;
            firstVolume = vol1;
            secondVolume = vol2;
        }
    }

    @Override
    protected void reset() {
        // Same seed as at start, so a rerun compares against a fresh value rather than the last
        // run's length.
        duration = "longest".equals(durationMode) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    protected void notifyStart() {
        duration = "longest".equals(durationMode) ? 0 : Integer.MAX_VALUE;

        if (listener != null) {
            listener.onStart();
        }
    }

    public void mix() {
        // With volumes 1.0 and 0.5 and mode "longest", the graph reads
        // "[0:0]volume=1.0[a];[1:0]volume=0.5[b];[a][b]amix=inputs=2:duration=longest";
        // "-map_metadata -1" drops the inputs' global metadata.
        String[] cmd = {"-i",
                firstInput,
                "-i",
                secondInput,
                "-filter_complex",
                "[0:0]volume=" + firstVolume + "[a];[1:0]volume=" + secondVolume + "[b];[a][b]amix=inputs=2:duration=" + durationMode,
                "-vn",
                "-map_metadata",
                "-1",
                outputPath};

        execute(cmd);
    }

    @Override
    protected void reportProgress(String msg) {
        if (listener != null && !TextUtils.isEmpty(msg)) {
            String info = msg.trim();

            int dur = parseDuration(info);
            if (dur > 0) {
                // Each input reports its own Duration line. "longest" keeps the largest, "first"
                // keeps input 0's, which comes first, and other modes keep the smallest.
                if (durationMode.equals("first") && duration != Integer.MAX_VALUE) dur = duration;
                // With lengths 30000 then 20000, "longest" goes 0, 30000, 30000, and "shortest"
                // goes 30000, 20000. "first" takes 30000 from the seed, then the second line is
                // forced back to 30000.
                duration = durationMode.equals("longest") ? Math.max(duration, dur) : Math.min(duration, dur);
            }

            // Outside "longest", before any Duration line the length is still Integer.MAX_VALUE,
            // so the percentage works out to 0.
            if (duration > 0) {
                int time = parseTime(info);

                int progress = (int) ((time * 1f / duration) * 100); // 转化成百分比进度值
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 100) {
                    progress = 100;
                }

                if (time > duration) {
                    time = duration;
                }

                listener.onProgress(String.format(App.getContext().getString(R.string.progress_value), progress, TimeFormatter.formatDuration(time), TimeFormatter.formatDuration(duration)));
            }
        }
    }
}
