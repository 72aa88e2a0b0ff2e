/*
 * Checks that a push message received by the messaging service becomes a notification that opens
 * the home screen. The service does not post at once: it schedules an RTC_WAKEUP alarm, so the
 * test fires that alarm by hand and idles the main looper before it reads the notification.
 */
package com.renvebex.koshergator.common.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvebex.koshergator.common.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KosherFirebaseMessagingServiceTest {

    @Test
    public void aPushIsShownAsANotificationThatOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The "header" and "title" extras come back as the notification's title and text.
        Intent push = new Intent(context, KosherFirebaseMessagingService.class)
                .putExtra("from", "kosher-alerts").putExtra("header", "Alert").putExtra("title", "Gummy Bears are not kosher");
        // A start command with flags 0 and start id 1 hands the push intent to the service.
        Robolectric.buildService(KosherFirebaseMessagingService.class, push).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm must be due within three seconds from now.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 3000);
        // Robolectric does not fire alarms by itself, so the alarm's pending intent is sent
        // directly.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        // The notification is looked up under id 1.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Alert", shadowOf(shown).getContentTitle().toString());
        assertEquals("Gummy Bears are not kosher", shadowOf(shown).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
