/*
 * A WorkManager job that launches FileObserverService when the app's top running process looks
 * foreground. doWork first calls isForegroundServiceAllowed, then
 * startForegroundServiceForFileObserver checks FileObserverWorker.isMyServiceRunning and sends a
 * start intent only when no instance is found, using startForegroundService on API 26 and up and
 * startService below. Exceptions are caught and logged, and the run reports success either way.
 */
package com.velnevo.mobilesecurity.worker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velnevo.mobilesecurity.Service.FileObserverService;

import java.util.List;

public class BackgroundProcessingWorker extends Worker {

    /**
     * Holds the application context from the constructor; both helpers use it for system services
     * and for starting the service.
     */
    Context context;
    public BackgroundProcessingWorker(@NonNull Context applicationContext, @NonNull WorkerParameters workerParams) {
        super(applicationContext, workerParams);
        context = applicationContext;
    }



    // Allowed unless the first running process is less important than foreground.
    private static boolean isForegroundServiceAllowed(Context context) {
        boolean allow = true;
        // Below API 28 the check is skipped and allow stays true. On newer versions only index 0
        // of getRunningAppProcesses is read; an empty list makes get(0) throw, which reaches
        // doWork's catch, so nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> recs = activityManager.getRunningAppProcesses();
                ActivityManager.RunningAppProcessInfo recInfo = recs.get(0);
                // Larger importance numbers mean less important: a process at
                // IMPORTANCE_FOREGROUND_SERVICE (125) exceeds IMPORTANCE_FOREGROUND (100) and
                // blocks the start, while 100 itself passes.
                if (recInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    allow = false;
                }
            }
        }
        return allow;
    }

    private void startForegroundServiceForFileObserver() {
        try {
            if (!FileObserverWorker.isMyServiceRunning(FileObserverService.class,context)) {
                // Create intent to start new service.
                try {
                    Intent intent = new Intent(getApplicationContext(), FileObserverService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d("Log","Exce: BPW : "+e.getMessage());
        }
    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        try {
                if (isForegroundServiceAllowed(context)) {
                    //Start ForegroundService here.
                    startForegroundServiceForFileObserver();
                }
            }catch (Exception e){
            Log.d("Log",e.getMessage());
            e.printStackTrace();
        }
        return Worker.Result.success();
    }
}
