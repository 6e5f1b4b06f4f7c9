/*
 * Checks host login, the stored session, device registration, logout and the forgot-password
 * screen against the test backend. The first test hands a push token to the messaging service
 * before logging in, and then expects the backend user's device_code to follow it. A second start
 * with the session skips the form, and logout clears both session and device code. The other tests
 * walk the form checks that stop a request locally, then the server replies for wrong or unknown
 * input, and finally success.
 */
package com.welririo.visitor.host;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.FirebaseServices.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void loginStoresSessionRegistersDeviceAndLogoutClearsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The token is delivered before login so the login request can send it; the test then
        // waits for the backend to hold it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");

        HomeActivity home = login("host1", "host1pass");
        TextView name = home.<NavigationView>findViewById(R.id.nav_view)
                .getHeaderView(0).findViewById(R.id.txtusername);
        assertEquals("Anna", name.getText().toString());
        SharedPref pref = new SharedPref();
        assertEquals("1", new SessionManager(app).getUserDetails().get("userid"));
        assertEquals("1", pref.getContactName(app));
        assertEquals("1", pref.getDepartmentId(app));
        assertEquals("", pref.getProimg(app));
        // Registration completes after the home screen appears, so the backend value is polled
        // rather than read once.
        waitFor(deviceCode("fcm-token-1"));

        // A later start with the session goes straight on to the home screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Finishing at once without having inflated the username field shows the screen bypassed
        // its form because a session exists.
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.input_username));
        next(again, HomeActivity.class);

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertTrue(home.isFinishing());
        // getNextStartedActivity removes the login intent from the application's queue; it is
        // reused below to build that screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(new SessionManager(app).isLoggedIn());
        // Logout resets the backend device code to an empty string, awaited as it finishes later.
        waitFor(deviceCode(""));
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Built from the logout intent with no session, the login screen must stay open this time.
        assertFalse(form.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheFormAndWrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.input_username);
        EditText password = login.findViewById(R.id.input_password);
        View progress = login.findViewById(R.id.login_progress);

        // The username is checked first: a filled password with an empty name still gives the name
        // message.
        password.setText("host1pass");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter user name", ShadowToast.getTextOfLatestToast());
        // The progress view staying GONE shows no request was sent for a locally refused form.
        assertEquals(View.GONE, progress.getVisibility());

        user.setText("host1");
        password.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // This toast text comes from the server reply, so it must be awaited.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Invalid username or password");
            }
        });
        // Only the wrong password reached the server: two toasts from the form, one from it.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must leave no session behind.
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() throws Exception {
        // Empty input, then an address without a dotted domain, are each refused by the form
        // before any request is sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        final ForgotPassword forgot = next(login, ForgotPassword.class);
        EditText email = forgot.findViewById(R.id.input_edit_email);
        View submit = forgot.findViewById(R.id.btn_submit);

        submit.performClick();
        assertEquals("Enter mail id", ShadowToast.getTextOfLatestToast());
        email.setText("anna.berg@example");
        submit.performClick();
        assertEquals("Enter correct mail id", ShadowToast.getTextOfLatestToast());

        // A well-formed but unknown address reaches the server, whose message is shown while the
        // screen stays open.
        email.setText("nobody@example.com");
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Invalid email, please check your email");
            }
        });
        assertFalse(forgot.isFinishing());

        email.setText("anna.berg@example.com");
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog;
            }
        });
        // Success is reported in a SweetAlertDialog; its confirm button finishes the screen and
        // returns to login.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Email sent", ((TextView) sent.findViewById(R.id.title_text)).getText().toString());
        sent.findViewById(R.id.confirm_button).performClick();
        assertTrue(forgot.isFinishing());
        next(forgot, LoginActivity.class);
    }

    @Test
    public void forgotPasswordTakesAnyDomainAndSendsTheTrimmedAddress() throws Exception {
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText email = forgot.findViewById(R.id.input_edit_email);
        email.setText("nobody@mail.Example-1.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.showedToast("Email not registered"));

        // Surrounding spaces must be trimmed, or the known address would not match and no success
        // dialog would appear.
        email.setText(" anna.berg@example.com ");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    /**
     * Re-reads user 1's device_code from the backend on every call, so waitFor sees each change as
     * it lands.
     */
    private static Callable<Boolean> deviceCode(final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return expected.equals(backend.user("1").getString("device_code"));
            }
        };
    }
}
