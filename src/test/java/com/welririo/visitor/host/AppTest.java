package com.welririo.visitor.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import visitorbackend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: one stand-in backend for the whole run (APIURLs reads its address
 * once), reset to its seed before each test, and the waits that Volley's answers need.
 */
public abstract class AppTest {

    static final BackendServer backend = BackendServer.start(0);

    static {
        System.setProperty("visitor.baseURL", backend.baseURL());
    }

    @Before
    public void resetBackend() {
        backend.reset();
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Logs in through the login screen and returns the home screen that it opens. */
    static HomeActivity login(String username, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(username);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login, HomeActivity.class);
    }

    /** The activity that the given one asked Android to start, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
