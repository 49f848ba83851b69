/*
 * Runs TopupValidityActivity under Robolectric with a stored licence in LoginPrefs and checks what
 * reaches the loopback VendorServer and what the user sees. open writes the preferences and builds
 * the activity, topUp types a new key and clicks the button, and await idles the main looper until
 * a condition holds. The server's bodies and soapActions maps keep the last request per path, and
 * open clears bodies so each test sees only its own requests. The server refuses every licence, so
 * the tests follow refusals and local rejections, not a successful top-up.
 */
package com.velnevo.mobilesecurity.topupvalidity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevo.mobilesecurity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class TopupValidityActivityTest {
    /**
     * Shared by all tests; VendorServer.start returns one instance per JVM, so its proxy and trust
     * store properties are set once.
     */
    private static VendorServer server;

    @BeforeClass
    public static void startVendorServer() throws Exception {
        server = VendorServer.start();
    }

    private TopupValidityActivity open(String savedNewKey) {
        // Clearing first means a body found later was sent by the activity built below;
        // soapActions is not cleared, so its values may come from an earlier test.
        server.bodies.clear();
        // commit writes synchronously, so the values are stored before setup runs onCreate; the
        // second test shows that a typed key equal to topup_new_key is refused as already updated.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("ExpiryDate", "2027-03-31").putString("LicKey", "M-OLDKEY000001")
                .putString("CustName", "Test User").putString("CustEmail", "user@example.com")
                .putString("CustomerMobNo", "5550100123").putString("IMEICode_OR_DeviceId", "device-42")
                .putString("InstallationCode", "INST-7788").putString("topup_new_key", savedNewKey).commit();
        // setup takes the activity through create, start and resume, so the form is already filled
        // when it returns.
        return Robolectric.buildActivity(TopupValidityActivity.class).setup().get();
    }

    private static String text(TopupValidityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void topUp(TopupValidityActivity activity, String newKey) {
        ((EditText) activity.findViewById(R.id.etNewKey)).setText(newKey);
        activity.findViewById(R.id.btn_top_up).performClick();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 20 ms, so about 10 s in all;
        // idling runs the results that background threads posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitToast(String expected) throws InterruptedException {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The refused top-up call hides its progress dialog. */
    private static void awaitTopUpRefused() throws InterruptedException {
        // Done when the top-up path has received a body and the newest dialog is hidden, which
        // keeps the test running until that request has been answered.
        await(() -> server.bodies.containsKey(VendorServer.TOPUP) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storedLicenceFillsTheFormAndTheKeyCheckRefusesTheNewKey() throws Exception {
        TopupValidityActivity activity = open(" ");
        assertEquals("Current Expiry Date :2027-03-31", text(activity, R.id.tv_current_exp_date));
        assertEquals("M-OLDKEY000001", text(activity, R.id.etOldKey));
        assertEquals("Test User", text(activity, R.id.etName));
        assertEquals("user@example.com", text(activity, R.id.etEmail));
        assertEquals("5550100123", text(activity, R.id.etMobileNumber));
        assertEquals("device-42", text(activity, R.id.etActivationCode));
        assertEquals("INST-7788", text(activity, R.id.etInstallationCode));

        topUp(activity, "M-NEWKEY000002");
        // Right after the click the button stops being clickable while the key check runs; it is
        // clickable again once the refusal toast has appeared.
        assertFalse(activity.findViewById(R.id.btn_top_up).isClickable());
        awaitToast("Enter Valid License Key.Key Not Found / Invalid");
        // The key check posts form-encoded data whose first field is activated_key carrying the
        // typed key.
        assertTrue(server.bodies.get(VendorServer.KEY_EXPIRY).startsWith("activated_key=M-NEWKEY000002"));
        assertTrue(activity.findViewById(R.id.btn_top_up).isClickable());
        awaitTopUpRefused();
    }

    @Test
    public void emptyOrAlreadyUsedNewKeyIsRejectedAtOnce() throws Exception {
        topUp(open(" "), "");
        // Read without waiting, so the empty key is rejected during the click itself.
        assertEquals("New key is empty.", ShadowToast.getTextOfLatestToast());
        // Even with the empty key a top-up request still reaches the server, and the test waits
        // for it to end.
        awaitTopUpRefused();
        // A saved topup_new_key equal to the typed key makes the click report the licence as
        // already updated, again without waiting.
        topUp(open("M-KEY3"), "M-KEY3");
        assertEquals("License Already updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationSendsTheFormAndShowsTheRefusal() throws Exception {
        TopupValidityActivity activity = open(" ");
        ((EditText) activity.findViewById(R.id.etNewKey)).setText("M-NEWKEY000004");
        // The task is started below without going through the button, so the test gives the
        // activity a dialog of its own first.
        activity.progressDialog = new Dialog(activity);
        // The pool thread makes the SOAP call off the main looper; the toast comes from work
        // posted back to that looper, which awaitToast idles.
        activity.new UserActivation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        awaitToast("Invalid License Number");
        String request = server.bodies.get(VendorServer.ACTIVATION);
        // The stub envelope writes a plain xmlns with no n0 prefix only when dotNet is set; the
        // values come from etNewKey and the stored preferences, in this property order, and
        // passing request as the message shows the whole body on failure.
        assertTrue(request, request.contains("<GetActivationCode_N1 xmlns=\"https://www.vendor.example/UnlockCodeMobileService\">"
                + "<LicenseCode>M-NEWKEY000004</LicenseCode><InstallationCode>INST-7788</InstallationCode>"
                + "<Name>Test User</Name><Mobile>5550100123</Mobile><Email>user@example.com</Email>"));
        // The stub transport sends the action in quotes, made of the namespace followed by the
        // method name.
        assertEquals("\"https://www.vendor.example/UnlockCodeMobileService/GetActivationCode_N1\"",
                server.soapActions.get(VendorServer.ACTIVATION));
    }
}
