/*
 * Robolectric tests of the screens behind the home screen's cards: appointment history by picked
 * date, today's appointments, postponed appointments by range, closed visits and their profiles,
 * and the visitor list in three sort orders. They also cover loading offline and then on retry,
 * and the home badge and the failure state for an unknown user. Each test seeds appointments
 * through the backend, logs in as host1 and clicks through. Requests answer off the main thread,
 * so the tests wait on progress views or list contents. The helpers at the end drive date pickers
 * and read RecyclerView rows, scrolling and idling the main looper so rows exist before they are
 * read.
 */
package com.welririo.visitor.host;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list and profile screens that read what the stand-in stored, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /**
     * This is the day format used when building appointment dates for the backend; 5 March 2023
     * formats as "05-03-2023".
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void appointmentsListedForThePickedDate() throws Exception {
        // The appointment is seeded before login so that picking 5 March 2023 below finds it. The
        // screen's first load finds nothing, which is why the empty layout shows first.
        appointment("Maya Rao", "9811111111", "05-03-2023 10:00:00");
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_appointments_history).performClick();
        AppointmentsActivity screen = next(home, AppointmentsActivity.class);
        loaded(screen, R.id.appointments_progress);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_appointments).getVisibility());

        // Months count from 0, so 2 is March and this picks 05-03-2023, the seeded date.
        pickDate(screen, R.id.text_date, 2023, 2, 5);
        loaded(screen, R.id.appointments_progress);
        RecyclerView list = screen.findViewById(R.id.recycler_appointments);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_appointments).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maya Rao", text(row(list, 0), R.id.appointment_name));
        // A newly seeded appointment is listed with the status "Open".
        assertEquals("Open", text(row(list, 0), R.id.appointment_status));

        // 6 March has no appointments, so the empty layout returns and the list itself is hidden,
        // not just emptied.
        pickDate(screen, R.id.text_date, 2023, 2, 6);
        loaded(screen, R.id.appointments_progress);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_appointments).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void todayListsTodaysAppointment() throws Exception {
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_today_appointments).performClick();
        // On the first visit nothing is booked for today, so the empty layout must show.
        TodayAppointments empty = next(home, TodayAppointments.class);
        loaded(empty, R.id.today_progress);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_today_empty).getVisibility());

        // The appointment is seeded after the first screen loaded, so a second click opens a new
        // TodayAppointments that fetches again. The date is today's in dd-MM-yyyy form, followed
        // by the time.
        appointment("Ivo Berg", "9844444444", LocalDate.now().format(DAY) + " 09:15:00");
        home.findViewById(R.id.card_today_appointments).performClick();
        TodayAppointments screen = next(home, TodayAppointments.class);
        loaded(screen, R.id.today_progress);
        RecyclerView list = screen.findViewById(R.id.recycler_today);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ivo Berg", text(row(list, 0), R.id.today_name));
        assertEquals("Meeting", text(row(list, 0), R.id.today_visit));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_today_empty).getVisibility());
    }

    @Test
    public void todayRowWithoutPurposeAndRecycledRowWithEmail() throws Exception {
        String today = LocalDate.now().format(DAY);
        appointment("Ivo Berg", "9844444444", today + " 09:15:00");
        // The seed's Peter Lane, who has an email, comes with no purpose given.
        call("POST", "Visitor_management/visitor_details", "visitor_id", "1", "no_of_visitor", "1",
                "contact_name", "1", "purpose_of_the_visit", "", "department", "1", "appointment_date", today + " 10:00:00");
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_today_appointments).performClick();
        TodayAppointments screen = next(home, TodayAppointments.class);
        loaded(screen, R.id.today_progress);
        RecyclerView list = screen.findViewById(R.id.recycler_today);
        // Peter's appointment was given an empty purpose, and his row must show that as empty
        // text.
        assertEquals("", text(row(list, 1), R.id.today_visit));

        // Ivo's row, which hid its empty email, reused for Peter's as scrolling does.
        RecyclerView.ViewHolder ivo = list.findViewHolderForAdapterPosition(0);
        // Binding position 1 into the holder that showed position 0 does what scrolling does when
        // it recycles a row. The email view Ivo's row hid must be shown again, so a bind that only
        // ever hides that view would fail here.
        list.getAdapter().bindViewHolder(ivo, 1);
        assertEquals(View.VISIBLE, ivo.itemView.findViewById(R.id.today_email).getVisibility());
        assertEquals("peter.lane@example.com", text(ivo.itemView, R.id.today_email));
    }

    @Test
    public void overlappingLoadsListEachRowOnce() throws Exception {
        appointment("Ivo Berg", "9844444444", LocalDate.now().format(DAY) + " 09:15:00");
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_today_appointments).performClick();
        TodayAppointments screen = next(home, TodayAppointments.class);
        loaded(screen, R.id.today_progress);
        // Volley's RequestFinishedListener fires once for each request the queue finishes, and
        // only requests whose URL contains today_appointment are counted.
        AtomicInteger answered = new AtomicInteger();
        SharedPref.requestQueue(screen).addRequestFinishedListener(request -> {
            if (request.getUrl().contains("today_appointment")) answered.incrementAndGet();
        });

        // Two loads (retry tapped twice), the second sent before the first is answered.
        screen.showTodayAppointments();
        screen.showTodayAppointments();
        // Both answers are in before counting. If each answer added its rows to the list instead
        // of replacing them, the single appointment would appear twice and the count would be 2.
        waitFor(() -> answered.get() == 2);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_today)).getAdapter().getItemCount());
    }

    @Test
    public void postponedUnderItsRangesAndOpensPrintPage() throws Exception {
        // Element 1 of what appointment returns is the appointment id, as postpone shows. The
        // passcode is read before postponing so it can be matched against the print page.
        String[] soon = appointment("Lena Fox", "9822222222", LocalDate.now().format(DAY) + " 11:00:00");
        String code = passcode(soon);
        // Lena is postponed to tomorrow and Omar 20 days ahead. The initial view and the weekly
        // range list only Lena, while the monthly range lists both.
        postpone(soon, LocalDate.now().plusDays(1));
        String[] later = appointment("Omar Said", "9833333333", LocalDate.now().format(DAY) + " 12:00:00");
        postpone(later, LocalDate.now().plusDays(20));

        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_postponed_appointments).performClick();
        PostponedActivity screen = next(home, PostponedActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_postpone);
        loaded(screen, R.id.postpone_progress);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lena Fox", text(row(list, 0), R.id.postpone_name));

        screen.findViewById(R.id.button_weekly).performClick();
        loaded(screen, R.id.postpone_progress);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lena Fox", text(row(list, 0), R.id.postpone_name));

        screen.findViewById(R.id.button_monthly).performClick();
        loaded(screen, R.id.postpone_progress);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Omar Said", text(row(list, 1), R.id.postpone_name));

        // Opening Lena's row must load a print page whose URL ends with her passcode.
        row(list, 0).findViewById(R.id.card_postpone).performClick();
        PostponeProfile profile = next(screen, PostponeProfile.class);
        WebView page = profile.findViewById(R.id.webview_postpone_profile);
        // The loaded URL doubles as the failure message, so a failing run shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/visitorPrint/" + code));
    }

    @Test
    public void closedVisitOnItsDateAndItsProfile() throws Exception {
        // Nina's open appointment is on the same day, yet only Peter Lane's closed visit is listed
        // for 12-02-2024, so open appointments stay off this list.
        appointment("Nina Holt", "9855555555", "12-02-2024 15:00:00");
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_closed_appointments).performClick();
        ClosedAppointments screen = next(home, ClosedAppointments.class);
        loaded(screen, R.id.closed_progress);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_closed).getVisibility());

        // Month 1 is February, so this picks 12-02-2024.
        pickDate(screen, R.id.text_closed_date, 2024, 1, 12);
        loaded(screen, R.id.closed_progress);
        RecyclerView list = screen.findViewById(R.id.recycler_closed);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Peter Lane", text(row(list, 0), R.id.closed_appointment_name));

        row(list, 0).findViewById(R.id.card_closed_appointment).performClick();
        final ClosedProfile profile = next(screen, ClosedProfile.class);
        // Waiting on the tag number makes sure the profile request has filled the page before the
        // other fields and the title, which carries the visitor's name, are checked.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.closed_profile_tagno).equals("T-017"));
        View page = profile.getWindow().getDecorView();
        assertEquals("Laptop", text(page, R.id.closed_profile_material));
        assertEquals("Anna Berg", text(page, R.id.closed_profile_contact));
        assertEquals("Administration", text(page, R.id.closed_profile_department));
        assertEquals("Peter Lane's details", profile.getTitle().toString());
    }

    @Test
    public void closedProfileOpenedOfflineLoadsOnRetry() throws Exception {
        // Storing visitor id 1, Peter Lane, lets ClosedProfile be built directly without going
        // through the list. Its tag T-017 then proves the load happened.
        new SharedPref().setAppointmentVisitorId(RuntimeEnvironment.getApplication(), "1");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored; setting it to null makes the app
        // see no connection when it starts.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final ClosedProfile profile = Robolectric.buildActivity(ClosedProfile.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.internet_connection_layout).getVisibility());

        // Connectivity is restored before the retry tap, so the retry's load succeeds and the
        // offline layout is hidden again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        profile.findViewById(R.id.retry_connection_btn).performClick();
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.closed_profile_tagno).equals("T-017"));
        assertEquals(View.GONE, profile.findViewById(R.id.internet_connection_layout).getVisibility());
    }

    @Test
    public void visitorsInThreeOrdersAndTheirProfiles() throws Exception {
        appointment("Adam Reed", "9866666666", "20-06-2023 10:00:00");
        // The sort orders are checked by name. Order 0 is Adam, Peter, Zack; order 1 is Peter,
        // Adam, Zack; order 2 is Zack, Adam, Peter.
        String[] zack = appointment("Zack Moss", "9877777777", "10-01-2023 10:00:00");
        String code = passcode(zack);
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_visitor_details).performClick();
        VisitorDetails screen = next(home, VisitorDetails.class);
        RecyclerView list = screen.findViewById(R.id.recycler_visitor_details);
        Spinner sort = screen.findViewById(R.id.spinner_sort);
        // names returns "" until a new answer's rows are laid out, so waitFor keeps polling
        // instead of failing on a half-drawn list.
        waitFor(() -> names(list).equals("Adam Reed,Peter Lane,Zack Moss"));
        // Robolectric's one-argument setSelection calls the listener itself besides the layout's
        // own call, so two requests would run; the two-argument form selects once, as a device does.
        sort.setSelection(1, false);
        waitFor(() -> names(list).equals("Peter Lane,Adam Reed,Zack Moss"));
        sort.setSelection(2, false);
        waitFor(() -> names(list).equals("Zack Moss,Adam Reed,Peter Lane"));

        // In order 2, row 2 is Peter Lane, whose visit is closed, and his profile hides the
        // passcode section.
        row(list, 2).findViewById(R.id.card_visitor).performClick();
        final VisitorProfile closed = next(screen, VisitorProfile.class);
        waitFor(() -> text(closed.getWindow().getDecorView(), R.id.profile_material).equals("Laptop"));
        assertEquals(View.GONE, closed.findViewById(R.id.layout_profile_passcode).getVisibility());

        // Row 0 is Zack, whose appointment is still open, and his profile shows the passcode read
        // when he was seeded.
        row(list, 0).findViewById(R.id.card_visitor).performClick();
        final VisitorProfile open = next(screen, VisitorProfile.class);
        waitFor(() -> text(open.getWindow().getDecorView(), R.id.profile_passcode).equals(code));
        assertEquals(View.VISIBLE, open.findViewById(R.id.layout_profile_passcode).getVisibility());
        assertEquals("Zack Moss", text(open.getWindow().getDecorView(), R.id.profile_name));
    }

    @Test
    public void visitorsLoadOnRetryAfterOpeningOffline() throws Exception {
        HomeActivity home = login("host1", "host1pass");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.card_visitor_details).performClick();
        VisitorDetails screen = next(home, VisitorDetails.class);
        // Idling lets the screen's posted work run, so the offline layout's visibility is checked
        // after the screen has reacted to the missing network.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.internet_connection_layout).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.retry_connection_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_visitor_details);
        waitFor(() -> names(list).equals("Peter Lane"));
    }

    @Test
    public void homeShowsNameBadgeAndProfileFailure() throws Exception {
        // A single future appointment with its passcode read is seeded, and the home badge is then
        // expected to show 1.
        passcode(appointment("Ravi Das", "9888888888", "01-01-2027 10:00:00"));
        final HomeActivity home = login("host1", "host1pass");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Anna", text(drawer.getHeaderView(0), R.id.txtusername));
        // The badge view is checked for null as well as visibility, because findViewById can
        // return null while the badge is not yet in the view tree.
        waitFor(() -> home.findViewById(R.id.notification_badge) != null
                && home.findViewById(R.id.notification_badge).getVisibility() == View.VISIBLE);
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.notification_badge));
        assertEquals(View.GONE, home.findViewById(R.id.layout_user).getVisibility());

        // The session is for user 99, whom the backend does not know, so a new HomeActivity fails
        // to load the profile. The expected result is the user layout shown, the data layout
        // hidden, the today menu item disabled and the server error toast.
        new SessionManager(home).createLoginSession("99", "ghost", "Ghost", "", "", "", "", "", "", "", "");
        final HomeActivity unknown = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> unknown.findViewById(R.id.layout_user).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.datalayout).getVisibility());
        NavigationView menu = unknown.findViewById(R.id.nav_view);
        assertFalse(menu.getMenu().findItem(R.id.nav_today).isEnabled());
        assertEquals("The server could not be found. Please try again after some time!!", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void postpone(String[] appointment, LocalDate day) throws Exception {
        // Element 1 of the seeded appointment is its appointment id, and postpone_date uses the
        // same dd-MM-yyyy format as the seeded dates.
        call("POST", "Visitor_management/statusUpdate", "visitor_appointment_id", appointment[1],
                "status", "Postponed", "postpone_date", day.format(DAY));
    }

    /** Picks a date in the screen's date picker (month from 0) as a user does. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        // The latest dialog is the picker the click just opened. Setting the date and pressing the
        // positive button is what a user's OK does, and it fires the screen's date listener.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets queued clicks run, then waits until the screen's request has been answered. */
    private static void loaded(Activity screen, int progressId) throws Exception {
        // Idling first runs the click's posted work, so the progress view has already been shown.
        // Without it, a progress view still GONE before the request starts would end the wait at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        final View progress = screen.findViewById(progressId);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates holders only for rows in view, so scrolling and idling are needed
        // or findViewHolderForAdapterPosition returns null. Checking that the list is visible
        // keeps rows from being read off a hidden list.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names on the list's rows; "" while a new answer's rows are not laid out yet. */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Until the first answer sets an adapter, the loop runs zero times and returns "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A missing holder means the new rows are not laid out yet, and returning "" makes
            // waitFor poll again instead of comparing a partial list.
            if (holder == null) return "";
            names.append(i == 0 ? "" : ",").append(text(holder.itemView, R.id.visitor_name));
        }
        return names.toString();
    }
}
