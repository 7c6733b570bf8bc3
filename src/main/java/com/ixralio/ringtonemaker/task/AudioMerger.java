package com.ixralio.ringtonemaker.task;

import com.ixralio.ringtonemaker.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the inputs, in list order, into one mp3. Progress is measured against the sum of the
 * inputs' durations.
 */
public class AudioMerger extends CommandTask {
    private final List<AudioFile> inputs;
    private final String outputPath;
    private int inputsDuration;

    public AudioMerger(List<AudioFile> inputs, String outputPath) {
        this.inputs = inputs;
        this.outputPath = outputPath;
    }

    @Override
    protected void notifyStart() {
        inputsDuration = 0;
        super.notifyStart();
    }

    /**
     * Each input reports its own Duration line; the total is their running sum.
     */
    @Override
    protected int parseDuration(String input) {
        int dur = super.parseDuration(input);
        if (dur > 0) {
            inputsDuration += dur;
            return inputsDuration;
        }
        return dur;
    }

    public void start() {
        List<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            cmd.add("-i");
            cmd.add(inputs.get(i).path);
            filter.append('[').append(i).append(":a:0]");
        }
        filter.append("concat=n=").append(inputs.size()).append(":v=0:a=1[out]");
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-map_metadata");
        cmd.add("-1");
        cmd.add(outputPath);
        execute(cmd.toArray(new String[0]));
    }
}
