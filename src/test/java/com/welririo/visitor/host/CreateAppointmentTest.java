/*
 * Drives the host's create-appointment flow through its screens under Robolectric. The flow runs
 * from login to the visitor details screen, then the purpose screen with its date, time and
 * visitor-count pickers, then zero, one or two additional-visitor screens, and ends at the
 * passcode dialog and the home screen. After each flow the tests query the backend's
 * appointment_filter endpoint for tomorrow and compare the stored visitor count and passcode with
 * what the dialog showed. newVisitor, fillPurpose and addVisitor fill one screen each, and
 * started/next hand over to the activity the last screen launched. Steps that finish later are
 * awaited with waitFor instead of being asserted at once.
 */
package com.welririo.visitor.host;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAppointmentTest extends AppTest {

    /**
     * Fixed once when the class loads and shared by the date pickers, the expected row time and
     * the backend query, so all three refer to the same day.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * Zero-padded day, month and four-digit year, the form appointment_filter takes and the
     * history list shows before the time.
     */
    static final String DAY = TOMORROW.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    /**
     * A count of two needs exactly one extra visitor, so the first additional screen is also the
     * last and its button reads Submit, leading straight to the passcode dialog.
     */
    @Test
    public void hostCreatesAppointmentWithOneAdditionalVisitor() throws Exception {
        AppointmentPurpose purpose = newVisitor("9123456780");
        fillPurpose(purpose, "Meeting", 2);
        purpose.findViewById(R.id.button_purpose_submit).performClick();
        // started rather than next, because the purpose screen launches the next activity only
        // after its submit completes, not during performClick.
        AdditionalVisitorOne one = started(purpose, AdditionalVisitorOne.class);
        assertEquals("Submit", ((Button) one.findViewById(R.id.visitor_one_submit)).getText().toString());
        addVisitor(one, R.id.edit_one_name, R.id.edit_one_mobile, R.id.visitor_one_submit, "9123456781");
        SweetAlertDialog done = passcodeDialog();
        done.findViewById(R.id.confirm_button).performClick();
        HomeActivity home = next(one, HomeActivity.class);

        // Index 0 is read because this appointment is the only one stored for tomorrow in this
        // test.
        JSONObject stored = appointmentsTomorrow().getJSONObject(0);
        assertEquals("2", stored.getString("no_of_visitor"));
        // The dialog text ends with a newline and the passcode, so comparing it with the stored
        // one ties the shown code to the saved record.
        assertTrue(done.getContentText().endsWith("\n" + stored.getString("passcode")));

        home.findViewById(R.id.card_appointments_history).performClick();
        final AppointmentsActivity list = next(home, AppointmentsActivity.class);
        // Before any date is picked the list shows its empty panel; waiting for that first load
        // keeps it from overwriting the result of the date picked next.
        waitFor(() -> list.findViewById(R.id.layout_no_appointments).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.text_date).performClick();
        pickDate();
        final RecyclerView rows = list.findViewById(R.id.recycler_appointments);
        // Both conditions are needed: the recycler can turn visible before its single row has been
        // laid out.
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Maria Lopez", ((TextView) row.findViewById(R.id.appointment_name)).getText().toString());
        assertEquals("Meeting", ((TextView) row.findViewById(R.id.appointment_visit)).getText().toString());
        // The row time is the picked day plus the 10:30 chosen in fillPurpose, with seconds
        // appended by the server or the list.
        assertEquals(DAY + " 10:30:00", ((TextView) row.findViewById(R.id.appointment_time)).getText().toString());
    }

    /**
     * Covers both branches of the purpose screen's validation: an empty purpose is refused
     * locally, and a count of one skips the additional-visitor screens entirely.
     */
    @Test
    public void oneVisitorGetsPasscodeAtOnceAndEmptyPurposeSendsNothing() throws Exception {
        AppointmentPurpose purpose = newVisitor("9123456780");
        fillPurpose(purpose, "", 1);
        purpose.findViewById(R.id.button_purpose_submit).performClick();
        // Nothing is expected to happen, so there is no condition to wait on; idling the main
        // looper for 500 ms lets any delayed work run before absence is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, purpose.findViewById(R.id.error_purpose).getVisibility());
        // The date was picked in fillPurpose, so only the purpose error may show.
        assertEquals(View.GONE, purpose.findViewById(R.id.error_date).getVisibility());
        assertEquals(0, appointmentsTomorrow().length());

        ((EditText) purpose.findViewById(R.id.input_edit_purpose)).setText("Meeting");
        purpose.findViewById(R.id.button_purpose_submit).performClick();
        SweetAlertDialog done = passcodeDialog();
        done.findViewById(R.id.confirm_button).performClick();
        // With one visitor the dialog is confirmed from the purpose screen itself, which then
        // opens home.
        next(purpose, HomeActivity.class);
        JSONArray stored = appointmentsTomorrow();
        assertEquals(1, stored.length());
        assertEquals("1", stored.getJSONObject(0).getString("no_of_visitor"));
        assertTrue(done.getContentText().endsWith("\n" + stored.getJSONObject(0).getString("passcode")));
    }

    /**
     * A count of three gives two additional screens; the first says Next, and the second refuses a
     * mobile already given on the first.
     */
    @Test
    public void threeVisitorsGoOnToSecondScreenWhichRefusesARepeatedMobile() throws Exception {
        AppointmentPurpose purpose = newVisitor("9123456780");
        fillPurpose(purpose, "Meeting", 3);
        purpose.findViewById(R.id.button_purpose_submit).performClick();
        AdditionalVisitorOne one = started(purpose, AdditionalVisitorOne.class);
        assertEquals("Next", ((Button) one.findViewById(R.id.visitor_one_submit)).getText().toString());
        addVisitor(one, R.id.edit_one_name, R.id.edit_one_mobile, R.id.visitor_one_submit, "9123456781");
        final AdditionalVisitorTwo two = started(one, AdditionalVisitorTwo.class);
        assertEquals("Submit", ((Button) two.findViewById(R.id.visitor_two_submit)).getText().toString());

        // Reuses the number entered on screen one, which must be rejected within the same
        // appointment.
        addVisitor(two, R.id.edit_two_name, R.id.edit_two_mobile, R.id.visitor_two_submit, "9123456781");
        final TextView error = two.findViewById(R.id.error_two_mobile);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Mobile already used in this appointment", error.getText().toString());
        // No started activity shows the refusal stopped the flow before any request moved it on.
        assertNull(shadowOf(two).peekNextStartedActivity());

        // A distinct number passes, and submit from the last screen ends in the passcode dialog.
        addVisitor(two, R.id.edit_two_name, R.id.edit_two_mobile, R.id.visitor_two_submit, "9123456782");
        passcodeDialog().findViewById(R.id.confirm_button).performClick();
        next(two, HomeActivity.class);
        assertEquals("3", appointmentsTomorrow().getJSONObject(0).getString("no_of_visitor"));
    }

    /**
     * Dropping the extra visitors from the first additional screen's menu must store one visitor,
     * not the count chosen on the purpose screen.
     */
    @Test
    public void droppingAdditionalVisitorsCreatesPasscodeForOneVisitor() throws Exception {
        AppointmentPurpose purpose = newVisitor("9123456780");
        fillPurpose(purpose, "Meeting", 2);
        purpose.findViewById(R.id.button_purpose_submit).performClick();
        AdditionalVisitorOne one = started(purpose, AdditionalVisitorOne.class);
        shadowOf(one).clickMenuItem(R.id.action_dropadditinalvisitor);
        // The latest dialog here is the confirmation raised by the menu item; its confirm button
        // performs the drop.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        SweetAlertDialog done = passcodeDialog();
        // The passcode is asked for only once the server holds the dropped count.
        JSONArray stored = appointmentsTomorrow();
        assertEquals("1", stored.getJSONObject(0).getString("no_of_visitor"));
        assertEquals(1, stored.length());
        assertTrue(done.getContentText().endsWith("\n" + stored.getJSONObject(0).getString("passcode")));
    }

    /**
     * After ten digits every further keystroke triggers a lookup; the test checks that five
     * keystrokes do not each leave a new live thread.
     */
    @Test
    public void eachKeystrokePastTenDigitsLooksUpWithoutStartingThreads() throws Exception {
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_create_appointment).performClick();
        EditText mobile = next(home, CreateAppointment.class).findViewById(R.id.input_edit_mobile);
        mobile.setText("9123456780");
        // Counted after the ten-digit entry so only the five appended digits are measured;
        // Thread.activeCount is an estimate for the current group, hence the loose bound of fewer
        // than five new threads.
        int threads = Thread.activeCount();
        for (int i = 1; i <= 5; i++) {
            mobile.append(String.valueOf(i));
        }
        assertTrue(Thread.activeCount() < threads + 5);
    }

    /** Logs in as host1, opens "create appointment" on the home screen, enters a new visitor. */
    private static AppointmentPurpose newVisitor(String mobile) throws Exception {
        HomeActivity home = login("host1", "host1pass");
        home.findViewById(R.id.card_create_appointment).performClick();
        CreateAppointment create = next(home, CreateAppointment.class);
        final EditText name = create.findViewById(R.id.input_edit_name);
        // A full mobile number starts a lookup; for an unknown number it empties the other fields.
        name.setText("?");
        ((EditText) create.findViewById(R.id.input_edit_mobile)).setText(mobile);
        // The placeholder "?" proves the lookup ran: an already empty field would satisfy this
        // wait at once, before the lookup could clear the name typed next.
        waitFor(() -> name.getText().length() == 0);
        name.setText("Maria Lopez");
        ((EditText) create.findViewById(R.id.input_edit_email)).setText("maria@example.com");
        ((EditText) create.findViewById(R.id.input_edit_adddress)).setText("9 Hill Road");
        create.findViewById(R.id.button_create_next).performClick();
        // The next button leads on only after its own handling completes, so the launch is
        // awaited.
        return started(create, AppointmentPurpose.class);
    }

    /** Purpose and visitor count typed; tomorrow and 10:30 picked in the screen's dialogs. */
    private static void fillPurpose(AppointmentPurpose screen, String purpose, int visitors) {
        ((EditText) screen.findViewById(R.id.input_edit_purpose)).setText(purpose);
        // Tapping the date text opens a DatePickerDialog, which pickDate finds as the latest
        // dialog.
        screen.findViewById(R.id.text_purpose_date).performClick();
        pickDate();
        screen.findViewById(R.id.text_purpose_time).performClick();
        // The time text raises a TimePickerDialog, now the newest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the time-set callback before the spinner changes; the spinner index is
        // visitors minus one, so a count of 3 selects index 2.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinner_visitors)).setSelection(visitors - 1);
    }

    private static void pickDate() {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while getMonthValue is one-based, hence the minus
        // one.
        date.updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date-set callback so the screen holds the date before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The guest name embeds the mobile number, so each extra visitor's name is distinct whenever
     * its number is.
     */
    private static void addVisitor(Activity screen, int name, int mobile, int submit, String number) {
        ((EditText) screen.findViewById(name)).setText("Guest " + number);
        ((EditText) screen.findViewById(mobile)).setText(number);
        screen.findViewById(submit).performClick();
    }

    /** Waits until the screen has started another activity, then builds that one. */
    private static <T extends Activity> T started(final Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so next can still read it afterwards.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /**
     * Picker and confirmation dialogs can be the latest dialog first, so the wait checks both the
     * type and the "Appointment Created" title.
     */
    private static SweetAlertDialog passcodeDialog() throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && "Appointment Created".equals(((SweetAlertDialog) d).getTitleText());
        });
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** host1's appointments of tomorrow as the stand-in lists them (none: empty). */
    private static JSONArray appointmentsTomorrow() throws Exception {
        // user_id 1 is host1's id, the value LoginTest finds stored in the session after logging
        // in as host1.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseURL()
                + "Visitor_management/appointment_filter?user_id=1&appointment_date=" + DAY).openConnection();
        // A 404 reply is read as no appointments for that day rather than as a failure.
        if (c.getResponseCode() == 404) return new JSONArray();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole response body one token, parsed as a JSON array.
            return new JSONArray(s.useDelimiter("\\A").next());
        }
    }
}
