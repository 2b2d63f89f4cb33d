package com.evvalia.twozerotwo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android's host would, with Robolectric as that host: the stand-in server, then the
 * launcher activity through the Application class, following the start path to the first screen it reaches.
 * Saves that screen's window as target/start-screen.png and prints its name and texts. Not a test: it asserts
 * nothing and runs only when named (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        while ((next = AppTestSupport.nextStarted(10000)) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        AppTestSupport.settle();
        Bitmap bitmap = AppTestSupport.draw(screen);
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
