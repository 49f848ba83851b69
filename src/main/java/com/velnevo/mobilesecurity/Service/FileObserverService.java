/*
 * Keeps a started service in the foreground under a low-importance notification on its own
 * channel, and does nothing else. Each start command creates the channel again, which the platform
 * ignores when the ID already exists. It then posts the notification and asks to stay started.
 */
package com.velnevo.mobilesecurity.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.velnevo.mobilesecurity.R;

/**
 * The service both file workers start. It is started with startForegroundService, so it goes
 * to the foreground with a notification on its own channel.
 */
public class FileObserverService extends Service {
    private static final String CHANNEL_ID = "FILE_OBSERVER_CHANNEL";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "File protection",
                NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("Security")
                .setContentText("File protection is on")
                .build();
        // startForeground must follow a startForegroundService call within the platform's time
        // limit, or the system treats the start as failed.
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
