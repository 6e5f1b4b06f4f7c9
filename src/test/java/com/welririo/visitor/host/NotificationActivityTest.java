/*
 * Checks the appointment detail screen that opens from the history list, today's list, a stored
 * row or a push notification. Appointments for today are created through the backend helpers. Each
 * detail screen is then awaited until its visitor name loads, after which its status label, its
 * visible action buttons and the matching list row are compared. Accept, complete, deny and
 * postpone are driven through the buttons and a date picker. Further cases write stale
 * shared-preference values, as a list row would, and then show that the screen trusts the status
 * it loads. The push case follows splash, detail and home, and expects a relaunch to take the
 * normal route.
 */
package com.welririo.visitor.host;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.FirebaseServices.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every list row on screen
public class NotificationActivityTest extends AppTest {

    /**
     * One dd-MM-yyyy format builds today's appointment times and the expected postponed date.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy");

    @Test
    public void hostAcceptsCompletesPostponesAndDeniesAppointments() throws Exception {
        today("Asha Rao", "9100000001", "09:00");
        today("Ben Cole", "9100000002", "10:00");
        today("Cara Diaz", "9100000003", "11:00");
        HomeActivity home = login("host1", "host1pass");

        NotificationActivity detail = open(appointments(home), R.id.recycler_appointments, R.id.appointment_name, "Asha Rao");
        // A new appointment offers three actions; actions() lists them in its fixed button order.
        assertEquals("Accept Deny Postpone", actions(detail));
        detail.findViewById(R.id.button_accept).performClick();
        awaitStatus(detail, "Confirmed");
        // The history list is reopened from home after each change so its rows are loaded afresh.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        AppointmentsActivity list = appointments(home);
        assertEquals("Confirmed", listStatus(list, "Asha Rao"));

        detail = open(list, R.id.recycler_appointments, R.id.appointment_name, "Asha Rao");
        // A confirmed appointment offers only Complete.
        assertEquals("Complete", actions(detail));
        detail.findViewById(R.id.button_complete).performClick();
        awaitStatus(detail, "Completed");
        // Completed leaves no action button visible.
        assertEquals("", actions(detail));
        list = appointments(home);
        assertEquals("Completed", listStatus(list, "Asha Rao"));

        detail = open(list, R.id.recycler_appointments, R.id.appointment_name, "Cara Diaz");
        detail.findViewById(R.id.button_deny).performClick();
        awaitStatus(detail, "Denied");
        assertEquals("Denied", listStatus(appointments(home), "Cara Diaz"));

        // Today's rows carry no appointment id: the one of the loaded appointment is used.
        home.findViewById(R.id.card_today_appointments).performClick();
        detail = open(next(home, TodayAppointments.class), R.id.recycler_today, R.id.today_name, "Ben Cole");
        detail.findViewById(R.id.button_postpone).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The postpone button opens a DatePickerDialog; Calendar months are zero-based like the
        // picker's, so the values pass through unchanged.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStatus(detail, "Postponed");
        assertEquals("", actions(detail));

        home.findViewById(R.id.card_postponed_appointments).performClick();
        View row = row(next(home, PostponedActivity.class), R.id.recycler_postpone, R.id.postpone_name, "Ben Cole");
        // The postponed row keeps the original 10:00 time, now on the new day, with seconds
        // appended.
        assertEquals(DAY.format(tomorrow.getTime()) + " 10:00:00", text(row, R.id.postpone_time));
    }

    /** The loaded status decides label and actions, not the stored one; Back from a list just closes. */
    @Test
    public void actionsFollowTheLoadedStatusAndBackFromAListFinishes() throws Exception {
        // a holds the visitor id, appointment id and passcode returned by today.
        String[] a = today("Dev Shah", "9100000004", "09:30");
        // Each case: status written on the server before loading (empty means left as created),
        // expected label, expected visible buttons.
        String[][] cases = {
                {"", "Open", "Accept Deny Postpone"},
                {"Accept", "Confirmed", "Complete"},
                {"Completed", "Completed", ""},
                {"Denied", "Denied", ""},
                {"Postponed", "Postponed", ""},
                {"Closed", "Closed", ""}};
        for (String[] c : cases) {
            String name = "Dev Shah";
            // Completion goes through its own endpoint rather than statusUpdate.
            if (c[0].equals("Completed")) {
                call("PUT", "Visitor_management/change_complete_status", "visitor_appointment_id", a[1]);
            } else if (c[0].equals("Closed")) {
                // The seed's closed appointment of Peter Lane.
                a = new String[]{"1", "1", "483920"};
                // Closed comes last because it replaces a; any case after it would act on the
                // seeded appointment instead.
                name = "Peter Lane";
            } else if (!c[0].isEmpty()) {
                // Every other status is set through statusUpdate, always sending the same postpone
                // date.
                call("PUT", "Visitor_management/statusUpdate", "visitor_appointment_id", a[1], "status", c[0],
                        "postpone_date", "01-01-2031");
            }
            // As AppointmentsAdapter stores a row, with a status gone stale since.
            SharedPref pref = new SharedPref();
            Context context = RuntimeEnvironment.getApplication();
            // Each case writes the same stale Open status, so any other label on screen must come
            // from the loaded appointment.
            pref.setPostponePage(context, "Activity");
            pref.setAppointmentVisitorId(context, a[0]);
            pref.setAppointmentPasscode(context, a[2]);
            pref.setVisitorAppointmentId(context, a[1]);
            pref.setAppointmentStatus(context, "Open");
            NotificationActivity detail = loaded(Robolectric.buildActivity(NotificationActivity.class).setup().get(), name);
            awaitStatus(detail, c[1]);
            // c[0] is the assertion message, naming the case that failed.
            assertEquals(c[0], c[2], actions(detail));
            detail.onBackPressed();
            assertTrue(detail.isFinishing());
            // Opened this way, Back only closes the screen and launches nothing.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    /** Opened from a push: Back goes home and the next launch is a normal one, not this screen again. */
    @Test
    public void pushOpenedAppointmentGoesHomeOnBackAndRelaunchShowsSplash() throws Exception {
        // The push payload carries the new appointment's ids and passcode under the keys the
        // messaging service reads.
        String[] a = today("Eli Moss", "9100000005", "12:00");
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "New appointment");
        push.putString("gcm.n.body", "Eli Moss is visiting you");
        push.putString("visitor_id", a[0]);
        push.putString("visitor_appointment_id", a[1]);
        push.putString("passcode", a[2]);
        push.putString("appointment_status", "Open");
        push.putString("push_notification_id", "1");
        // The message is handed straight to onMessageReceived, outside any real push delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        SplashScreen launch = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // After this push the splash screen forwards to the detail screen for that appointment.
        NotificationActivity detail = loaded(next(launch, NotificationActivity.class), "Eli Moss");
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // From a push, Back starts the home screen instead of only closing.
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // A second launch goes on to SplashActivity, so the push is not replayed.
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), SplashActivity.class);
    }

    /**
     * Each call taps the history card again, so the returned screen shows current statuses.
     */
    private static AppointmentsActivity appointments(HomeActivity home) {
        home.findViewById(R.id.card_appointments_history).performClick();
        return next(home, AppointmentsActivity.class);
    }

    /** Taps the named visitor's row and returns the screen it opens, once its appointment has loaded. */
    private static NotificationActivity open(Activity list, int recyclerId, int nameId, String name) throws Exception {
        row(list, recyclerId, nameId, name).performClick();
        // The detail is returned only after its name field shows the tapped visitor.
        return loaded(next(list, NotificationActivity.class), name);
    }

    private static NotificationActivity loaded(final NotificationActivity detail, final String name) throws Exception {
        // Searching the decor view finds the name wherever it sits in the window's hierarchy.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.detail_name).equals(name));
        return detail;
    }

    private static void awaitStatus(final NotificationActivity detail, final String label) throws Exception {
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.detail_status).equals(label));
    }

    private static String listStatus(Activity list, String name) throws Exception {
        return text(row(list, R.id.recycler_appointments, R.id.appointment_name, name), R.id.appointment_status);
    }

    /**
     * Scans the laid-out children until one's name view matches; the one-element array lets the
     * lambda hand the row back.
     */
    private static View row(Activity list, int recyclerId, final int nameId, final String name) throws Exception {
        final RecyclerView recycler = list.findViewById(recyclerId);
        final View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                // If several rows match, the last one scanned wins.
                if (text(recycler.getChildAt(i), nameId).equals(name)) found[0] = recycler.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The visible action buttons, by their text. */
    private static String actions(NotificationActivity detail) {
        // Visible buttons joined by single spaces in the fixed order accept, deny, postpone,
        // complete; none visible gives an empty string.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.button_accept, R.id.button_deny, R.id.button_postpone, R.id.button_complete}) {
            TextView button = detail.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) shown.append(shown.length() > 0 ? " " : "").append(button.getText());
        }
        return shown.toString();
    }

    /** A one-person appointment with host1 today at the given time: {visitor id, appointment id, passcode}. */
    private static String[] today(String name, String mobile, String time) throws Exception {
        // Today's date in DAY form plus the given time; the passcode is then generated so the
        // appointment is complete.
        String[] a = appointment(name, mobile, DAY.format(Calendar.getInstance().getTime()) + " " + time);
        return new String[]{a[0], a[1], passcode(a)};
    }
}
