/*
 * Receives Firebase Cloud Messaging messages and, when one carries a data payload, schedules an
 * exact wall-clock alarm three seconds ahead. The alarm broadcasts to NotificationReceiver, which
 * shows the payload as a notification. A message carrying a notification payload has its body
 * logged and nothing else is done with it.
 */
package com.renvebex.koshergator.common.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvebex.koshergator.common.android.notifications.customcontent.NotificationReceiver;

import java.util.Calendar;

public class KosherFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("KOSHERGATOR-common", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("KOSHERGATOR-common", "Message data payload: " + remoteMessage.getData());
            final Intent notifyIntent = new Intent(this, NotificationReceiver.class);

            // The payload's "header" key becomes the "title" extra and its "title" key becomes the
            // "content" extra, so the names shift by one between the message and the notification.
            notifyIntent.putExtra("title", remoteMessage.getData().get("header"));
            notifyIntent.putExtra("content", remoteMessage.getData().get("title"));

            // Show the notification through the receiver a few seconds from now
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Request code 1 and the same target make every message map to one PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras with the newest payload.
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Cancelling first drops any alarm still pending, so two messages within three seconds
            // produce one broadcast carrying the later message's text.
            am.cancel(broadcast);
            Calendar cal = Calendar.getInstance();
            // Example: a message handled at time T fires the broadcast at T plus 3000 ms;
            // RTC_WAKEUP wakes the device if it is asleep.
            cal.add(Calendar.SECOND, 3);
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("KOSHERGATOR-common", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
