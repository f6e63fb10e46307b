/*
 * Drives the app under Robolectric from its first screen to the main screen, then records what the
 * main screen shows. The welcome activity is built and idled so that its dialog exists. The
 * dialog's enter button is clicked and a granted permission result is delivered by hand. The
 * intent the welcome screen then starts is reused to build MainActivity. Its decor view is walked
 * for visible texts, which are printed, and is drawn into a PNG file.
 */
package com.priletor.remind;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.remind.ui.ActivityWelcome;
import com.priletor.remind.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README's start command): does the host's part. With the backend stand-in running,
 * it launches ActivityWelcome, agrees to the privacy dialog, grants the permissions asked for,
 * reaches MainActivity, prints the texts on screen and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // Idling runs the posted work, so the privacy dialog is the latest dialog shown by the
        // time its button is looked up.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        // Robolectric shows no system permission prompt, so request code 1 and a granted result
        // are passed in directly; after this the welcome screen starts the next activity.
        welcome.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // visible() attaches the window, so the decor view is measured and laid out before its
        // width and height are read for the bitmap.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("MainActivity shows:" + texts);

        // The bitmap takes the full decor size, so the PNG holds the whole window, including any
        // system bars the decor draws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE cuts off its whole subtree, so
     * texts inside hidden or gone containers never appear. TextViews with empty text add nothing,
     * and each text goes on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
