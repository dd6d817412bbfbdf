/*
 * Builds the activity named by start.activity, or the splash, and follows the screens it hands on
 * to, for at most five hops. Each hop idles ten seconds of looper time; the next activity is built
 * from the captured intent only when the current one both started it and is finishing. Visible
 * non-empty texts of the final screen are then printed depth first, and its decor view is rendered
 * into a PNG at start.png, or target/screen.png by default.
 */
package com.evvotix.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Started by {@link Start}, not a test: starts the backend replacement and the app as Android would, follows the
 * activities it hands on to, then prints the texts of the screen shown and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Backend.start();
        String name = System.getProperty("start.activity", ACSplash.class.getName());
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            // Forty steps of 250 ms give ten seconds of looper time per hop; the short real sleep
            // lets background threads, such as network replies, post their results before the next
            // idle.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(10);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen that started another without finishing is treated as the one to show, and
            // so is a screen that started nothing.
            if (next == null || !activity.isFinishing()) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Building from the captured intent passes its extras on to the next screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and that size follows from the screen
        // fixed by the Config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    /**
     * A hidden view ends the walk for its whole subtree; button and edit fields are printed too,
     * because they are TextView subclasses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
