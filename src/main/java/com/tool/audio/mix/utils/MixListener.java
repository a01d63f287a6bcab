/*
 * Receives text progress updates and an integer completion result from a mix job.
 */
package com.tool.audio.mix.utils;

public interface MixListener {

    void onProgress(String message);

    void onComplete(int result);

}
