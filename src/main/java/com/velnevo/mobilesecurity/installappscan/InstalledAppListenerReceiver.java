/*
 * Turns each package-added broadcast it receives into a notification on MyService's channel that
 * clears when tapped and shows the package name.
 */
package com.velnevo.mobilesecurity.installappscan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.velnevo.mobilesecurity.R;

/**
 * Posts a notification naming each package that is installed.
 */
public class InstalledAppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package:<name> data URI, so the scheme-specific part is the
        // bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        Notification notification = new NotificationCompat.Builder(context, MyService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("New app installed")
                .setContentText(packageName)
                .setAutoCancel(true)
                .build();
        // The name's hash is the notification ID, so a second install of the same package replaces
        // its earlier notification.
        context.getSystemService(NotificationManager.class).notify(packageName.hashCode(), notification);
    }
}
