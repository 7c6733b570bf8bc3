// Stand-in for the ffmpeg executor library that the app was built with (not served by any
// registry): thrown when a command is handed in while another one still runs.
package com.ffmpeg.android.exec.exception;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
