package com.welririo.visitor.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import visitorbackend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: one stand-in backend for the whole run (APIURLs reads its address
 * once), reset to its seed before each test, and the waits that Volley's answers need.
 */
public abstract class AppTest {

    /**
     * Port 0 lets the system pick a free port. The server is static, so it is started once for all
     * tests.
     */
    static final BackendServer backend = BackendServer.start(0);

    static {
        // Set in the static initializer, before any test touches APIURLs.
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
            // Advancing the main looper delivers Volley's callbacks. The sleep gives Volley's
            // network threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Sends a request to the stand-in as the app does, form fields in the body; fails unless it is
     * answered 200 and returns the answer without the quotes around a JSON string.
     */
    static String call(String method, String path, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseURL() + path).openConnection();
        connection.setRequestMethod(method);
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // form alternates name and value, so an odd count throws. Only the values are
            // URL-encoded.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter reads the whole body as one token, and an empty body throws. One
            // quote is stripped from each end: "42" in quotes becomes 42.
            return in.next().replaceAll("^\"|\"$", "");
        }
    }

    /** A new visitor with a one-person appointment with host1 at the given date and time: {visitor id, appointment id}. */
    static String[] appointment(String name, String mobile, String when) throws Exception {
        String visitor = call("POST", "Visitor_management/create_visitor", "visitor_name", name,
                "mobile_number", mobile, "email", "", "address", "Main Road");
        // Uses the visitor id that the first call returned.
        String id = call("POST", "Visitor_management/visitor_details", "visitor_id", visitor, "no_of_visitor", "1",
                "contact_name", "1", "purpose_of_the_visit", "Meeting", "department", "1", "appointment_date", when);
        return new String[]{visitor, id};
    }

    /** Generates the appointment's passcode, as the create-appointment screens do. */
    static String passcode(String[] appointment) throws Exception {
        return call("PUT", "Visitor_management/passcodeGenerate", "visitor_id", appointment[0],
                "visitor_appointment_id", appointment[1], "user_id", "1");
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
                // LoginActivity finishes after starting HomeActivity, so finishing marks a
                // completed login.
                return login.isFinishing();
            }
        });
        return next(login, HomeActivity.class);
    }

    /** The text of the TextView with the given id under parent. */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The activity that the given one asked Android to start, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // Built from the same intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
