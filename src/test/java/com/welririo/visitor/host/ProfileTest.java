/*
 * Robolectric tests of the host's own profile screen, reached from the drawer header's profile
 * icon after logging in as host1. The first test checks the fields loaded from the backend, then
 * saves an edited first name. It follows that name to the home screen's drawer header and to a
 * fresh login response. The second test checks that an empty first name is refused before anything
 * is saved. Both tests open the screen through openProfile, which waits for the loaded first name
 * "Anna", so the field assertions never run before the profile request has answered.
 */
package com.welririo.visitor.host;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void profileIconShowsHostDataAndSavedFirstNameReachesDrawerAndServer() throws Exception {
        HomeActivity home = login("host1", "host1pass");
        Profile profile = openProfile(home);
        assertEquals("Berg", text(profile, R.id.profile_last_name));
        assertEquals("anna.berg@example.com", text(profile, R.id.profile_email));
        assertEquals("9000000001", text(profile, R.id.profile_phone));
        assertEquals("12 Park Street", text(profile, R.id.profile_address));
        assertEquals("Administration", text(profile, R.id.profile_department));

        ((TextView) profile.findViewById(R.id.profile_first_name)).setText("Priya");
        profile.findViewById(R.id.button_save_profile).performClick();
        // Saving is asynchronous and the screen finishes only once the save completes, so waiting
        // on isFinishing puts the toast check after the answer.
        waitFor(profile::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());

        // Back on the home screen, its onResume refreshes the drawer header.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TextView header = home.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0).findViewById(R.id.txtusername);
        assertEquals("Priya", header.getText().toString());

        // This is a separate login request to Auth/loginUsers, made outside the app. Its
        // first_name must be "Priya", which shows the edit reached the server and was not only
        // kept in the app's session.
        HttpURLConnection login = (HttpURLConnection) new URL(backend.baseURL() + "Auth/loginUsers").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("username=host1&password=host1pass".getBytes("UTF-8"));
        // With the "\\A" delimiter the Scanner returns the whole response body as one token, which
        // is then parsed as a JSON object.
        JSONObject user = new JSONObject(new Scanner(login.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals("Priya", user.getString("first_name"));
    }

    @Test
    public void emptyFirstNameShowsTheErrorAndSendsNothing() throws Exception {
        Profile profile = openProfile(login("host1", "host1pass"));
        assertEquals(View.GONE, profile.findViewById(R.id.error_first_name).getVisibility());
        ((TextView) profile.findViewById(R.id.profile_first_name)).setText("");
        profile.findViewById(R.id.button_save_profile).performClick();
        // The error shows while the progress view stays hidden and the screen stays open, so the
        // save stopped at validation.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.error_first_name).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_progress).getVisibility());
        assertFalse(profile.isFinishing());
    }

    /** The drawer header's profile icon, with the profile loaded from the stand-in. */
    private static Profile openProfile(HomeActivity home) throws Exception {
        // The profile icon sits in the NavigationView's first header view, not in the activity's
        // own layout, so it is looked up through getHeaderView(0).
        home.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0).findViewById(R.id.viewprofile).performClick();
        Profile profile = next(home, Profile.class);
        // "Anna" is host1's first name as loaded, so this wait ends only once the request has
        // filled the form.
        waitFor(() -> "Anna".equals(text(profile, R.id.profile_first_name)));
        return profile;
    }

    /**
     * Reads a field's current text as a plain String, so assertEquals compares it against string
     * literals.
     */
    private static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
