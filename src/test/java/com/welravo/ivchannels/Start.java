/*
 * Drives the app's launcher activity and each activity it starts next, up to eight screens, under
 * Robolectric with native graphics, and records each screen as it goes. Every requested permission
 * is granted before the first screen is built. Each step builds the activity from the current
 * intent, runs the main looper for three seconds, prints the visible texts by walking the view
 * tree, and draws the decor view into a PNG named by step number and class. It then takes the
 * intent of the next started activity, and the loop ends when there is none or after step 8.
 */
package com.welravo.ivchannels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the manifest's launcher under Robolectric against the API stand-in, with the
 * permissions granted, follows each screen it opens, prints its name and visible texts and writes
 * a PNG of it under target/screens/. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions, so the shadow can grant the manifest's whole
        // list in one call.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The output folder can be moved with the start.screens system property, and mkdirs leaves
        // an existing folder as it is.
        File screens = new File(System.getProperty("start.screens", "target/screens"));
        screens.mkdirs();
        // The cap of 8 stops the loop when a screen restarts itself or two screens keep starting
        // each other.
        for (int step = 1; intent != null && step <= 8; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Three seconds of looper time let posted and delayed work run before the screen is
            // read and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ApiServerRule.idleUntil(() -> true);
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + step + ": " + screen.getSimpleName());
            printTexts(root);
            writePng(root, new File(screens, step + "-" + screen.getSimpleName() + ".png"));
            // getNextStartedActivity gives null when the screen started nothing, and that ends the
            // loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside hidden containers
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets: an empty field with hint Phone prints
            // [Phone]. With neither text nor hint, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at exactly the display size fixes the drawn frame to the
        // bitmap's pixels, whatever size the window had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
    }
}
