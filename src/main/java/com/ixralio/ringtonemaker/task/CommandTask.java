/*
 * Runs an ffmpeg-style argument array through the shared FfmpegExecutor and turns its callbacks
 * into TaskListener calls. Subclasses build the arguments and call execute. Each progress line is
 * scanned for a Duration line, whose value is kept in duration, and for a time= value, which
 * becomes a percentage string. Duration is cleared when a run starts and when it finishes, so an
 * instance can run again.
 */
package com.ixralio.ringtonemaker.task;

import android.text.TextUtils;
import android.util.Log;

import com.ffmpeg.android.exec.ExecuteResponseHandler;
import com.ffmpeg.android.exec.FfmpegExecutor;
import com.ffmpeg.android.exec.exception.CommandException;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.media.TimeFormatter;
import com.ixralio.ringtonemaker.media.TimeParser;
import com.vidmusic.ringtonemaker.ixralio.R;

public class CommandTask {
    protected TaskListener listener;
    /**
     * Total length in milliseconds of the current run; while it stays 0, progress lines produce no
     * report.
     */
    protected int duration = 0;

    protected int parseDuration(String input) {
        if (input.startsWith("Duration:")) {
            // Expects trimmed text such as "Duration: 00:00:30.00, start: 0.0" and passes the text
            // between the 9-character prefix and the first comma, here " 00:00:30.00", to
            // TimeParser.
            return TimeParser.parseToMillis(input.substring(9, input.indexOf(",")));
        }

        return -1;
    }

    protected void reset() {
        duration = 0;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void execute(String[] command) {
        try {
            FfmpegExecutor.getInstance(App.getContext()).execute(command, new ExecuteResponseHandler() {
                        @Override
                        public void onStart() {
                            notifyStart();
                            Log.e("onStart", "onStart");
                        }

                        @Override
                        public void onProgress(String s) {
                            reportProgress(s);
                            Log.e("onProgress", s);
                        }

                        @Override
                        public void onFailure(String s) {
                            notifyFailure(s);
                            Log.e("onFailure", s);
                        }

                        @Override
                        public void onFinish() {
                            Log.e("onFinish", "onFinish");
                            // Clears the stored length after the run ends so the next run uses
                            // only its own Duration line.
                            reset();
                        }

                        @Override
                        public void onSuccess(String s) {
                            notifySuccess();
                            Log.e("onSuccess", s);
                        }
                    });
        } catch (CommandException e) {
            // The executor rejected the command, for example while another one runs.
            notifyFailure(e.getMessage());
        }
    }

    protected int parseTime(String input) {
        int startIndex = input.indexOf("time=");
        int time = -1;
        // A match at index 0 is skipped. For "size= 100kB time=00:00:10.00 bitrate= 128kbits/s",
        // the text "00:00:10.00 " between the two markers is parsed; with no time the result stays
        // -1.
        if (startIndex > 0) {
            String timeStr = input.substring(startIndex + 5, input.indexOf("bitrate="));
            time = TimeParser.parseToMillis(timeStr);
        }

        return time;
    }

    protected void notifyStart() {
        duration = 0;

        // Reads the field once so the null check and the call see the same listener.
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onStart();
        }
    }

    protected void notifySuccess() {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void notifyFailure(String errorMsg) {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onFailure(errorMsg);
        }
    }

    protected void reportProgress(String msg) {
        if (listener != null && !TextUtils.isEmpty(msg)) {
            String info = msg.trim();

            // Only a positive parse replaces the stored length, so lines without one keep it.
            int dur = parseDuration(info);
            if (dur > 0) {
                duration = dur;
            }

            if (duration > 0) {
                int time = parseTime(info);

                // With time 15000 and duration 30000 this gives 50; a missing time of -1 gives a
                // negative value, clamped to 0 below.
                int progress = (int) ((time * 1f / duration) * 100); // 转化成百分比进度值
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 100) {
                    progress = 100;
                }

                // Capped only for the shown text, so a reading past the end shows as the full
                // length.
                if (time > duration) {
                    time = duration;
                }

                listener.onProgress(String.format(App.getContext().getString(R.string.progress_value), progress, TimeFormatter.formatDuration(time), TimeFormatter.formatDuration(duration)));
            }
        }
    }

    public interface TaskListener {
        void onStart();

        void onProgress(String value);

        void onSuccess();

        void onFailure(String errorMsg);
    }
}
