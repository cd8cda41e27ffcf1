/*
 * Launches the app against the servers from Screens and follows the activity that StartActivity
 * starts into the main screen. It waits until the pickup address is filled and the price progress
 * bar is no longer visible, then prints every visible non-empty text and writes a PNG of the whole
 * window.
 */
package com.quanenor.tma;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenor.tma.jadymy.R;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as README tells: the stand-in servers, then the app from its launcher as
 * Android starts it (App, then StartActivity), up to the main screen, whose visible texts are
 * printed and whose picture is saved to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.launch();
        // The main screen is built from the intent that StartActivity actually issued, extras
        // included, and not from a bare intent.
        MainAdvancedActivity activity = Robolectric.buildActivity(MainAdvancedActivity.class, Screens.nextStarted())
                .setup().get();
        TextView from = activity.findViewById(R.id.address_from_tv);
        Screens.waitFor(() -> from.getText().length() > 0);
        Screens.waitFor(() -> activity.findViewById(R.id.simulate_progress_bar).getVisibility() != View.VISIBLE);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Drawing the decor view into a bitmap needs the native graphics mode set on the class;
        // the file write fails if target does not exist in the working directory.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
    }

    private static void print(View view) {
        // isShown is false whenever the view or any ancestor is not visible, so returning here
        // skips whole hidden subtrees.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
