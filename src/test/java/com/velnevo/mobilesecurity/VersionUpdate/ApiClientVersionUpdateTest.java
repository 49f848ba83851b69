/*
 * Checks the version lookup against a local vendor server that is started once for the class.
 * lookUp sends a version type synchronously and returns the parsed body. A known type yields
 * status true and its version row, and an unknown type yields status false and no data.
 */
package com.velnevo.mobilesecurity.VersionUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import vendorserver.VendorServer;

public class ApiClientVersionUpdateTest {

    @BeforeClass
    public static void startVendorServer() throws Exception {
        VendorServer.start();
    }

    private ApiResponse lookUp(String versionType) throws Exception {
        // Builds a new client for each call. execute blocks until the response arrives, and body
        // is null when the call does not succeed.
        return new ApiClientVersionUpdate().getApiService()
                .getVersionInfo(new VersionTypeRequestBody(versionType)).execute().body();
    }

    @Test
    public void knownVersionTypeReturnsItsRow() throws Exception {
        ApiResponse response = lookUp("Premium");
        assertTrue(response.getStatus());
        assertEquals("2.3", response.getData().getVersion_name());
        assertEquals("23", response.getData().getVersion_code());
        assertEquals("https://antivirus-vendor.example/androidappdownload/premium.apk", response.getData().getApk_url());
    }

    @Test
    public void unknownVersionTypeReturnsStatusFalse() throws Exception {
        ApiResponse response = lookUp("Enterprise");
        assertFalse(response.getStatus());
        assertNull(response.getData());
    }
}
