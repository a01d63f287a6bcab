/*
 * Fixed locations on external storage: the app's base folder, a subfolder for each kind of output,
 * and a list file for concatenation. Each value is computed once, when the class loads.
 */
package com.tool.audio.mix.utils;

import android.os.Environment;

public class StoragePaths
{
	public static final String EXTERNAL_ROOT = "" + Environment.getExternalStorageDirectory();
	public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/AudioTools";
	public static final String CUT_DIR = BASE_DIR + "/songs_cutted";
	public static final String CONCAT_DIR = BASE_DIR + "/songs_concatenated";
	public static final String MIXED_DIR = BASE_DIR + "/songs_mixed";
	public static final String CONVERTED_DIR = BASE_DIR + "/songs_converted";
	public static final String CONCAT_LIST_FILE = BASE_DIR + "/files_concat.txt";
}
