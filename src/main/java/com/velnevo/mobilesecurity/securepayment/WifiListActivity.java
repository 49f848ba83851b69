/*
 * Shows the Wi-Fi networks from one scan in a list, each labelled by how its security capabilities
 * string is classed. onCreate builds the views and shows a progress dialog for a fixed four
 * seconds. It makes sure Wi-Fi is on, or on newer releases asks for Wi-Fi and location permission,
 * then registers Receiver and binds MyAdapter to wifiList. When the scan-results broadcast
 * arrives, Receiver reads the results and unregisters itself. It turns each ScanResult into a
 * Pojo_wifi and appends it to wifiList, which the adapter shares. onStart repeats the Wi-Fi and
 * permission checks each time the screen becomes visible.
 */
package com.velnevo.mobilesecurity.securepayment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnevo.mobilesecurity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends AppCompatActivity {
    WifiManager wifiManager;
    LocationManager locationManager;
    Receiver receiver;
    RecyclerView recyclerView;
    /**
     * Set only in Receiver.onReceive and null until the first scan broadcast arrives.
     */
    List<ScanResult> scanResults;
    MyAdapter adapter;
    private SmoothProgressBar mGoogleNow;
    TextView titleView, appManagerTitleView;
    Typeface regularFont, mediumFont;
    ImageView backArrow;
    Dialog progressDialog;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; the
     * startActivityForResult calls pass the literal 1, the same value.
     */
    int requestCode = 1;

    /**
     * Backing list handed to MyAdapter; Receiver appends to this same list, so the adapter only
     * needs a notify to show new rows.
     */
    ArrayList<Pojo_wifi> wifiList = new ArrayList<>();
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);

        // The dialog inflates its own layout, so tv_success and google_now are looked up on the
        // dialog, not on the activity.
        progressDialog=new Dialog(context);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        TextView tv_success = progressDialog.findViewById(R.id.tv_success);
        tv_success.setTypeface(regularFont);

        mGoogleNow = progressDialog.findViewById(R.id.google_now);
        // Builds the bar's background from the pocket_background_colors array, using the bar's own
        // stroke width so the background matches its thickness.
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));
        backArrow=findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView=findViewById(R.id.custom_title);
        titleView.setTypeface(mediumFont);
        titleView.setVisibility(View.GONE);

        appManagerTitleView=findViewById(R.id.custom_title_app_manager);
        appManagerTitleView.setText("Insecure WiFi");
        appManagerTitleView.setVisibility(View.VISIBLE);
        appManagerTitleView.setTypeface(mediumFont);
        appManagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The dialog is dismissed after a fixed 4000 ms, whether or not scan results have arrived.
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 4000);
        // Before Android 11 (R) the activity switches Wi-Fi on itself. From R onward it either
        // asks for fine location, starts a scan, or opens the system Wi-Fi panel for the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        } else {
            if (wifiManager.isWifiEnabled()) {
                // onRequestPermissionsResult matches the result against the same requestCode
                // field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                } else {
                    wifiManager.startScan();
                }
            } else {
                // Wi-Fi is off on this branch, so the user is sent to the system Wi-Fi panel
                // instead of the app switching it on.
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI),1);
            }
        }

        recyclerView = findViewById(R.id.recyclerview);
        receiver = new Receiver();

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered once here and removes itself after the first result
        // broadcast, so the list is filled from a single scan. If none comes, onDestroy removes it.
        registerReceiver(receiver, intentFilter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(WifiListActivity.this, wifiList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Limited to API 28 and up because LocationManager.isLocationEnabled exists only from that
     * level.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == this.requestCode) {
            String msg = "";
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted but location services are off: open location settings and
                // return early, so no toast is shown.
                if (!locationManager.isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    return;
                }
                msg = "Location Permission Allowed";
            } else {
                msg = "Please Allow Permission From Setting.";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Other request codes go to the superclass so that any other permission requests still
            // get their results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        } else {
            if (wifiManager.isWifiEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                } else {
                    wifiManager.startScan();
                }
            } else {
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI),1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // onReceive unregisters and nulls receiver after the first broadcast; this check stops a
        // second unregister, which would throw IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Handles one SCAN_RESULTS_AVAILABLE_ACTION broadcast: it reads the results, unregisters
     * itself and fills wifiList.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAg1234", "INside receiver");
            scanResults = wifiManager.getScanResults();
            unregisterReceiver(this);
            // Nulling the field tells onDestroy there is nothing left to unregister.
            receiver = null;

            for (ScanResult scanResult : scanResults) {
                String secureStatus = "";
                String wifiName = "";

                Log.d("TAG!@#", scanResult.capabilities);

                // Order matters: WPA2 and WPA3 contain the substring WPA, so they must be tested
                // before the plain WPA branch. For example, [WPA2-PSK-CCMP][ESS] is SECURE,
                // [WPA-PSK-TKIP][ESS] is UNSECURE, and [ESS] falls through to OPEN_UNSECURE.
                if (scanResult.capabilities.contains("WPA3") || scanResult.capabilities.contains("WPA2")) {
                    secureStatus = getString(R.string.SECURE);
                } else if (scanResult.capabilities.contains("WPA")) {
                    secureStatus = getString(R.string.UNSECURE);
                    Log.d("TAG!@#", "WPA : " + secureStatus);
                } else if (scanResult.capabilities.contains("WEP")) {
                    secureStatus = getString(R.string.UNSECURE);
                    Log.d("TAG!@#", "WEP : " + secureStatus);
                } else {
                    secureStatus = getString(R.string.OPEN_UNSECURE);
                    Log.d("TAG!@#", "OPEN : " + secureStatus);
                }

                wifiName = scanResult.SSID;

                Log.d("TAG1200", wifiName);
                Log.d("TAG1200", scanResult.BSSID);

                Pojo_wifi pojo_wifi = new Pojo_wifi();

                pojo_wifi.setWifiName(wifiName);
                pojo_wifi.setSecureStatus(secureStatus);

                wifiList.add(pojo_wifi);
                // Called once per appended row inside the loop, on the list the adapter already
                // holds.
                adapter.notifyDataSetChanged();

            }
        }
    }

}
