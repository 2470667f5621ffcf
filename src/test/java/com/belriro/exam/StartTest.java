/*
 * Checks the launch path. WelcomeActivity finishes after a delay and starts either SplashActivity
 * or MainActivity, depending on the stored splashVersion. On first start the splash is shown, and
 * leaving it stores the current version name. With a version already stored, welcome goes straight
 * to main with a from_welcome flag.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belriro.util.SysUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    /**
     * later(2000) moves the clock past the welcome delay. The activity must then be finishing, and
     * the intent it started is returned for the caller to check.
     */
    private Intent welcomeLeadsTo() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        later(2000);
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheSplashThenMain() {
        Intent next = welcomeLeadsTo();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        splash.findViewById(R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Leaving the splash stores the app's version name under splashVersion. The next test
        // presets "1.0.0" to take the path that skips the splash.
        assertEquals(SysUtils.getAppVersionName(RuntimeEnvironment.getApplication()),
                ExamApplication.getString("splashVersion", ""));
    }

    @Test
    public void laterStartsGoStraightToMain() {
        ExamApplication.putString("splashVersion", "1.0.0");
        Intent next = welcomeLeadsTo();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The from_welcome extra must be set. Main built from that intent opens on the question
        // bank tab title.
        assertTrue(next.getBooleanExtra("from_welcome", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("题库", main.getSupportActionBar().getTitle());
    }
}
