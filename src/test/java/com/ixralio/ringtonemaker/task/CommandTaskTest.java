/*
 * Runs ConvertTask and VolumeMixTask against real ffmpeg on files in the cache folder and records
 * each listener callback, in order, through Events. Each test idles the main looper until success
 * or failure arrives. The tests check the start, progress and success order, failure on a missing
 * input, refusal of a second command while the first still runs, and mix length in first mode.
 * They also check how reportProgress turns ffmpeg's Duration and time lines into a clamped
 * percentage.
 */
package com.ixralio.ringtonemaker.task;

import com.ixralio.ringtonemaker.Media;
import com.ixralio.ringtonemaker.model.AudioFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommandTaskTest {

    /** Notes each callback in order. */
    static class Events implements CommandTask.TaskListener {
        /**
         * Callbacks as text in arrival order; progress keeps its value so tests can match its
         * format.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(String value) {
            events.add("progress " + value);
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure(String errorMsg) {
            // Drops the message and keeps only the fact of failure.
            events.add("failure");
        }

        /**
         * True once either final callback has arrived; this is the condition waitFor polls.
         */
        boolean done() {
            return events.contains("success") || events.contains("failure");
        }
    }

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void convertRunsFfmpegAndReportsStartProgressAndSuccess() {
        File in = Media.make(dir, "in.mp3", "sine=frequency=440:duration=3");
        File out = new File(dir, "out.wav");
        ConvertTask task = new ConvertTask(in.getPath(), out.getPath());
        Events listener = new Events();
        task.setListener(listener);
        // Results come through the listener, so the test waits until done() holds.
        task.convert();
        Media.waitFor(listener::done);

        assertEquals("start", listener.events.get(0));
        assertEquals("success", listener.events.get(listener.events.size() - 1));
        // At least one progress entry must read like 66% (00:02 / 00:03): a percent, the time
        // reached and the 3-second total.
        assertTrue(listener.events.stream().anyMatch(e -> e.matches("progress \\d+% \\(\\d\\d:\\d\\d / 00:03\\)")));
        assertEquals(3.0, Media.seconds(out), 0.1);
    }

    @Test
    public void commandThatFfmpegRefusesFails() {
        // The input does not exist, so ffmpeg exits with an error and the task must fail.
        ConvertTask task = new ConvertTask(new File(dir, "missing.mp3").getPath(), new File(dir, "out.wav").getPath());
        Events listener = new Events();
        task.setListener(listener);
        task.convert();
        Media.waitFor(listener::done);

        assertEquals("failure", listener.events.get(listener.events.size() - 1));
        assertFalse(listener.events.contains("success"));
    }

    @Test
    public void commandHandedInWhileAnotherRunsFails() {
        // A 60-second source keeps the first conversion running while the second is handed in.
        File in = Media.make(dir, "long.wav", "sine=duration=60");
        Events running = new Events();
        ConvertTask first = new ConvertTask(in.getPath(), new File(dir, "first.mp3").getPath());
        first.setListener(running);
        first.convert();
        Events refused = new Events();
        ConvertTask second = new ConvertTask(in.getPath(), new File(dir, "second.mp3").getPath());
        second.setListener(refused);
        second.convert();
        Media.waitFor(running::done);

        // The refused task gets only failure, with no start, while the first still ends in
        // success.
        assertEquals(List.of("failure"), refused.events);
        assertEquals("success", running.events.get(running.events.size() - 1));
    }

    @Test
    public void mixInFirstModeLastsAsLongAsTheFirstFileThoughOnlyItIsMp3() {
        AudioFile mp3 = new AudioFile();
        mp3.path = Media.make(dir, "long.mp3", "sine=duration=3").getPath();
        AudioFile wav = new AudioFile();
        wav.path = Media.make(dir, "short.wav", "sine=duration=1").getPath();
        File out = new File(dir, "mixed.mp3");
        // In first mode the mix takes the 3-second MP3's length even though the WAV lasts 1
        // second.
        VolumeMixTask task = new VolumeMixTask(new ArrayList<>(List.of(mp3, wav)), 1f, 1f, "first", out.getPath());
        Events listener = new Events();
        task.setListener(listener);
        task.mix();
        Media.waitFor(listener::done);

        assertEquals("success", listener.events.get(listener.events.size() - 1));
        assertEquals(3.0, Media.seconds(out), 0.15);
    }

    @Test
    public void progressIsTheTimeLineAgainstTheDurationLineAndIsClamped() {
        Events listener = new Events();
        CommandTask task = new CommandTask();
        task.setListener(listener);
        // A time line before any Duration line reports nothing. The Duration line itself reports
        // 0% with the 10-second total, and 5 of 10 seconds gives 50%. 12 seconds is clamped to
        // 100% and shown as 00:10.
        task.reportProgress("size=0kB time=00:00:01.00 bitrate=1kbits/s");
        task.reportProgress("  Duration: 00:00:10.00, start: 0.000000, bitrate: 128 kb/s");
        task.reportProgress("size=1kB time=00:00:05.00 bitrate=1kbits/s");
        task.reportProgress("size=2kB time=00:00:12.00 bitrate=1kbits/s");

        assertEquals(List.of("progress 0% (00:00 / 00:10)", "progress 50% (00:05 / 00:10)",
                "progress 100% (00:10 / 00:10)"), listener.events);
    }
}
