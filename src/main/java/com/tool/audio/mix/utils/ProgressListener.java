package com.tool.audio.mix.utils;

/**
 * A false return makes Mp3Reader stop scanning and keep the frames it has found.
 */
public interface ProgressListener {
    /**
     * Called periodically while a file is being loaded.
     * @param fractionComplete the fraction (from 0.0 to 1.0) currently complete
     * @return false to stop loading
     */
    boolean onProgress(double fractionComplete);
}
