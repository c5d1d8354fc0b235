/*
 * Builds MainActivity with the permissions granted and one LTE serving cell at -85 dBm, then runs
 * the main looper. It then walks the decor view tree to print the visible text and draws the tree
 * into a bitmap saved as PNG. There are no assertions: the run fails only if starting, drawing or
 * writing the file throws.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would: MainActivity in Robolectric, its looper run, the visible text
 * of its screen printed and a screenshot written to target/screenshot.png.
 * Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The permissions a person grants at the first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // The phone's serving cell
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
                Collections.singletonList(LiveCellsTest.lte(0x1234, -85)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() runs everything posted during setup, so the text and the screenshot show the
        // settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println(text);
        // Math.max keeps each side at least 1, because createBitmap rejects a zero width or
        // height, which a root that was never laid out would have.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that appends the text of each non-empty TextView on its own line. A view
     * that is not VISIBLE is skipped along with all its children, because the return comes before
     * the children are visited.
     */
    static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }
}
