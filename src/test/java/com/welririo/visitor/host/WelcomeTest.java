/*
 * Drives the onboarding flow in Robolectric: from the splash screens to the three-page welcome
 * pager, then out of it by Skip or by the last page's Get Started button. Once the pager has been
 * left that way, or once a preference and a login session are stored, later launches of
 * WelcomeActivity go straight to LoginActivity and finish at once. Each test builds its activities
 * with setup(), so the activity is created, started and resumed before any check runs.
 */
package com.welririo.visitor.host;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welririo.visitor.host.APIandSharedPref.PreferenceManager;
import com.welririo.visitor.host.APIandSharedPref.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTest {

    @Test
    public void launcherReachesWelcomeSlides() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SplashActivity splashActivity = next(splash, SplashActivity.class);
        // Advances the main looper's clock by three seconds, so that work SplashActivity posts
        // with a delay of up to that long runs before its successor is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WelcomeActivity welcome = next(splashActivity, WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.slide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.button_skip).getVisibility());
    }

    @Test
    public void skipOpensLoginAndLaterLaunchesGoStraightThere() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_skip).performClick();
        next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());

        // A second launch after Skip must not show the slides again: it starts LoginActivity and
        // finishes at once, so the effect of Skip outlives the first activity.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(again, LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void lastSlideShowsGetStartedWhichOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.slide_viewpager);
        Button skip = welcome.findViewById(R.id.button_skip);
        Button getStarted = welcome.findViewById(R.id.button_next);
        // Page 1 is a middle page of the three, so Skip is still shown and Get Started hidden;
        // page 2 is the last page and swaps the two.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, getStarted.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertEquals("Get Started", getStarted.getText().toString());

        getStarted.performClick();
        next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
        // Leaving the slides through Get Started has the same lasting effect as Skip: the next
        // fresh launch goes straight to LoginActivity.
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void introDoneAndLoggedInOpensLoginOnce() {
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceManager(app).writePreference();
        new SessionManager(app).createLoginSession("1", "host1", "Anna", "", "", "", "", "", "", "", "");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The queue of started activities is now empty, so WelcomeActivity started exactly one
        // activity in this state, not a second one.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
