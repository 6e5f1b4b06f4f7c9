/*
 * Walks the app's screens the way a launch does. Each activity is built from the intent the
 * previous one started, and the main looper is advanced so posted work and answers run. The shown
 * texts are printed after every step. The walk ends when an activity has started nothing after
 * about five further seconds of looper time.
 */
package com.welririo.visitor.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -q test -Dtest=StartApp`. Starts the manifest's launcher activity against the
 * stand-in backend and, as Android would, each activity the app asks for while the clock runs, until
 * the app waits for the user. Prints every screen reached with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // If the package has no launcher activity this is null and the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed to buildActivity so the new activity sees its extras,
            // and setup takes it through create, start and resume.
            Activity current = Robolectric.buildActivity(type, intent).setup().get();
            // 200 ms of looper time lets startup work and quick answers land before the screen is
            // printed.
            run(Duration.ofMillis(200));
            System.out.println("== " + type.getSimpleName());
            print(current.getWindow().getDecorView());
            intent = shadowOf(current).getNextStartedActivity();
            // Up to five more one-second steps catch delayed starts such as a splash timer. If
            // nothing starts, intent stays null and the walk ends.
            for (int second = 0; intent == null && second < 5; second++) {
                run(Duration.ofSeconds(1));
                intent = shadowOf(current).getNextStartedActivity();
            }
        }
    }

    private static void run(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // The real sleep gives background network threads time to post their results, and the
        // second idle runs what they posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view) {
        // Hidden views and views with no part on screen are skipped together with all their
        // children, so only what a user could see is printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
