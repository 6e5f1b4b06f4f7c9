package com.welririo.visitor.host;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends AppTest {

    @Test
    public void launcherReachesWelcomeSlides() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SplashActivity splashActivity = next(splash, SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WelcomeActivity welcome = next(splashActivity, WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.slide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.button_skip).getVisibility());
    }

}
