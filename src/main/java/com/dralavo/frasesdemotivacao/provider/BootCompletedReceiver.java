/*
 * After device boot, restores the repeating notification alarm when notifications are enabled,
 * which they are by default. AlarmManager alarms do not survive a reboot.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootCompletedReceiver", "onReceive");

        String debugInfo;

        if (NotificationSettings.isNotificationsEnabled(context)) {
            try {
                Log.d("BootCompletedReceiver", "Restating AlarmNotification...");
                AlarmScheduler.restartAlarm(context);
                // Returning here skips the debug log, which is written only in the disabled or
                // failure cases.
                return;
            } catch (Exception e) {
                debugInfo = "AlarmNotification\n" + e.getMessage();
            }
        } else {
            debugInfo = "NotificationDisabled";
        }

        Log.d("BootCompletedReceiver", debugInfo);
    }
}
