/*
 * Builds the ongoing, low-importance notification for background location. On Android 8.0 (API 26)
 * and later it first registers the notification channel the builder posts to, because a
 * notification on those versions needs an existing channel.
 */
package com.evbetor.driver.common.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evbetor.driver.R;

/**
 * The notification that keeps background location going: shown by LocationForcegroundService and
 * handed to AMap's enableBackgroundLocation.
 */
public class Utils {
    private static final String CHANNEL_ID = "background_location";

    public static Notification buildNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Calling this on each build is allowed. An existing channel with the same id keeps
            // its user settings rather than being reset.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "后台定位", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("正在后台定位")
                .setOngoing(true)
                .build();
    }
}
