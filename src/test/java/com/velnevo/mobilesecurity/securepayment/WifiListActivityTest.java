/*
 * Tests the network list screen under Robolectric. Scan results placed in the shadow WifiManager
 * arrive through a scan broadcast and must appear as rows with a status label. Permission results
 * must produce the matching toast.
 */
package com.velnevo.mobilesecurity.securepayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnevo.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a scan result with a name and a capability string; the BSSID is fixed because only
     * the name and security are checked.
     */
    private static ScanResult network(String name, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = name;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void scanResultsAreListedWithTheirSecurity() {
        List<ScanResult> results = new ArrayList<>();
        results.add(network("Home", "[WPA2-PSK-CCMP][ESS]"));
        results.add(network("Cafe", "[WPA-PSK-TKIP][ESS]"));
        results.add(network("Old router", "[WEP][ESS]"));
        results.add(network("Airport", "[ESS]"));
        // The results are set before the activity opens, and the broadcast is sent once the
        // activity is set up.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Without a measured and laid-out size, the RecyclerView creates no child rows to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // WPA2 counts as secure, WPA and WEP as unsecure, and a result with no security tokens as
        // open. The rows keep the scan order.
        String[][] expected = {{"Home", "Secure"}, {"Cafe", "Unsecure"}, {"Old router", "Unsecure"}, {"Airport", "Open (Unsecure)"}};
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tv_secure_status)).getText().toString());
        }
    }

    @Test
    public void locationPermissionResultIsToasted() {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With request code 1, a granted result shows one toast and a denied result shows the
        // other.
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Location Permission Allowed", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission From Setting.", ShadowToast.getTextOfLatestToast());
    }
}
