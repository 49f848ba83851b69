/*
 * Takes the user, one step at a time and in a fixed order, through battery-optimization exemption,
 * storage access (all-files access on Android 11 and up, write-external-storage below), and on
 * Android 13 and up notification posting. The visibility of each check-mark ImageView doubles as
 * the record of what is granted. checkPermissions sets the marks from the live state and updates
 * the prompt text, while requestAppPermissions, run on each tap of the bottom card, asks only for
 * the first missing item. onResume and both result callbacks rerun checkPermissions. Once the
 * needed marks show, the permissiondone preference is written, and a tap moves on to
 * RegWizardUserOption.
 */
package com.velnevo.mobilesecurity.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnevo.mobilesecurity.R;
import com.velnevo.mobilesecurity.fastscan.AppConstants;
import com.velnevo.mobilesecurity.fastscan.util.SharePref;

public class PermissionActivity extends AppCompatActivity {

    RelativeLayout rl_notification, rl_full_storage, rl_battery, rl_ext_storage;
    CardView card_notification, card_full_storage, card_battery, card_ext_storage;
    /**
     * Each mark is shown only while its permission is held, and both check methods read these
     * visibilities back as grant flags.
     */
    ImageView imgv_notification, imgv_storage, imgv_battery, imgv_manage_storage;
    CardView cardview_gotomainactivity;
    TextView txt_ask_permission;
    ProgressBar progress_white;
    /**
     * Request codes that the result callbacks compare to tell which prompt answered.
     */
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1001;
    private static final int REQUEST_MANAGE_ALL_FILES_ACCESS_PERMISSION = 1002;
    private static final int REQUEST_NOTIFICATION_ACCESS = 1003;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1004;
    LogcatToFile logcatToFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // Set up before checkPermissions, which may write the permissiondone flag.
        SharePref.init(this);
        logcatToFile = new LogcatToFile();


        rl_notification = findViewById(R.id.rl_notification);
        rl_full_storage = findViewById(R.id.rl_full_storage);
        rl_battery = findViewById(R.id.rl_battery);
        rl_ext_storage = findViewById(R.id.rl_ext_storage);
        card_notification = findViewById(R.id.card_notification);
        card_full_storage = findViewById(R.id.card_full_storage);
        card_battery = findViewById(R.id.card_battery);
        card_ext_storage = findViewById(R.id.card_ext_storage);

        imgv_battery = findViewById(R.id.imgv_battery);
        imgv_manage_storage = findViewById(R.id.imgv_manage_storage);
        imgv_storage = findViewById(R.id.imgv_storage);
        imgv_notification = findViewById(R.id.imgv_notification);

        txt_ask_permission = findViewById(R.id.txt_ask_permission);
        progress_white = findViewById(R.id.progress_white);

