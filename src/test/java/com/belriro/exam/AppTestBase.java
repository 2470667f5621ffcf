package com.belriro.exam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belriro.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the server stand-in, points the app's setting at it, and waits for the app's requests
 * and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        ExamApplication.putString("server_url", server.url());
    }

    /** Runs the main looper until every request of the app is answered and delivered. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            final int[] pending = {0};
            ExamApplication.getRequestQueue().cancelAll(r -> {
                pending[0]++;
                return false;
            });
            if (pending[0] == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("the app's requests were not answered in time");
    }

    /** Lets ms of the app's time pass, then settles. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }
}
