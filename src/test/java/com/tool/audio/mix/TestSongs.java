package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Test helper: audio files made by ffmpeg, known to the host's MediaPlayer, MediaMetadataRetriever
 * and music library, and a started MainActivity whose looper and drawing are driven as a device
 * would drive them.
 */
public final class TestSongs {
    /** A first second at full volume, then 60 dB down. */
    public static final String LOUD_THEN_QUIET = "volume='if(lt(t,1),1,0.001)':eval=frame";

    private static final List<File> library = new ArrayList<>();
    /** The last started activity's controller, to end it as the system would. */
    public static ActivityController<MainActivity> controller;

    private TestSongs() {
    }

    /**
     * Runs ffmpeg with -y so outputs are overwritten and with errors-only logging. Stderr is
     * merged into stdout and read to the end before waitFor, so the child cannot stall on a full
     * pipe. A nonzero exit fails the test with ffmpeg's output as the message.
     */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /** Renders a lavfi source such as "sine=f=440:d=2" into dir/name with the given options. */
    public static File make(File dir, String name, String source, String... options) throws Exception {
        File file = new File(dir, name);
        // Input options, then output options, then the output path, since ffmpeg applies options
        // to the file named after them. For example, make(dir, "b.wav", "sine=f=660:d=2") runs
        // ffmpeg -y -loglevel error -f lavfi -i sine=f=660:d=2 dir/b.wav.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", source));
        args.addAll(Arrays.asList(options));
        args.add(file.getPath());
        ffmpeg(args.toArray(new String[0]));
        return file;
    }

