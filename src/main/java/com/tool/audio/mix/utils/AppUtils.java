/*
 * Static helpers shared across the app: dp, px and sp conversion, capturing a view as a bitmap,
 * loading a bundled font, choosing the output directory, formatting and parsing times, creating,
 * checking and deleting files, sending broadcasts, and reading an audio file's duration. No method
 * keeps state between calls; each returns a value or acts on the file system or the context passed
 * in. Several helpers catch exceptions and print the stack trace instead of throwing. In those
 * cases they return null, 0, false or the unchanged path.
 */
package com.tool.audio.mix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AppUtils
{
    /**
     * Scales dp by densityDpi / 160 (DENSITY_DEFAULT) and truncates, so at 480 dpi, 10 dp gives
     * 3.0 * 10 = 30 px.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int) (((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    /**
     * Paints the background first and the view over it. The view must already be laid out, because
     * a zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View v)
    {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Drawable background = v.getBackground();
        if (background != null)
            background.draw(c);
        else
            c.drawColor(Color.TRANSPARENT);
        v.draw(c);
        return bmp;
    }

    /**
     * Id 1 picks the light font and any other id the medium one. A missing asset is caught and
     * leaves the result null.
     */
    public static Typeface loadTypeface(Context context, int id)
    {
        Typeface font = null;
        try
        {
            switch (id)
            {
                case 1:
                    font = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_light.ttf");
                    break;
                default:
                    font = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_medium.ttf");
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return font;
    }

    /**
     * Uses BASE_DIR when external storage is mounted, otherwise the app's cache directory. It
     * creates the directory if absent; the mkdirs result is not checked, so the directory may
     * still not exist.
     */
    public static File getAppDirectory(Context context)
    {
        File appDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // BASE_DIR is already an absolute path on external storage
            appDir = new File(StoragePaths.BASE_DIR);
        }
        else
        {
            appDir = context.getCacheDir();
        }
        if (!appDir.exists())
            appDir.mkdirs();
        return appDir;
    }

    /**
     * The result holds only digits and hyphens, so it can be placed inside a file name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimestamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        return sdf.format(new Date());
    }

    /**
     * The argument is divided by 1000, so it is read as milliseconds. Fields are not zero-padded,
     * for example 5000 gives 00:00:5.00, 75500 gives 00:1:15.50, and 3725000 gives min 62, hr 1,
     * s2 2 and so 1:2:5.00.
     */
    public static String formatSeconds(int seconds)
    {
        float s = seconds / 1000f;
        String output;
        if (s < 60)
        {
            output = "00:00:" + String.format(Locale.US, "%1$02.2f", s);
        }
        else
        {
            int min = (int) s / 60;
            if (min < 60)
            {
                output = "00:" + min + ":" + String.format(Locale.US, "%1$02.2f", s - min * 60);
            }
            else
            {
                int hr = min / 60;
                int s2 = min - hr * 60;
                output = hr + ":" + s2 + ":" + String.format(Locale.US, "%1$02.2f", s - (s2 * 60) - (hr * 3600));
            }
        }
        return output;
    }

    /**
     * Divides by scaledDensity, so the result follows the user's font-size setting as well as
     * screen density.
     */
    public static float pxToSp(Context context, float px)
    {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Returns 0 to 3 inclusive, using a new Random on each call.
     */
    public static int randomIndex()
    {
        Random r = new Random();
        return r.nextInt(4);
    }

    /**
     * Returns the absolute path whether or not creation succeeded. An IOException, such as a
     * missing parent directory, is only printed.
     */
    public static String createFileIfAbsent(String filePath)
    {
        File f = new File(filePath);
        if (!f.exists())
            try
            {
                f.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        return f.getAbsolutePath();
    }

    /**
     * Delivers the intent only to receivers registered through LocalBroadcastManager in this
     * process.
     */
    public static void sendLocalBroadcast(Context context, Intent intent)
    {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Asks the media scanner to index the file so media apps can list it. The broadcast action is
     * deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static void scanMediaFile(File file, Context context)
    {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanFileIntent.setData(uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Returns false when the file is missing or File.delete fails.
     */
    public static boolean deleteFile(String path)
    {
        boolean deleted = false;

        File file = new File(path);

        if (file.exists())
        {
            deleted = file.delete();
        }
        return deleted;
    }

    public static boolean fileExists(String filePath)
    {
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * Deletes the WAV files in folder. Each listed name is appended to folder as is, so folder must
     * end in a slash.
     */
    public static void deleteWavFiles(String folder)
    {
        // Each listed file is deleted separately, and the result of delete is ignored.
        String[] list = SongLibrary.listWavFiles(folder);
        for (int i = 0; i < list.length; i++)
        {
            File file = new File(folder + list[i]);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Gives mm:ss with both fields zero-padded and drops sub-second parts. Minutes are not capped,
     * so 3725000 ms gives 62:05.
     */
    public static String formatTime(long milliseconds)
    {
        int sec = (int) (milliseconds / 1000);
        int min = 0;
        if (sec >= 60)
        {
            min = sec / 60;
            sec = sec % 60;
        }
        String show = "";
        if (min < 10)
        {
            show += "0" + min;
        }
        else
        {
            show += "" + min;
        }
        if (sec < 10)
        {
            show += ":0" + sec;
        }
        else
        {
            show += ":" + sec;
        }
        return show;
    }

    /**
     * Expects size= to be the first key, so buffer[2] is the time followed by " bitrate". For
     * "size= 1024kB time=00:01:05.32 bitrate= 128.0kbits/s", cutting 11 characters removes ".32
     * bitrate" and leaves 00:01:05, which gives 65000 ms. Lines without all three keys return 0.
     */
    public static int parseFfmpegTime(String str)
    {
        int time = 0;
        if (str.contains("size=") && str.contains("time=") && str.contains("bitrate="))
        {
            String[] buffer = str.split("=");
            String t = buffer[2].trim();
            if (t.length() > 11)
            {
                t = t.substring(0, t.length() - 11);
                String arr[] = t.split(":");
                int h = Integer.parseInt(arr[0]);
                int m = Integer.parseInt(arr[1]);
                int s = Integer.parseInt(arr[2]);
                time = ((h * 3600) + (m * 60) + s) * 1000;
            }
        }
        return time;
    }

    /**
     * Reads the duration metadata, which is in milliseconds. Any failure, including a missing key
     * that makes parseLong throw, leaves 0. The retriever is released in every case.
     */
    public static long getAudioDuration(String path)
    {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(path);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return duration;
    }

}
