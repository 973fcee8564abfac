/*
 * Renders the launcher on a 360 by 640 dp xhdpi screen in Robolectric's native graphics mode, so
 * the drawing holds real pixels. The activity is built through setup, pending main-looper work is
 * drained, and the decor view is drawn into an ARGB bitmap of its own size, which is then
 * compressed to PNG.
 */
package com.velradex.make.me.smart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velradex.make.me.smart.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host here: Robolectric starts LauncherActivity, the class a device starts,
 * and the main screen is written to target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs work posted while the activity started, so the decor is laid out before its size is
        // read; a decor of size 0 would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // A relative path, resolved against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File file = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + file.getAbsolutePath());
    }
}
