package com.belriro.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.belriro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        ExamApplication.putString("weibo_api", server.url() + "weibo/");
        ExamApplication.putString("weixin_api", server.url() + "weixin/");
        com.easefun.polyvsdk.PolyvSDKClient.getInstance().setVideoServer(server.url() + "video/");
    }

    /** Each test's app has its own request queue: its threads end with the test. */
    @After
    public void stopRequests() {
        ExamApplication.getRequestQueue().stop();
    }

    /** Waits, running the main looper, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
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

    /** The next screen the app started. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return act;
    }

    public static <T extends Activity> T open(Class<T> cls) {
        T act = Robolectric.buildActivity(cls).setup().get();
        settle();
        return act;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity act, int id, String text) {
        type(act.getWindow().getDecorView(), id, text);
    }

    public static void click(Activity act, int id) {
        click(act.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /** Starts a screen with these extras. */
    public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        T act = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get();
        settle();
        return act;
    }

    /** Answers the latest material dialog with its positive button. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** The view showing this text in a screen. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the sign-in stand-in's dialog with an account name. */
    public static void authorize(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs the seed user in through the login screen. */
    public static void logIn() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.editText1, "13800000000");
        type(login, R.id.editText2, "123456");
        click(login, R.id.button1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A tab of the main screen shown by its button: the view of fragment "tab" + index, its replies in. */
    public static View tab(MainActivity main, int button, int index) {
        ((RadioGroup) main.findViewById(R.id.tabs)).check(button);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /** A screen's or tab's pull to refresh, as the user's gesture ends it; the replies are not awaited. */
    public static SwipeRefreshLayout pull(View root) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_header);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    /** Whether the pull-to-refresh spinner of a screen or tab still turns. */
    public static boolean spinning(View root) {
        return ((SwipeRefreshLayout) root.findViewById(R.id.refresh_header)).isRefreshing();
    }

    /** Lets ms of the app's time pass, then settles. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }
}
