package com.evbetor.driver.common.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Foreground service that keeps the app's process in the foreground, with the background-location
 * notification (id 2001, the one AMap's enableBackgroundLocation uses), so the location frames
 * MainActivity sends through UploadLocationService keep coming while the app is in the background.
 */
public class LocationForcegroundService extends Service {
    private static final int NOTIFICATION_ID = 2001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, Utils.buildNotification(getApplicationContext()));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
