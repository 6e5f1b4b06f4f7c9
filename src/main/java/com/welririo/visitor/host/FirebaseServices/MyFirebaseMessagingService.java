/*
 * Receives Firebase Cloud Messaging events for the host app. New registration tokens are handed to
 * SharedPref. For a message that carries a notification payload, onMessageReceived walks the data
 * map and saves the visitor ID, passcode, appointment ID, push notification ID and appointment
 * status whenever those keys appear, and it marks the postpone page as "Notification". It then
 * calls sendNotification, which posts a system notification that opens NotificationActivity,
 * creating the channel first on Android O and later. HomeActivity.setBadge is called inside the
 * loop, inside sendNotification and again after it returns.
 */
package com.welririo.visitor.host.FirebaseServices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.HomeActivity;
import com.welririo.visitor.host.NotificationActivity;
import com.welririo.visitor.host.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * These are instance fields, not locals. Each data entry overwrites them, so after the loop
     * they hold the last entry iterated, and they stay on the service object between messages.
     */
    String key;
    String value;

    /**
     * One SharedPref instance serves both callbacks. Each call passes either this service or its
     * application context as the Context.
     */
    SharedPref sharedPref = new SharedPref();

    /**
     * Called when the FCM registration token is generated or refreshed; the token is
     * stored in the shared preferences.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");
        sharedPref.setToken(MyFirebaseMessagingService.this, token);
    }

    /**
     * Data entries are only read inside the notification branch. A message that carries only a
     * data payload is logged, and nothing is saved or shown. When both payloads are present, the
     * data is saved first and the notification is posted last.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().keySet());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("remoteMessage", remoteMessage.toString());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getIcon());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getClickAction());


            // An empty data map skips the loop, so the postpone page keeps its old value, but the
            // notification is still posted. Keys match exactly and case-sensitively. An
            // unrecognised key saves nothing, yet it still triggers the badge and postpone-page
            // calls.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                key = entry.getKey();
                value = entry.getValue();

                Log.d(TAG, "keyss, " + key);

                if (key.equals("visitor_id")) {
                    sharedPref.setPNVisitorID(MyFirebaseMessagingService.this, value);
                    Log.d(TAG, "pnvisid, " + sharedPref.getPNVisitorID(MyFirebaseMessagingService.this));
                }
                // Runs once per data entry, before any key check. Example: a message with three
                // entries calls setBadge three times here, once inside sendNotification and once
                // after it, five times in all.
                HomeActivity.setBadge(getApplicationContext());
                if (key.equals("passcode")) {
                    sharedPref.setAppointmentPasscode(getApplicationContext(), value);
                    Log.d(TAG, "passcode saved");
                }
                if (key.equals("visitor_appointment_id")) {
                    Log.d(TAG, "" + value);
                    sharedPref.setVisitorAppointmentId(getApplicationContext(), value);
                }

                if (key.equals("push_notification_id")) {
                    Log.d(TAG, "" + value);
                    sharedPref.setPNID(getApplicationContext(), value);
                }

                if (key.equals("appointment_status")) {
                    Log.d("Firebase", "Status: " + value);
                    sharedPref.setAppointmentStatus(getApplicationContext(), value);
                }

                Log.d(TAG, "pnvisid, " + sharedPref.getPNVisitorID(MyFirebaseMessagingService.this));
                // Rewritten on every entry with the same value. Both adapters write "Activity" to
                // this setting when a card is tapped, so whichever path ran last decides the
                // stored value.
                sharedPref.setPostponePage(getApplicationContext(), "Notification");


            }

            // Body and title come from the notification payload and are passed on as they are,
            // null included.
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(),
                    remoteMessage.getData());
            HomeActivity.setBadge(getApplicationContext());

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String messageTitle, Map<String, String> messageData) {
        // With CLEAR_TOP, if NotificationActivity is already in the task, the activities above it
        // are finished and that instance receives the intent.
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        HomeActivity.setBadge(getApplicationContext());

        // Request code 0 and an equal intent are used each time, so the system may hand back the
        // same PendingIntent. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The same channel id feeds the builder and the channel created below. On Android O and
        // later, a notification posted to a channel that does not exist is not shown.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.welririo_logo)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.welririo_logo))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every message without adding channels.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 means each new message replaces the notification already shown instead of
        // stacking another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


}
