/*
 * Drives Main through Robolectric's activity lifecycle and walks the two-level view tree under its
 * scroll view to print each row's texts. It then renders the window's decor view into a bitmap and
 * saves it as a PNG. Native graphics mode makes the drawing produce real pixels rather than a
 * record of calls.
 */
package com.evvovex.tipcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here: builds and shows Main, prints each row's label and
 * field, and writes the window to target/main.png. Run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs the tasks posted to the main looper during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) main.scrollView.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child of the first level is cast to ViewGroup and every grandchild to
            // TextView, so any other kind of view there makes the run throw a ClassCastException.
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                line.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText());
            System.out.println(line);
        }
        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the directory the run starts in, and
        // target must already exist or the stream fails to open.
        File png = new File("target/main.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
