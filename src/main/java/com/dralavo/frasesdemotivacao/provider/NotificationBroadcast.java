/*
 * Receives the repeating alarm broadcast scheduled on Android O and later and shows a quote
 * notification.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationBroadcast", "onReceive");
        NotificationHelper.showNotification(context);
    }

}
