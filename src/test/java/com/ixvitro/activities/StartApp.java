/*
 * Reuses AppStartTest's launch and text helpers and asserts nothing itself. It fails only when
 * those helpers do, for example when InitActivity does not start MainActivity.
 */
package com.ixvitro.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvitro.stub.ringservice.RingService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the ring service stand-in runs, InitActivity is launched and followed
 * to MainActivity, then the main screen is drawn to target/main-screen.png and its texts are printed.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RingService.start();
        MainActivity main = AppStartTest.startApp(null);
        // About three seconds of idling and sleeping lets background loads post their lists and
        // images before drawing. Nothing checks that they actually finished.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
        for (String text : AppStartTest.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
