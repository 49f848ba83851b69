/*
 * A worker that launches MyService as a foreground service when MyService's static
 * isServiceRunning flag is false. The check relies on MyService keeping that flag current, since
 * no running-service lookup is made here, and each step is logged at error level under the tag
 * Inside.
 */
package com.velnevo.mobilesecurity.worker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velnevo.mobilesecurity.installappscan.InstalledAppListenerReceiver;
import com.velnevo.mobilesecurity.installappscan.MyService;

public class NotifyInstalledAppWorker extends Worker {
    private InstalledAppListenerReceiver myReceiver;
    private String TAG = "MyService" ;
    private String CHANNEL_ID = "NOTIFICATION_CHANNEL";
    private Context context;
    public static boolean isServiceRunning = false;
    public NotifyInstalledAppWorker(@NonNull Context applicationContext, @NonNull WorkerParameters workerParams) {
        super(applicationContext, workerParams);
        context = applicationContext;
        Log.e("Inside","NotifyInstalledAppWorker costructor");
    }
    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.e("Inside", "NotifyInstalledAppWorker doWork()");
            // Reads MyService's flag, not the field declared in this class; a stale true means no
            // start is attempted on this run.
            if (!MyService.isServiceRunning)
            {
                Log.e("Inside", "!MyService.isServiceRunning");
                Intent serviceIntent = new Intent( context, MyService.class);
                // From Android O on, a plain startService from the background is refused.
                context.startForegroundService(serviceIntent);
                Log.e("Inside", "!MyService.isServiceRunning after context.startForegroundService(serviceIntent);");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Success is returned even if startForegroundService threw, so this run is never retried.
        return Result.success();
    }

    /**
     * Only delegates to Worker; nothing is cleaned up when WorkManager stops this job.
     */
    @Override
    public void onStopped() {
        super.onStopped();
    }
}
