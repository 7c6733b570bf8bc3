// Stand-in for the ffmpeg executor library that the app was built with (not served by any
// registry). It runs the machine's own ffmpeg binary (Debian's package ffmpeg) with the given
// arguments on a background thread, one command at a time.
package com.ffmpeg.android.exec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ffmpeg.android.exec.exception.CommandException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FfmpegExecutor {
    private static FfmpegExecutor instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread running;

    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    /**
     * onStart, then each console line (split at \r and \n) to onProgress, then onSuccess on exit
     * code 0 or onFailure, then onFinish.
     */
    public synchronized void execute(String[] args, ExecuteResponseHandler handler) throws CommandException {
        if (running != null && running.isAlive()) {
            throw new CommandException("ffmpeg is already running a command");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : args) {
            command.add(arg);
        }
        mainHandler.post(handler::onStart);
        running = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                InputStream in = process.getInputStream();
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        deliverLine(handler, output, line);
                    } else {
                        line.append((char) c);
                    }
                }
                deliverLine(handler, output, line);
                exitCode = process.waitFor();
            } catch (Exception e) {
                output.append(e).append('\n');
                exitCode = -1;
            }
            String result = output.toString();
            boolean success = exitCode == 0;
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg");
        running.start();
    }

    private void deliverLine(ExecuteResponseHandler handler, StringBuilder output, StringBuilder line) {
        if (line.length() == 0) {
            return;
        }
        String text = line.toString();
        line.setLength(0);
        output.append(text).append('\n');
        mainHandler.post(() -> handler.onProgress(text));
    }
}
