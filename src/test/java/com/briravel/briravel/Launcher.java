/*
 * Runs one Robolectric test from a plain main method, so the app's first screen can be looked at
 * without a test runner. main hands Start to JUnitCore. Start builds the activity named by the
 * package's launch intent and gives the main looper three seconds of simulated time. It then walks
 * the view tree, printing the visible texts, and draws the tree into a 1080×1920 bitmap that it
 * saves as PNG. Any failure is printed as a stack trace and decides the process exit code.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its launcher would: the manifest's launcher activity, given a few
 * seconds to settle; prints its class and the texts on screen and saves a screenshot (target/launcher.png).
 */
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore honours Start's RunWith annotation, so the Android environment is set up by
        // Robolectric and not by main.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit status is 0 only when Start passed, otherwise 1, so a script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels, which the screenshot needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            // The intent is resolved from the manifest's launcher entry, the same way a home
            // screen finds the app.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class name only arrives at run time, so the cast to an Activity type is
            // unchecked; the method's SuppressWarnings covers it.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Three seconds of simulated main-looper time let delayed posts, such as a splash
            // timer, run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Activity: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The tree is measured and laid out at exactly the bitmap's size before drawing; views
            // that were never laid out have zero size and draw nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/launcher.png");
        }

        private static void printTexts(View view) {
            // The return comes before the child loop, so a hidden or gone view skips its whole
            // subtree.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // An empty field prints its hint instead; when both text and hint are empty,
                // nothing is printed.
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) System.out.println("  " + shown);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Recursion is depth-first and visits a parent before its children, so texts print
                // in view-tree order.
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }
}
