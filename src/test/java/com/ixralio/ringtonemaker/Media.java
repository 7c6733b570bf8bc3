package com.ixralio.ringtonemaker;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.vidmusic.ringtonemaker.ixralio.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: files made with ffmpeg, the media store stand-in, and waits on the main looper.
 */
public final class Media {

    public static MediaStoreProvider store() {
        return MediaStoreProvider.register();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs ffmpeg with a lavfi source into dir/name and returns the file. */
    public static File make(File dir, String name, String lavfi) {
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", lavfi, file.getAbsolutePath());
        return file;
    }

    /** A sine of that length in the Music folder, indexed by the store. */
    public static File song(MediaStoreProvider store, String name, double seconds) {
        File file = make(new File(Environment.getExternalStorageDirectory(), "Music"), name,
                "sine=frequency=440:duration=" + seconds);
        store.scan(file);
        return file;
    }

    public static double seconds(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(String.join(" ", command) + "\n" + out, process.waitFor() == 0);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after a minute. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Plays the showing player for half a second, pauses it, and returns where its bar then stays. */
    public static int barAfterPause(Dialog player) {
        SeekBar bar = player.findViewById(R.id.play_seek_bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> bar.getProgress() > 0);
        player.findViewById(R.id.play_button).performClick();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return bar.getProgress();
    }

    /** Types the name into the showing FileNameDialog and presses save. */
    public static void saveAs(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        ((Button) dialog.findViewById(R.id.save)).performClick();
    }
}
