package com.belriro.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the server stand-in and the app as the launcher does,
 * follows it from the welcome screen through the splash to each tab of the main screen and writes
 * a PNG of each to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.url());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shot(welcome, "welcome");
        later(2000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            shot(splash, "splash");
            splash.findViewById(R.id.button1).performClick();
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String[] tabs = {"exam", "store", "school", "user"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioGroup) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
            settle();
            shot(main, "main-" + tabs[i]);
        }
        System.out.println("codes sent by SMS or e-mail: " + server.outbox);
    }

    static void shot(Activity act, String name) throws Exception {
        // A frame binds the views and starts their image loads. The loads take real time (at
        // least 1 s, and while a loading bar shows, at most 5 s); some hand their images on after
        // a delay by the looper's clock, which then lets them fade in.
        later(500);
        View root = act.getWindow().getDecorView();
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 1000
                || loading(root) && System.currentTimeMillis() - start < 5000) {
            later(50);
            Thread.sleep(10);
        }
        later(1000);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    private static boolean loading(View view) {
        if (view instanceof ProgressBar && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
