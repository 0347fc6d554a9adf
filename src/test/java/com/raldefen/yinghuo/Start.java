/*
 * Follows the launcher's chain of started activities until a screen starts no further one. The
 * last screen's window is drawn at 1080x1920 into target/start.png, and its visible texts are
 * printed after the class name of each screen passed. AppTestBase's static launch and texts
 * helpers are used without extending that class, so no test server is started and no cleanup runs
 * after the test. The native graphics mode makes drawing produce real pixels.
 */
package com.raldefen.yinghuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from the manifest's launcher activity to its first screen,
 * writes that screen to target/start.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = null;
        // Each launched screen's last started intent is launched next; the loop stops at the first
        // screen that starts nothing.
        while (intent != null) {
            activity = AppTestBase.launch(intent);
            System.out.println("screen: " + activity.getClass().getName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand with exact sizes, so the decor view matches the bitmap
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // Quality 100 is passed; PNG is lossless either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only views that are visible and have non-empty text are listed, in tree order.
        System.out.println("texts: " + AppTestBase.texts(root));
    }
}
