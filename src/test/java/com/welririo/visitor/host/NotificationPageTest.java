/*
 * Checks the notification bell on the home toolbar and the page it opens. Appointments whose
 * passcode is generated give host1 unread notifications, which the badge counts and the page lists
 * in black. Tapping one opens its detail, and going Back reaches home, where the badge has dropped
 * by one and the read row now shows gray. A host with no notifications gets the empty panel, with
 * the list and progress hidden.
 */
package com.welririo.visitor.host;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest extends AppTest {

    @Test
    public void bellListsUnreadNotificationsAndATapMarksOneRead() throws Exception {
        // Two appointments for host1 whose passcode is generated, as the create-appointment screens do.
        passcode(appointment("Maya Rao", "9000000100", "15-03-2030 11:00:00"));
        passcode(appointment("Tom Hill", "9000000101", "15-03-2030 11:00:00"));
        HomeActivity home = login("host1", "host1pass");
        // The badge is filled after login finishes loading, so its count is awaited.
        waitFor(() -> "2".equals(badgeOf(home)));

        NotificationPage page = openBell(home);
        RecyclerView list = page.findViewById(R.id.recycler_notifications);
        // Waiting for two adapter items, then idling the main looper, ensures both rows are laid
        // out before they are searched.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView tom = row(list, "Tom Hill"), maya = row(list, "Maya Rao");
        assertEquals(Color.BLACK, tom.getCurrentTextColor());
        assertEquals(Color.BLACK, maya.getCurrentTextColor());

        ((View) tom.getParent().getParent()).performClick(); // the row's card
        // Tapping the row's card opens the detail for that notification.
        NotificationActivity details = next(page, NotificationActivity.class);
        TextView shownName = details.findViewById(R.id.detail_name);
        waitFor(() -> "Tom Hill".equals(shownName.getText().toString()));

        // Back leads home, whose badge now counts one; the bell's page shows the read row gray.
        details.onBackPressed();
        // Back from a notification's detail starts the home screen, rebuilt here with a fresh
        // badge.
        HomeActivity again = next(details, HomeActivity.class);
        waitFor(() -> "1".equals(badgeOf(again)));
        NotificationPage reloaded = openBell(again);
        RecyclerView list2 = reloaded.findViewById(R.id.recycler_notifications);
        waitFor(() -> list2.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the tapped notification turned gray; the other stays black as unread.
        assertEquals(Color.GRAY, row(list2, "Tom Hill").getCurrentTextColor());
        assertEquals(Color.BLACK, row(list2, "Maya Rao").getCurrentTextColor());
    }

    @Test
    public void hostWithoutNotificationsSeesTheEmptyPanel() throws Exception {
        // host1 has one; host2 none.
        passcode(new String[]{"1", "1"});
        // host2 is used so host1's notification cannot appear on the page.
        HomeActivity home = login("host2", "host2pass");
        NotificationPage page = openBell(home);
        View empty = page.findViewById(R.id.layout_no_notifications);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recycler_notifications).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.notification_progress).getVisibility());
    }

    private static View bell(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The bell is the action view of the toolbar's notification menu item, holding the badge.
        return MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_notification));
    }

    private static String badgeOf(HomeActivity home) {
        TextView badge = bell(home).findViewById(R.id.notification_badge);
        // A hidden badge yields null, so a condition on "2" or "1" fails until the badge is shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static NotificationPage openBell(HomeActivity home) {
        bell(home).performClick();
        return next(home, NotificationPage.class);
    }

    /** The message view of the row about the given visitor. */
    private static TextView row(RecyclerView list, String visitor) {
        // Matches by the message beginning with the visitor's name; no match throws an
        // AssertionError naming that visitor.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.notification_message);
            if (message.getText().toString().startsWith(visitor)) return message;
        }
        throw new AssertionError("no row for " + visitor);
    }
}
