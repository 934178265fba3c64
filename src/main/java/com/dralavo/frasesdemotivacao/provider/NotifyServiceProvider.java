/*
 * Runs as a started service that passes each start to NotificationHelper and then stops itself.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The alarm's target before Android O: posts one notification and stops.
 */
public class NotifyServiceProvider extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper.showNotification(this);
        stopSelf(startId);
        // START_NOT_STICKY stops the system from restarting the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
