/*
 * Provides the running-service lookup that BackgroundProcessingWorker also calls, and a worker
 * whose doWork logs and then tries to launch FileObserverService. The lookup scans
 * ActivityManager's running services by class name, and the start helper calls
 * startForegroundService only when that scan finds no match.
 */
package com.velnevo.mobilesecurity.worker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velnevo.mobilesecurity.Service.FileObserverService;

/**
 * Worker that starts FileObserverService with startForegroundService when it is not already
 * running. It always reports success.
 */
public class FileObserverWorker extends Worker {
    private Context context;

    public FileObserverWorker(@NonNull Context applicationContext, @NonNull WorkerParameters workerParams) {
        super(applicationContext, workerParams);
        context = applicationContext;
    }

    /**
     * Matches the fully qualified class name against each returned entry, with Integer.MAX_VALUE
     * as the limit so the list is not cut short; returns false when nothing matches or the list is
     * empty.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startForegroundServiceForFileObserver() {
        // The outer catch covers failures in the lookup itself, such as a null ActivityManager;
        // the inner one covers only the start call.
        try {
            if (!isMyServiceRunning(FileObserverService.class,context)) {
                // Create intent to start new service.
                try {
                    Intent intent = new Intent(context.getApplicationContext(), FileObserverService.class);
                    // From Android O on, a plain startService from the background is refused.
                    context.startForegroundService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        Log.d("Log48", "Inside doWork in FileObserverWorker");
        startForegroundServiceForFileObserver();
        return Worker.Result.success();
    }
}
