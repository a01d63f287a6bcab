/*
 * Queries the device media store for audio whose display name ends in .wav, .mp3, .m4a or .3gpp,
 * sorted by title, and stores each row as a string map in the songs list. loadSongs appends to
 * that same list, so a second call adds the rows again. A static helper lists .wav names in a
 * folder.
 */
package com.tool.audio.mix.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongLibrary {

    private Activity activity;

    /**
     * The quotes are part of each pattern because it is pasted into the selection as an SQL string
     * literal; % matches any prefix.
     */
    private String mp3Pattern = "'%.mp3'";
    private String wavPattern = "'%.wav'";
    private String m4aPattern = "'%.m4a'";
    private String threeGppPattern = "'%.3gpp'";

    private ArrayList<HashMap<String, String>> songs = new ArrayList<>();

    public SongLibrary(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<HashMap<String, String>> getSongs() {
        return this.songs;
    }

    public void loadSongs() {
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};

        String selection = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE " + wavPattern + " OR " +
                MediaStore.Audio.Media.DISPLAY_NAME + " LIKE " + mp3Pattern + " OR " +
                MediaStore.Audio.Media.DISPLAY_NAME + " LIKE " + m4aPattern + " OR " +
                MediaStore.Audio.Media.DISPLAY_NAME + " LIKE " + threeGppPattern;

        // loadInBackground runs the query on the calling thread, so this call blocks until the
        // cursor is ready.
        Cursor cursor = new CursorLoader(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, MediaStore.Audio.Media.TITLE).loadInBackground();

        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> column = new HashMap<>();
                // Column indices follow the projection order: path, display name, duration, title,
                // artist.
                column.put("path", cursor.getString(0));
                column.put("name", cursor.getString(1));
                column.put("duration", cursor.getString(2));
                column.put("title", cursor.getString(3));
                column.put("artist", cursor.getString(4));
                songs.add(column);
            }
        } finally {
            // In the finally block, so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    /**
     * Returns null if the folder is missing or cannot be listed; otherwise returns the matching
     * names, which may be an empty array.
     */
    public static String[] listWavFiles(String folderPath) {
        File folder = new File(folderPath);
        String[] results = null;
        if (folder.exists()) {
            results = folder.list(new WavFileFilter());
            if (results != null)
                return results;
        }
        return results;
    }

}