    /**
     * ffmpeg has no AMR encoder: 50 frames of 12.2 kbit/s speech (ToC 0x3C and 31 bytes), then 50
     * NO_DATA frames (ToC 0x7C), 20 ms each.
     */
    public static File amr(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // A fixed seed makes the written bytes the same on every run.
        Random random = new Random(1);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < 50; i++) {
                // The ToC byte overwrites the first random byte, leaving 31 payload bytes. 100
                // frames of 20 ms give 2 s.
                byte[] frame = new byte[32];
                random.nextBytes(frame);
                frame[0] = 0x3C;
                out.write(frame);
            }
            for (int i = 0; i < 50; i++) {
                // A NO_DATA frame is its ToC byte alone, with no payload.
                out.write(0x7C);
            }
        }
        return file;
    }

    /**
     * ffprobe prints the container duration in seconds, e.g. "3.030000", which becomes 3030 ms.
     * Any failure, including empty or unparsable output, becomes an AssertionError naming the
     * path. The exit code itself is not checked.
     */
    public static long durationMs(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            throw new AssertionError("no duration for " + path, e);
        }
    }

    /** Gives MediaMetadataRetriever the real duration of each file. */
    public static void registerDurations(File... files) {
        for (File file : files) {
            // The metadata is keyed by the path string, so the code under test must hand the
            // retriever exactly file.getPath().
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(durationMs(file.getPath())));
        }
    }

    /** Puts the files into the music library that SongLibrary queries. */
    public static void library(File... files) {
        // The list is replaced rather than appended to: it is static, so only the last call's
        // files are served.
        library.clear();
        library.addAll(Arrays.asList(files));
        registerDurations(files);
        // Registers Library under the authority "media", the one MediaStore URIs use, so the app's
        // library queries reach it.
        Robolectric.setupContentProvider(Library.class, "media");
    }

    /**
     * Starts MainActivity on mounted storage, with MediaPlayer serving the real duration of any
     * file, and waits past the splash.
     */
    public static MainActivity start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A file that is gone (a cancelled mix) has no duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                new File(pathOf(source)).exists() ? (int) durationMs(pathOf(source)) : 0, 0));
        // The singletons are cleared before the activity is built, so the activity never sees the
        // previous test's instances.
        freshProcess();
        // setup() takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits until the switcher shows its second child and, on a first launch, until some popup
        // has been shown.
        idle(activity, 5000, () -> activity.viewSwitcher.getDisplayedChild() == 1 && (!activity.firstLaunch || popup() != null));
        return activity;
    }

    /**
     * The app and the support library keep these once per process, but each test has its own
     * storage and data folders, and receivers of an earlier test's activities must not hear this
     * test's broadcasts.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        // Loaded by name rather than by class literal. Each field is set to null, dropping the
        // instance an earlier test left behind.
        reset(Class.forName("com.tool.audio.mix.utils.FFmpegRunner"), "instance");
        reset(ActivationManager.class, "instance");
        reset(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Runs the main looper and draws the window, as frames on a device would, until the condition
     * holds; fails after timeoutMs of real time.
     */
    public static void idle(MainActivity activity, long timeoutMs, BooleanSupplier until) throws InterruptedException {
        // The deadline uses wall-clock time because idleFor only advances the simulated clock. The
        // 20 ms sleep gives work on other threads real time between checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass moves simulated time on by 100 ms and draws once. The condition is checked
            // only after that, so even an always-true condition costs one step and one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity.getWindow().getDecorView());
            if (until.getAsBoolean()) {
                return;
            }
            // Each pass runs before this check, so the condition always gets at least one pass
            // before a timeout fails the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The popup shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void draw(View root) {
        // A view with zero width or height is skipped, since Bitmap.createBitmap rejects zero
        // sizes.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // The bitmap is thrown away. Only the side effects of the views' drawing code matter.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static String pathOf(DataSource source) {
        try {
            // Reads DataSource's private "dataSource" field. If the field is absent, the
            // reflective failure becomes an AssertionError.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver is allowed because the field is static.
        field.set(null, null);
    }

    /** The "media" provider: answers SongLibrary's query with a row for each library file. */
    public static class Library extends ContentProvider {
        /** The cursor of the last query. */
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the requested projection, in its order.
            cursor = new MatrixCursor(projection);
            for (File file : library) {
                String name = file.getName();
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Audio.Media.DATA: row[i] = file.getPath(); break;
                        case MediaStore.Audio.Media.DISPLAY_NAME: row[i] = name; break;
                        // Each query runs ffprobe once per file for this column.
                        case MediaStore.Audio.Media.DURATION: row[i] = String.valueOf(durationMs(file.getPath())); break;
                        // The title is the name up to its last dot, e.g. "a.mp3" gives "a", so
                        // every library file needs a dot in its name.
                        case MediaStore.Audio.Media.TITLE: row[i] = name.substring(0, name.lastIndexOf('.')); break;
                        // Every other requested column, e.g. the artist, gets "Artist " plus the
                        // name's first character, such as "Artist a".
                        default: row[i] = "Artist " + name.charAt(0); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used. The other operations report nothing and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Destroys the activity as the system would, so that the receivers it registered with the
     * process-wide LocalBroadcastManager do not outlive the test.
     */
    public static void destroy(MainActivity activity) {
        // Calls the activity's onDestroy directly, without going through the static controller.
        new android.app.Instrumentation().callActivityOnDestroy(activity);
    }

    /** A finger down at the view's centre and up again, through the view's window. */
    public static void tap(View view) {
        // With dx 0 the gesture is just DOWN then UP at the same point.
        drag(view, 0);
    }

    /** A finger down at the view's centre, moved dx pixels right in two steps, then lifted. */
    public static void drag(View view, int dx) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the root view and are hit-tested
        // down to the view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // E.g. x 100 and dx 130 give DOWN at 100, MOVE at 165, MOVE at 230 and UP at 230. The
        // repeated last point makes the UP land where the last move ended.
        float[] xs = dx == 0 ? new float[] {x, x} : new float[] {x, x + dx / 2f, x + dx, x + dx};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // All events share the down time t and are 20 ms apart, so they form one gesture.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
