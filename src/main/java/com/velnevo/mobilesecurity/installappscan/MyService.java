package com.velnevo.mobilesecurity.installappscan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Listens for newly installed packages while it runs. isServiceRunning is true from onCreate to
 * onDestroy, which is what NotifyInstalledAppWorker reads.
 */
public class MyService extends Service {
    public static boolean isServiceRunning = false;
    public static final String CHANNEL_ID = "NOTIFICATION_CHANNEL";
    private static final String TAG = "MyService";
    private InstalledAppListenerReceiver myReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Installed apps", NotificationManager.IMPORTANCE_DEFAULT));
        myReceiver = new InstalledAppListenerReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(myReceiver, intentFilter);
        Log.d(TAG, "package listener registered");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(myReceiver);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
