/*
 * Launches the app the way a launcher would, follows the splash to the activity it starts, then
 * prints every visible text and writes the window to target/start.png. The main looper is idled in
 * rounds with short sleeps, so answers arriving from other threads can be posted and shown before
 * the snapshot. NATIVE graphics mode makes drawing into the Bitmap produce real pixels.
 */
package com.yn.blockchainproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/** The start: launches the manifest's launcher activity with the stand-in back end, prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // StandInServer has to be running before the first activity makes its requests.
        StandInServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity is found through the package manager, so the splash
        // class is never named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the splash has recorded its next started intent. Robolectric only records
        // it, so it is launched here in turn.
        Activity reached = launch(shadowOf(splash).getNextStartedActivity());
        // Fifty rounds of idle plus a 20 ms sleep give about a second for background requests to
        // finish and post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = reached.getWindow().getDecorView();
        System.out.println("Reached: " + reached.getClass().getName());
        print(root);
        // Bitmap.createBitmap rejects a zero size, so an unmeasured root still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }

    /**
     * Builds the activity named by the intent's component and takes it through create, start and
     * resume. An unknown class becomes an IllegalStateException.
     */
    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first and skips invisible or gone views together with their
     * children. A TextView prints its text, or its hint in brackets when the text is empty;
     * "[null]" means neither exists, so nothing is printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
