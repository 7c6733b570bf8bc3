package com.ixralio.ringtonemaker.task;

public class TrimTask extends CommandTask {
    private String startTime;
    private String duration2;
    private String inputPath;
    private String outputPath;

    /**
     * A null start or end becomes the text "null".
     */
    public TrimTask(String startTime, String endTime, String inputPath, String outputPath) {
        this.startTime = String.valueOf(startTime);
        this.duration2 = String.valueOf(endTime);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void trim() {
        // The end value goes to -t, which ffmpeg reads as a length. acodec copy cuts without
        // re-encoding.
        String command[] = {"-i",inputPath,"-vn","-acodec","copy","-ss",startTime,"-t",duration2,outputPath};
        execute(command);
    }
}
