/*
 * Sets up, cancels and restarts the repeating alarm that drives periodic quote notifications.
 * Every method builds the same PendingIntent, so a cancel matches what a schedule registered.
 * restartAlarm cancels first and then schedules with the hour interval saved in notification
 * settings.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {

    public static void cancelAlarm(Context context) {
        PendingIntent alarmIntent = getAlarmPendingIntent(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent);
    }

    private static PendingIntent getAlarmPendingIntent(Context context) {
        final int requestCode = 0;
        // From Android O the alarm sends a broadcast to NotificationBroadcast; on older versions
        // it starts the NotifyServiceProvider service. Request code 0 keeps a single alarm intent
        // for the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent alarmIntent = new Intent(context, NotificationBroadcast.class);
            return PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else{
            Intent serviceIntent = new Intent(context, NotifyServiceProvider.class);
            return PendingIntent.getService(context, requestCode, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    public static void restartAlarm(Context context) {
        cancelAlarm(context);
        int hoursInterval = NotificationSettings.getFrequency(context);
        scheduleAlarm(context, hoursInterval);
    }

    public static void scheduleAlarm(Context context, int hoursInterval) {
        long msPerHour = 1000L * 60 * 60;

        Calendar calendar = Calendar.getInstance();
        // The hour becomes the current hour plus the interval, at minute 0, while seconds keep
        // their current value. The lenient calendar rolls over, so 22:40 with interval 3 gives
        // 01:00 the next day.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY) + hoursInterval,
                0);

        PendingIntent pendingIntent = getAlarmPendingIntent(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // msPerHour is a long, so an interval of 3 gives 10,800,000 ms without int overflow.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), hoursInterval * msPerHour, pendingIntent);
    }
}
