/*
 * Drives the Firebase messaging service directly under Robolectric, in one test whose steps depend
 * on their order. A new token is stored in SharedPref. A message with only data keys posts no
 * notification. A second message repeats those data keys and adds notification keys: it stores
 * each data field, posts exactly one notification whose tap opens NotificationActivity, and leaves
 * state that sends a newly launched splash screen to NotificationActivity.
 */
package com.welririo.visitor.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.FirebaseServices.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void pushStoresTokenAndFieldsAndNotifies() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // SharedPref's getters take a Context, and the service itself is passed as that Context in
        // each check below.
        SharedPref pref = new SharedPref();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onNewToken("token-42");
        assertEquals("token-42", pref.getToken_2(service));

        Bundle data = new Bundle();
        data.putString("visitor_id", "1");
        data.putString("passcode", "483920");
        data.putString("visitor_appointment_id", "7");
        data.putString("push_notification_id", "9");
        data.putString("appointment_status", "Pending");
        service.onMessageReceived(new RemoteMessage(data));
        // The first message carries only data keys, and the assertion checks that nothing was
        // posted for it.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The copy keeps the same five data fields. The gcm.n.e flag together with the gcm.n.title
        // and gcm.n.body keys is what RemoteMessage reads as a notification payload.
        Bundle message = new Bundle(data);
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New visitor");
        message.putString("gcm.n.body", "Peter Lane is waiting");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("1", pref.getPNVisitorID(service));
        assertEquals("483920", pref.getAppointmentPasscode(service));
        assertEquals("7", pref.getVisitorAppointmentId(service));
        assertEquals("9", pref.getPNID(service));
        assertEquals("Pending", pref.getAppointmentStatus(service));
        // "Notification" was not among the keys sent, so the service stores this postpone-page
        // value itself when such a message arrives.
        assertEquals("Notification", pref.getPostponePage(service));

        // The count is exactly one because the data-only message above added none.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New visitor", "" + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Peter Lane is waiting", "" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A splash screen launched after the push must start NotificationActivity next, so the
        // stored push state decides where the app opens.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
