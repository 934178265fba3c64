/*
 * Builds and posts a notification showing a random quote; tapping it opens MainActivity with that
 * quote's id. Vibration and sound follow the saved notification settings. Any error while picking
 * the quote or posting the notification is logged and dropped.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dralavo.frasesdemotivacao.MainActivity;
import com.dralavo.frasesdemotivacao.R;

import app.model.Message;

public class NotificationHelper {

    /**
     * Intent extra key under which the tapped notification passes the message id.
     */
    public static String extraNotifyMessage = "EXTRA_NOTIFY_MESSAGE";

    public static void showNotification(Context context) {
        Log.d("ShowNotification", "show started");
        try {
            Message message = MessagePicker.getRandomMessage(context);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra(extraNotifyMessage, message.getId());

            int requestCode = 0;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so a tap carries the latest quote's id.
            PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id matches the channel created below on Android O and later, where a
            // notification needs an existing channel to be shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mensagensevangelicas");
            builder.setSmallIcon(R.drawable.ic_logo_white_24dp);
            builder.setContentTitle(context.getString(R.string.notification_title));
            builder.setContentText(message.getText());
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setAutoCancel(true);

            if (NotificationSettings.isVibrateEnabled(context)) {
                // The pattern starts with a 500 ms pause, then vibrates for 500 ms.
                long[] vibrate = {500, 500};
                builder.setVibrate(vibrate);
            }

            if (NotificationSettings.isRingtoneEnabled(context)) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            builder.setContentIntent(intent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "mensagensevangelicas";
                String channelName = context.getString(R.string.app_name);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                // Creating a channel that already exists does not add a second one, so this can
                // run for every notification.
                notificationManager.createNotificationChannel(mChannel);
            }

            // The fixed id 722 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(722, builder.build());

            Log.d("ShowNotification", "show finished");
        } catch (Exception e) {
            Log.d("ShowNotification", "Error on show:\n" + e.getMessage());
        }
    }

}
