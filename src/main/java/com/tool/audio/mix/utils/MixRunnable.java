/*
 * Mixes a list of ClipEvent records into one output file on a worker thread, then saves, cleans up
 * and stops the FileBuilderService. The run prepares an output of service.totalDuration first;
 * only if that succeeds does it pair each PLAY event with the next STOP of the same button and
 * pass the pair's time, offsets, volume and file to service.addClip. The service's running flag is
 * shared: this loop reads it, and both this code and other threads may clear it to end mixing.
 * Afterwards the code either resizes the output or reports completion, deletes the temp file when
 * service.cancelled is set, removes the WAV files under StoragePaths.BASE_DIR and calls stopSelf.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Walks the event list in order and mixes each PLAY event into the output file. It then finishes
 * or cleans up, and stops the service.
 */
class MixRunnable implements Runnable {

    /**
     * Supplies the shared state (running, cancelled, needsResize, paths, progressBase) and
     * receives every status update.
     */
    final FileBuilderService service;
    final String outputPath;
    /**
     * Holds ClipEvent elements in event order; the order decides which STOP each PLAY is paired
     * with.
     */
    final ArrayList tracks;

    /**
     * Stores the references as given, so the list is read in place rather than copied.
     */
    MixRunnable(FileBuilderService service, String outputPath, ArrayList tracks) {
        this.service = service;
        this.outputPath = outputPath;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        // Progress values here are offsets from service.progressBase.
        service.updateStatus(service.progressBase + 1, "Preparing file!");
        // A false return skips all mixing and falls through to the failure report at the end of
        // run().
        if (FileBuilderService.prepareOutput(service.totalDuration, this.outputPath)) {
            service.updateStatus(service.progressBase + 2, "Mixing songs...");

            // initialize local variables
            int p = 0;
            // Ends as the number of clips mixed, or 100, and is then passed to updateStatus as an
            // absolute value.
            int status = 0;
            // The loop also ends when another thread clears service.running.
            while (service.running) {
                // Skips forward to the next PLAY event. Running past the last event ends mixing.
                while (((ClipEvent) tracks.get(p)).action != ClipAction.PLAY) {
                    if (++p >= tracks.size()) {
                        service.running = false;
                        break;
                    }
                }
                // This is reached only when no PLAY event remained, so the reported status becomes
                // 100.
                if (!service.running) {
                    // Example: with the events PLAY a and STOP a, the first pass mixes a and moves
                    // p to 1; the next pass skips the STOP, p reaches 2, which is the size, and
                    // status becomes 100 instead of 1.
                    status = 100;
                    break;
                }

                // scan for the STOP event that belongs to the same button as this PLAY event
                int s;
                // Button names are compared case-insensitively. The search starts at the PLAY
                // event itself.
                for (s = p; s < tracks.size() &&
                        ( ((ClipEvent) tracks.get(s)).action != ClipAction.STOP ||
                                !((ClipEvent) tracks.get(s)).buttonName.equalsIgnoreCase(
                                        ((ClipEvent) tracks.get(p)).buttonName)); s++) { }

                // no matching STOP event: use the last event
                if (s >= tracks.size())
                    s = tracks.size() - 1;

                // read the clip parameters
                long time = ((ClipEvent) tracks.get(p)).time;
                // Example: for the events PLAY a, PLAY b, STOP A and STOP b, index 0 pairs with
                // index 2 and index 1 pairs with index 3. A PLAY with no matching STOP takes its
                // stop from the last event, whatever that event's action is.
                long start = ((ClipEvent) tracks.get(p)).start;
                // The stop offset comes from the STOP event. Every other clip parameter comes from
                // the PLAY event.
                long stop = ((ClipEvent) tracks.get(s)).stop;
                int volume = ((ClipEvent) tracks.get(p)).volume;
                String fileLocation = ((ClipEvent) tracks.get(p)).fileLocation;

                // A clip that fails is only logged, and mixing continues with the next event.
                try {
                    // p advances by only one event after this call, so every event between p and s
                    // is still visited and each PLAY is mixed in its own pass.
                    service.addClip(this.outputPath, time, fileLocation, start, stop, volume);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // increase clip action index
                if (++p >= tracks.size()) {
                    // Leaving here skips the ++status below, so the clip just mixed is not
                    // counted.
                    service.running = false;
                    break;
                }

                // Counts mixed clips. If the list ends right after a clip, this count is what gets
                // reported.
                ++status;
            }

            try {
                // The 200 ms pause runs before saving; an interrupt is only logged, and the steps
                // after it still run.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Unlike the earlier calls, the progress value here is not offset by progressBase.
            service.updateStatus(status, "Saving file...");

            // Resize file
            if (service.needsResize) {
                // Resize output file
                FileBuilderService.resizeOutput(service, service.outputPath, service.tempPath);
            } else {
                // Progress 0 goes with the completion message; the resize branch posts no status
                // here itself.
                service.updateStatus(0, "Completed Mixing!");
            }

            // Delete temp file
            if (service.cancelled) {
                // The temp file is removed only for a cancelled run, and the result of delete is
                // ignored.
                File _tempFile = new File(service.tempPath);
                _tempFile.delete();
            }

            // Delete temp folders
            AppUtils.deleteWavFiles(StoragePaths.BASE_DIR + "/");

            // The return keeps a successful run from reaching the failure report below.
            service.stopSelf();
            return;
        }
        // Output preparation failed, so no clip is mixed.
        service.updateStatus(100, "Failed to prepare file!");
        // Clears the flag so that other readers of service.running see mixing as stopped.
        service.running = false;
        service.stopSelf();
    }

}
