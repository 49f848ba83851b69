/*
 * Registers a receiver for package-added broadcasts for as long as the service lives, and keeps
 * itself in the foreground with its own notification. onCreate creates the channel, which
 * InstalledAppListenerReceiver also posts to, and registers the receiver. onStartCommand promotes
 * the service, and onDestroy unregisters the receiver. The static running flag brackets that
 * lifetime.
 */
package com.velnevo.mobilesecurity.installappscan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velnevo.mobilesecurity.R;

/**
 * Listens for newly installed packages while it runs. isServiceRunning is true from onCreate to
 * onDestroy, which is what NotifyInstalledAppWorker reads. NotifyInstalledAppWorker starts it with
 * startForegroundService, so it goes to the foreground with a notification on its channel.
 */
public class MyService extends Service {
    /**
     * Static, so the worker can read it directly; it tracks the service instance's lifetime, not
     * whether the service is in the foreground.
     */
    public static boolean isServiceRunning = false;
    public static final String CHANNEL_ID = "NOTIFICATION_CHANNEL";
    private static final String TAG = "MyService";
    private static final int NOTIFICATION_ID = 2;
    private InstalledAppListenerReceiver myReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        // The channel must exist before either notification uses it; creating it again with the
        // same ID changes nothing.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Installed apps", NotificationManager.IMPORTANCE_DEFAULT));
        myReceiver = new InstalledAppListenerReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without a data scheme the filter would not match, because package-added broadcasts carry
        // a package: data URI.
        intentFilter.addDataScheme("package");
        registerReceiver(myReceiver, intentFilter);
        Log.d(TAG, "package listener registered");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("Security")
                .setContentText("Watching for new apps")
                .build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered when the service is
        // destroyed is leaked.
        unregisterReceiver(myReceiver);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