        cardview_gotomainactivity = findViewById(R.id.cardview_gotomainactivity);
        cardview_gotomainactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAppPermissions();
            }
        });
        // First pass sets the marks and the prompt before any tap; onResume runs it again straight
        // after, as part of the launch lifecycle.
        checkPermissions();
    }

    /**
     * Each call asks for at most one missing item and returns, so every tap moves the user forward
     * by one step. When nothing is missing, it writes permissiondone, shows "Done" and opens
     * RegWizardUserOption after a delay.
     */
    private void requestAppPermissions() {

        if (!isIgnoringBatteryOptimizations()) {
            requestIgnoreBatteryOptimizations();
            return;
        }

        imgv_battery.setVisibility(View.VISIBLE);

        // Android 11 (R) and up use the all-files access settings screen; older versions use the
        // runtime write-storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!isManageAllFilesAccessGranted()) {
                requestManageAllFilesAccessPermission();
                return;
            }
            imgv_manage_storage.setVisibility(View.VISIBLE);
        } else {
            if (!isWriteExternalStorageAllowed()) {
                requestWriteExternalStoragePermission();
                return;
            }
            imgv_storage.setVisibility(View.VISIBLE);
        }

        // There is no return after asking, because the dialog is asynchronous. The final check
        // below then depends on the notification mark, which the result callback updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPostNotificationsPermissionGranted()) {
                askPostNotification();
            } else {
                imgv_notification.setVisibility(View.VISIBLE);
            }
        }


        // && binds before ||, so this passes when the battery and write-storage marks both show,
        // or when the all-files mark shows by itself. Example: on Android 12 with battery
        // exemption and all-files access granted, the right operand is true, and with no
        // notification step below 13 the else branch finishes the flow.
        if ((imgv_battery.getVisibility()==View.VISIBLE)&&(imgv_storage.getVisibility()==View.VISIBLE)||imgv_manage_storage.getVisibility()==View.VISIBLE) {

            // Android 13 and up also need the notification mark before completing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    if (imgv_notification.getVisibility()==View.VISIBLE) {

                        SharePref.write(AppConstants.permissiondone, "true");
                        txt_ask_permission.setText("Done");
                        progress_white.setVisibility(View.VISIBLE);
                        // Waits 2600 ms showing progress before opening the next screen. This
                        // activity is not finished, so it stays on the back stack. SINGLE_TOP keeps
                        // repeated taps from opening the next screen more than once.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PermissionActivity.this, RegWizardUserOption.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }, 2600);

                    }



            } else {
                // Below Android 13 there is no notification step, so passing the check above is
                // enough.
                SharePref.write(AppConstants.permissiondone,"true");
                txt_ask_permission.setText("Done");
                progress_white.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PermissionActivity.this, RegWizardUserOption.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }, 2600);
            }

        }

    }
    /**
     * Reflects the live grant state without prompting. It walks the same order as
     * requestAppPermissions, hides the first missing mark, shows the matching prompt text and
     * stops. When everything passes, it writes permissiondone and shows "Done" but does not
     * navigate; moving on still takes a tap on the card.
     */
    private void checkPermissions() {
        try {
            Thread.sleep(500);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // An earlier missing step returns here, so the marks for later steps keep whatever
        // visibility they already had.
        if (!isIgnoringBatteryOptimizations()) {
            txt_ask_permission.setText("Allow to protect the device in background");
            imgv_battery.setVisibility(View.GONE);
           return;
        }

        imgv_battery.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!isManageAllFilesAccessGranted()) {
                txt_ask_permission.setText("Allow all files access");
                imgv_manage_storage.setVisibility(View.GONE);
                return;
            }
            imgv_manage_storage.setVisibility(View.VISIBLE);
        } else {
            if (!isWriteExternalStorageAllowed()) {
                txt_ask_permission.setText("Allow storage access");
                imgv_storage.setVisibility(View.GONE);
                return;
            }
            imgv_storage.setVisibility(View.VISIBLE);
        }

        // Unlike requestAppPermissions, a missing notification grant returns here, so
        // permissiondone is not written from this method while it is missing on Android 13 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPostNotificationsPermissionGranted()) {
                txt_ask_permission.setText("Allow notification");
                imgv_notification.setVisibility(View.GONE);
                return;
            } else {
                imgv_notification.setVisibility(View.VISIBLE);
            }
        }


        // Same test as in requestAppPermissions; here it only records completion and updates the
        // text.
        if ((imgv_battery.getVisibility() == View.VISIBLE) && (imgv_storage.getVisibility() == View.VISIBLE) || imgv_manage_storage.getVisibility() == View.VISIBLE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                if (imgv_notification.getVisibility() == View.VISIBLE) {

                    SharePref.write(AppConstants.permissiondone, "true");
                    txt_ask_permission.setText("Done");

                }
            } else {
                SharePref.write(AppConstants.permissiondone, "true");
                txt_ask_permission.setText("Done");

            }
        }
    }
    /**
     * Started without a request code, so the outcome is picked up by the checkPermissions call in
     * onResume when the user returns. If the app is already exempt, it opens the general
     * optimization list instead of the per-app request dialog.
     */
    private void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        startActivity(intent);
    }

    /**
     * The result arrives in onActivityResult under REQUEST_MANAGE_ALL_FILES_ACCESS_PERMISSION. The
     * version guard is repeated because this settings action only exists from Android 11.
     */
    private void requestManageAllFilesAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        }
    }


    /**
     * The answer comes back in onRequestPermissionsResult under REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    private void requestWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }



    /**
     * A null PowerManager counts as not exempt.
     */
    private boolean isIgnoringBatteryOptimizations() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * Returns false below Android 11, where all-files access does not exist; callers only ask from
     * R upward.
     */
    private boolean isManageAllFilesAccessGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }


    /**
     * Returns false below Android 13; every caller checks the version first.
     */
    public boolean isPostNotificationsPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED;
        }

        return false;
    }

    /**
     * Prompt for {@link Manifest.permission#POST_NOTIFICATIONS} permission
     */
    public void askPostNotification() {
        // Shows no dialog when the permission is already granted or the device is below Android
        // 13.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION_ACCESS
            );
        }
    }
    /**
     * Consulted only on devices below Android 11.
     */
    private boolean isWriteExternalStorageAllowed() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows only the cards that apply to this Android version and then rechecks, so coming back
     * from any settings screen refreshes the marks and the prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            card_full_storage.setVisibility(View.VISIBLE);
            card_ext_storage.setVisibility(View.GONE);
        }else
        {
            card_full_storage.setVisibility(View.GONE);
            card_ext_storage.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            card_notification.setVisibility(View.VISIBLE);
        }else
        {
            card_notification.setVisibility(View.GONE);
        }

        checkPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mark set here is provisional: checkPermissions below re-reads the live state for
        // every step it reaches.
        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            if (resultCode == RESULT_OK) {
                imgv_battery.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_MANAGE_ALL_FILES_ACCESS_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                imgv_manage_storage.setVisibility(View.VISIBLE);            }
        }
        checkPermissions();
    }

    /**
     * grantResults can be empty when the request is interrupted, hence the length check before
     * indexing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    imgv_storage.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    Log.d("Log"," "+e.getMessage());
                }
            }
        }
        else if (requestCode == REQUEST_NOTIFICATION_ACCESS) {
            // Reads the live grant rather than grantResults.
            if (isPostNotificationsPermissionGranted()) {
                imgv_notification.setVisibility(View.VISIBLE);
            }
        }
        // Runs for every request code, so the prompt moves on to the next missing step after any
        // answer.
        checkPermissions();
    }
}
