/*
 * Accepts file names ending in .wav in any letter case, for folder listings.
 */
package com.tool.audio.mix.utils;

import java.io.File;
import java.io.FilenameFilter;

final class WavFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        name = name.toLowerCase();
        return name.endsWith(".wav");
    }
}
