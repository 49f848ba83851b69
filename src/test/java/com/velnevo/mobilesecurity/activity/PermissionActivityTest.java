/*
 * Walks the permission screen's steps under Robolectric, setting the shadow system state before
 * each screen opens. The label shows the first missing step in this order: battery exemption,
 * all-files access, notifications, then done. Tapping the card fires the request for that step.
 * open builds a fresh activity, label reads the prompt, and tap clicks the card and returns any
 * started intent.
 */
package com.velnevo.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.velnevo.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity open() {
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    private String label(PermissionActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_ask_permission)).getText().toString();
    }

    private Intent tap(PermissionActivity activity) {
        activity.findViewById(R.id.cardview_gotomainactivity).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void exemptFromBatteryOptimizations() {
        // Besides setting the exemption, this registers an external storage directory with the
        // shadow environment.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private void allFilesAccess(int mode) {
        // All-files access is an app op, so its mode is set for this app's uid and package;
        // MODE_ERRORED leaves it refused.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void launcherAsksForBatteryExemptionFirst() {
        PermissionActivity activity = open();
        assertEquals("Allow to protect the device in background", label(activity));
        Intent request = tap(activity);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The exemption request must name this package, written as package:<name>.
        assertEquals("package:" + app.getPackageName(), request.getDataString());
    }

    @Test
    public void onceExemptAsksForAllFilesAccess() {
        exemptFromBatteryOptimizations();
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        PermissionActivity activity = open();
        assertEquals("Allow all files access", label(activity));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, tap(activity).getAction());
    }

    @Test
    public void withFilesAccessAsksForNotifications() {
        exemptFromBatteryOptimizations();
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        PermissionActivity activity = open();
        assertEquals("Allow notification", label(activity));
        tap(activity);
        // Notifications are asked for through a runtime permission request, not a settings intent,
        // so the test reads the last request instead of a started activity.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withEverythingGrantedStoresDoneAndOpensTheWizard() {
        exemptFromBatteryOptimizations();
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity activity = open();
        assertEquals("Done", label(activity));
        // The flag is stored as the string true, under the key AppConstants.permissiondone names,
        // in the package-named private file that SharePref also opens.
        assertEquals("true", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("permissiondone", null));
        activity.findViewById(R.id.cardview_gotomainactivity).performClick();
        // Advancing the looper by 2.6 seconds lets a delayed start run before the wizard intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(RegWizardUserOption.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
