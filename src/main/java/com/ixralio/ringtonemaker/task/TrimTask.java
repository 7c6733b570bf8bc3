package com.ixralio.ringtonemaker.task;

public class TrimTask extends CommandTask {
    private String startTime;
    private String length;
    private String inputPath;
    private String outputPath;

    /**
     * A null start or length becomes the text "null".
     */
    public TrimTask(String startTime, String length, String inputPath, String outputPath) {
        this.startTime = String.valueOf(startTime);
        this.length = String.valueOf(length);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void trim() {
        // The length goes to -t. acodec copy cuts without re-encoding.
        String command[] = {"-i",inputPath,"-vn","-acodec","copy","-ss",startTime,"-t",length,outputPath};
        execute(command);
    }
}
