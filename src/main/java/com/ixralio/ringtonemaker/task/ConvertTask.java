/*
 * Converts one file by passing only an input and an output path to the inherited execute and
 * progress handling.
 */
package com.ixralio.ringtonemaker.task;

public class ConvertTask extends CommandTask {
    private String inputPath;
    private String outputPath;

    public ConvertTask(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void convert() {
        String command[] = {"-i", inputPath,outputPath};
        execute(command);
    }
}
