/*
 * Turns mix progress text into a whole percentage of the service's total duration for its status
 * line, then deletes the file at the given path on completion.
 */
package com.tool.audio.mix.utils;

class MixCallback implements MixListener {

    final FileBuilderService service;
    final String outputPath;

    MixCallback(FileBuilderService service, String outputPath) {
        this.service = service;
        this.outputPath = outputPath;
    }

    @Override
    public void onProgress(String string) {
        long timeProcessed = AppUtils.parseFfmpegTime(string);
        // For example, a parsed time of 45000 against a total of 120000 gives 37.5, which the cast
        // truncates to 37.
        double progressPercent = (double) timeProcessed / service.totalDuration * 100.0;
        int progressPercentInt = (int) progressPercent;
        // Readings under one percent truncate to zero and post nothing.
        if (progressPercentInt != 0)
            service.updateStatus(0, "Resizing, completion: " + progressPercentInt + "%");
    }

    @Override
    public void onComplete(int result) {
        // Delete temp file
        AppUtils.deleteFile(outputPath);
        // Posted whatever the result code is.
        service.updateStatus(0, "Completed Mixing!");
    }

}
