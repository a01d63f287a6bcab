/*
 * Launches MainActivity under Robolectric and lets two seconds of the paused main looper run, so
 * the splash gives way to the main screen. It then draws the window's decor view into an ARGB
 * bitmap, saves it as a PNG and prints the visible view tree of the view switcher's current child.
 * start runs the whole sequence, and print walks the tree recursively, adding two spaces of indent
 * per level.
 */
package com.tool.audio.mix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: MainActivity under Robolectric, its host here, through the splash to
 * the main screen; prints what the screen holds and saves target/main-screen.png.
 * Run with: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bitmap below takes its size from the decor view, so layout has to have run by now; a
        // zero width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen (" + root.getWidth() + "x" + root.getHeight() + "), saved to " + png.getAbsolutePath() + ":");
        print(activity.viewSwitcher.getCurrentView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped with its whole subtree, so only what the screen
        // shows gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
