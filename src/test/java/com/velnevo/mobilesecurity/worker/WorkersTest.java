/*
 * Checks when each worker starts its service by calling the worker's doWork directly through
 * TestWorkerBuilder and taking the next service intent the shadow application recorded. Running
 * services and this app's process importance are faked through the shadow ActivityManager.
 * inBackground stands for an app whose startService throws, so a worker that relies on
 * startService there fails its run. Services a worker started are then built with Robolectric to
 * check their foreground notification or, for MyService, its static isServiceRunning flag and its
 * reaction to a newly added package.
 */
package com.velnevo.mobilesecurity.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;

import com.velnevo.mobilesecurity.Service.FileObserverService;
import com.velnevo.mobilesecurity.installappscan.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = app.getSystemService(ActivityManager.class);

    /** The application as Android 8 and later treat it in the background: startService is refused. */
    private final Context inBackground = new ContextWrapper(app) {
        @Override
        public ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
        }
    };

    /** Runs the worker and returns the service it started, if any. */
    private <W extends Worker> Intent run(Class<W> type) {
        return run(type, app);
    }

    private <W extends Worker> Intent run(Class<W> type, Context context) {
        // doWork runs on the test thread and must return success; the executor only fills the
        // builder's background executor.
        assertEquals(ListenableWorker.Result.success(),
                TestWorkerBuilder.from(context, type, Executors.newSingleThreadExecutor()).build().doWork());
        // The queue sits on the application even when context is inBackground, because the wrapper
        // passes every call except startService through to it; taking the intent removes it, so
        // null means this run started nothing.
        return shadowOf(app).getNextStartedService();
    }

    private void fileObserverServiceRunning() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, FileObserverService.class);
        // setServices replaces the list that getRunningServices returns, so the worker sees
        // FileObserverService as already running.
        shadowOf(activityManager).setServices(Collections.singletonList(service));
    }

    private void appImportance(int importance) {
        // A single process for this package and pid; only its importance changes between cases.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void fileObserverWorkerStartsTheServiceUnlessItRuns() {
        assertEquals(FileObserverService.class.getName(), run(FileObserverWorker.class).getComponent().getClassName());
        fileObserverServiceRunning();
        // Once the service is listed as running, a second run starts nothing.
        assertNull(run(FileObserverWorker.class));
    }

    @Test
    public void fileAndInstalledAppWorkersStartForegroundServicesFromTheBackground() {
        // The run succeeds and still yields an intent even though startService on this context
        // throws, so the service is started through a different call.
        Intent started = run(FileObserverWorker.class, inBackground);
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());

        // The flag is static, so it is reset before the worker reads it rather than left as
        // another test set it.
        MyService.isServiceRunning = false;
        started = run(NotifyInstalledAppWorker.class, inBackground);
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The service is created from that intent and given one start command; the foreground
        // notification shows it called startForeground.
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void backgroundWorkerStartsTheForegroundServiceOnlyFromTheForeground() {
        // With the app in the foreground the worker starts FileObserverService, which then posts a
        // foreground notification.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent started = run(BackgroundProcessingWorker.class);
        assertEquals(FileObserverService.class.getName(), started.getComponent().getClassName());
        FileObserverService service = Robolectric.buildService(FileObserverService.class, started)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // As a cached process the app counts as background, and nothing is started.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertNull(run(BackgroundProcessingWorker.class));
        // Back in the foreground but with the service listed as running, nothing starts either, so
        // the worker needs both conditions.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        fileObserverServiceRunning();
        assertNull(run(BackgroundProcessingWorker.class));
    }

    @Test
    public void installedAppWorkerStartsMyServiceWhichNotifiesNewPackages() {
        MyService.isServiceRunning = false;
        assertEquals(MyService.class.getName(), run(NotifyInstalledAppWorker.class).getComponent().getClassName());
        // create runs onCreate, which sets the static flag, and after that the worker declines to
        // start a second copy.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        assertTrue(MyService.isServiceRunning);
        assertNull(run(NotifyInstalledAppWorker.class));

        // Idling the main looper delivers the broadcast; the first notification posted must carry
        // the new package's name, taken from the part of the URI after package:.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("NOTIFICATION_CHANNEL", notification.getChannelId());
        assertEquals("com.example.newapp", shadowOf(notification).getContentText());

        // destroy runs onDestroy, which clears the flag again.
        service.destroy();
        assertFalse(MyService.isServiceRunning);
    }
}
