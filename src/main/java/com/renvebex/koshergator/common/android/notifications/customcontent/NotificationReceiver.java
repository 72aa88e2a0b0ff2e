/*
 * Turns a broadcast carrying "title" and "content" extras into a status-bar notification.
 * onReceive passes the extras to showNotification under id 1. On Android O and later,
 * showNotification first creates a high-importance channel named after the header. It then builds
 * a tap action from getIntent, which falls back to the app's launch intent, and posts the
 * notification.
 */
package com.renvebex.koshergator.common.android.notifications.customcontent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renvebex.koshergator.common.android.R;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Read only by getIntent; while null, the package's launch intent is used instead.
     */
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Pushwoosh", "notificatoin button clicked");
        // The fixed id 1 makes each new broadcast replace the notification already shown rather
        // than add a second one.
        showNotification(context, 1, intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    public void  showNotification(Context context, int id, String header, String content){
        //Define notification manager object.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id comes from the header: "Sale" gives "Sale_channel_id_01", so each
        // distinct title gets its own channel, and a null header gives "null_channel_id_01".
        String channelId = header + "_" + "channel_id_01";
        // Notification channels exist only from API 26 on. Creating a channel with an id that
        // already exists does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            nm.createNotificationChannel(channel);
        }
        Intent intent = this.getIntent(context);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK clears
        // the app's existing task so a tap starts it afresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and refreshes its extras each time.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Create notification builder object
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, channelId);
        // Auto-cancel dismisses the notification when it is tapped, and DEFAULT_ALL applies the
        // default sound, vibration and lights.
        notifyBuilder.setAutoCancel(true)

                //Notification Settings
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_icon_new)
                .setTicker("Hearty365")

                //Set Title
                .setContentTitle(header)

                //Set Text
                .setContentText(content)

                //Set Intent
                .setContentIntent(pIntent)

                //Set Content Info
                .setContentInfo("Info");

        //Send the notification.
        nm.notify(id, notifyBuilder.build());
    }

    /**
     * Returns the intent field when set; otherwise it asks the package manager for the launch
     * intent of the package named by R.string.package_id.
     */
    private Intent getIntent(Context context) {
        // Falls back to the app's launch intent
        if (intent == null) {
            return context.getPackageManager().getLaunchIntentForPackage(context.getString(R.string.package_id));
        }
        return intent;
    }
}
