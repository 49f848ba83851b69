/*
 * Runs a license validity top-up: it shows the stored license and customer details, takes a new
 * key, and activates it in a chain of network calls. A tap on the top-up button validates the
 * fields and checks connectivity, then a form POST asks for the new key's expiry status. A reply
 * of "1" starts a SOAP activation on a background task, and a reply containing "#" from that leads
 * to a Retrofit top-up request, whose new expiry date and key are saved to shared preferences. The
 * steps share the activity's fields (form values, keys, serverResponse, progressDialog and the
 * button state). progressDialog must be built in newKeyRegularActivation before UserActivation
 * shows it.
 */
package com.velnevo.mobilesecurity.topupvalidity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velnevo.mobilesecurity.R;
import com.velnevo.mobilesecurity.activity.ProfileActivity;
import com.velnevo.mobilesecurity.myaccount.CommonMethods;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopupValidityActivity extends AppCompatActivity {

    TextView titleView, expiryView;
    ImageView backArrow;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Reads at startup and writes after a reply both use this store name; writes pass
     * preferenceMode 0, which equals Context.MODE_PRIVATE, so they open the same private file.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    int preferenceMode = 0;
    /**
     * savedNewKey is read with a single-space default, and newKey is trimmed, so on a first run
     * the two can never compare equal.
     */
    String newKey, oldKey, customerName, customerEmail, customerMobile, deviceId, installationCode,
            savedNewKey;
    EditText newKeyEdit,oldKeyEdit,nameEdit,emailEdit,mobileEdit,activationCodeEdit,installationCodeEdit;
    String serverResponse;
    /**
     * SOAP_ACTION1 is NAMESPACE plus "/" plus METHOD_NAME1, so these constants have to change
     * together to stay in step with the service operation.
     */
    private static String SOAP_ACTION1 = "https://www.vendor.example/UnlockCodeMobileService/GetActivationCode_N1";
    private static String NAMESPACE = "https://www.vendor.example/UnlockCodeMobileService";
    private static String URL = "https://www.vendor.example/UnlockCodeMobileService/UnlockCodeMobileService.asmx";
    private static String METHOD_NAME1 = "GetActivationCode_N1";
    Button topupButton;
    /**
     * Built only in newKeyRegularActivation, then shown and dismissed by UserActivation on the UI
     * thread.
     */
    Dialog progressDialog;
    /**
     * Set in onCreate and used later as the context for the shared progress dialog and the Volley
     * queue.
     */
    static Context appContext;
    private SmoothProgressBar mGoogleNow;
    String userInfoText;
    private Toolbar mToolbar;

    /**
     * Back goes explicitly to ProfileActivity and finishes this screen, whatever the back stack
     * holds.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        startActivity(intent);
        this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_validity);
        // Loaded once here and applied to the title, the expiry label and the progress dialog
        // text.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");//set font
        appContext = this;
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("");
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        findViewById();
    }

    /**
     * This no-argument overload doesn't clash with Activity.findViewById(int). It binds the views,
     * fills the form from preferences and wires both click listeners.
     */
    private void findViewById() {
        titleView = findViewById(R.id.custom_title);
        titleView.setTypeface(typeface);
        titleView.setText("Validity Topup");

        backArrow = findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        topupButton = findViewById(R.id.btn_top_up);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopupValidityActivity.this, ProfileActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // With no stored value the label ends at the colon.
        String expDate = prefs.getString("ExpiryDate", "");
        expiryView = findViewById(R.id.tv_current_exp_date);
        expiryView.setTypeface(typeface);
        expiryView.setText("Current Expiry Date :" + expDate);

        newKeyEdit = findViewById(R.id.etNewKey);

        oldKey = prefs.getString("LicKey", "");
        oldKeyEdit = findViewById(R.id.etOldKey);
        oldKeyEdit.setText(oldKey);

        customerName = prefs.getString("CustName", "");
        nameEdit = findViewById(R.id.etName);
        nameEdit.setText(customerName);

        customerEmail = prefs.getString("CustEmail", "");
        emailEdit = findViewById(R.id.etEmail);
        emailEdit.setText(customerEmail);

        customerMobile = prefs.getString("CustomerMobNo", "");
        mobileEdit = findViewById(R.id.etMobileNumber);
        mobileEdit.setText(customerMobile);

        // The stored device id is shown in the activation-code box, but later steps send this
        // deviceId field, not that box's text.
        deviceId = prefs.getString("IMEICode_OR_DeviceId", "");
        activationCodeEdit = findViewById(R.id.etActivationCode);
        activationCodeEdit.setText(deviceId);

        installationCode = prefs.getString("InstallationCode", "");
        installationCodeEdit = findViewById(R.id.etInstallationCode);
        installationCodeEdit.setText(installationCode);

        // Only newKey is re-read from the form at this point; validateField checks the other
        // values as loaded from preferences when the screen opened.
        topupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                savedNewKey = prefs.getString("topup_new_key", " ");
                newKey = newKeyEdit.getText().toString().trim();
                // When every check passes, this call starts the expiry check and activation chain.
                validateField();

                TopupValidity topupValidity = new TopupValidity();
                topupValidity.setNew_key("M-1234567891");
                topupValidity.setOld_key("M-1234567890");

                // The comparison ignores case, so "m-1234567891" matches a saved "M-1234567891"
                // and shows the already-updated toast.
                if (!savedNewKey.equalsIgnoreCase(newKey)) {
                    callTopupValidityAPI(topupValidity);
                } else {
                    Toast.makeText(getApplicationContext(), "License Already updated.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the shared progress dialog, then enqueues the Retrofit call asynchronously; on
     * Android, Retrofit delivers the callbacks on the main thread, so views and toasts can be
     * touched there.
     */
    private void callTopupValidityAPI(TopupValidity topupValidity) {
        CommonMethods.showProgressDialog(appContext,"Updating..");
        Call<TopupValidity> call = RetrofitClient.getInstance().getMyApi().topUpValidity(topupValidity);
        call.enqueue(new Callback<TopupValidity>() {
            @Override
            public void onResponse(Call<TopupValidity> call, Response<TopupValidity> response) {
                // Retrofit gives a null body for a non-2xx reply, and in that case nothing is
                // saved.
                final TopupValidity topupValidity = response.body();
                if (topupValidity != null) {
                    String status = topupValidity.getStatus();
                    String message = topupValidity.getMessage();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    String oldLicenseKey = topupValidity.getData().getOldLicKey();
                    String newStringDate = topupValidity.getData().getNewExpiryDate();
                    // Keeps the text before the first space: a date followed by a space and a time
                    // keeps only the date, and a value with no space is kept whole. An empty
                    // string splits to one empty element, so data[0] always exists.
                    String[] data = newStringDate.split(" ");
                    String newExpiryDate = data[0];

                    Toast.makeText(getApplicationContext(),newExpiryDate,Toast.LENGTH_LONG).show();

                    SharedPreferences settings = getSharedPreferences(MyPREFERENCES, preferenceMode);
                    SharedPreferences.Editor editor1 = settings.edit();
                    editor1.putString("KeyExpiryDate", newExpiryDate);
                    // Saving newKey here makes a later tap with the same key show "License Already
                    // updated." instead of calling again.
                    editor1.putString("topup_new_key", newKey);
                    // commit writes synchronously, so the values are on disk before the dialog is
                    // hidden.
                    editor1.commit();
                }
                // Runs whether or not a body came back, so the dialog closes after any HTTP reply.
                CommonMethods.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<TopupValidity> call, Throwable t) {

            }
        });
    }

    /**
     * Runs OnlineAct on a worker thread. onPostExecute then reads serverResponse on the UI thread
     * and, on a reply containing "#", starts the Retrofit top-up. It is started only when the
     * expiry check returns "1".
     */
    public class UserActivation extends AsyncTask<Void, Integer, Void> {

        @SuppressLint("MissingPermission")
        public void OnlineAct() {
            // Reset first so an earlier reply can't steer onPostExecute. If the call throws, the
            // value stays "" and only the dismiss branch runs.
            serverResponse = "";
            // The form is re-read so that edits made since the screen opened are sent.
            customerName = nameEdit.getText().toString().trim();
            customerEmail = emailEdit.getText().toString().trim();
            customerMobile = mobileEdit.getText().toString().trim();
            newKey = newKeyEdit.getText().toString().trim();
            installationCode = installationCodeEdit.getText().toString().trim();

            // name$email$newKey
            userInfoText = "";
            userInfoText += customerName;
            userInfoText += "$";
            userInfoText += customerEmail;
            userInfoText += "$";
            userInfoText += newKey;
            // Property names must match the service's parameter names exactly; their order is the
            // order they are serialized.
            final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
            request.addProperty("LicenseCode", newKey);
            request.addProperty("InstallationCode", installationCode);

            request.addProperty("Name", customerName);
            request.addProperty("Mobile", customerMobile);
            request.addProperty("Email", customerEmail);
            request.addProperty("IMEICode", deviceId);
            request.addProperty("DlrCode", "");
            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Sent as width x height in pixels, for example "1080x2400".
            request.addProperty("Resolution", "" + metrics.widthPixels + "x" + metrics.heightPixels);
            String manufacture = Build.MANUFACTURER;
            // Manufacturer and model are joined without a separator, so "Maker" and "M1" give
            // "MakerM1".
            String model = manufacture + Build.MODEL;
            request.addProperty("MobileCompany", manufacture);
            request.addProperty("OSVersion", Build.VERSION.RELEASE);
            request.addProperty("MobileModel", model);
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            request.addProperty("OtherHWInfo", address);
            request.addProperty("DeviceId", deviceId);
            // Sends the fixed string "1(1.0)".
            request.addProperty("app_version", "1" + "(" + "1.0" + ")");
            request.addProperty("by_refer_code", "");
            final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Log.d("Dev Request :", "" + request.getName());
            soapEnvelope.setOutputSoapObject(request);
            // With dotNet set, ksoap2 qualifies the parameters with the namespace, which ASP.NET
            // services expect.
            soapEnvelope.dotNet = true;

            try {
                HttpTransportSE transport = new HttpTransportSE(URL);
                Log.d("Dev envelope :", "" + soapEnvelope);
                transport.call(SOAP_ACTION1, soapEnvelope);
                final SoapObject response = (SoapObject) soapEnvelope.bodyIn;
                Log.d("Regis11 Response :", "" + response);
                if (response != null) {

                    // The first property of the reply body carries the result string that
                    // onPostExecute inspects.
                    serverResponse = response.getProperty(0).toString();
                    publishProgress(1);
                } else {
                    Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            OnlineAct();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog that newKeyRegularActivation built before the expiry check ran.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("UserActivation:", "" + serverResponse);
            // Re-enables and recolours the button that doRegisterNewKey disabled, whatever the
            // reply was.
            topupButton.setClickable(true);
            topupButton.setBackgroundColor(Color.parseColor("#00AE59"));
            // A reply containing "#" counts as success. The top-up then sends the typed new key
            // and the stored old key, and swaps this dialog for the one CommonMethods shows.
            if (serverResponse.contains("#")) {

                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server:" + serverResponse, Toast.LENGTH_LONG).show();
                TopupValidity topupValidity = new TopupValidity();
                topupValidity.setNew_key(newKey);
                topupValidity.setOld_key(oldKey);
                callTopupValidityAPI(topupValidity);
            } else progressDialog.dismiss();

            // These checks run independently of the "#" test. Exact error replies contain no "#",
            // so the dialog is already dismissed here, and calling Dialog.dismiss again on it does
            // nothing; each match just adds its toast.
            if (serverResponse.equalsIgnoreCase("Invalid License Number")) {
                Toast.makeText(getApplicationContext(), "Invalid License Number", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            if (serverResponse.equalsIgnoreCase("Invalid InstallationCode")) {
                Toast.makeText(getApplicationContext(), "Invalid InstallationCode", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            if (serverResponse.equalsIgnoreCase("License Number Already Activated !")) {
                Toast.makeText(getApplicationContext(), "Key Already Activated...!!!", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Returns true when any active network exists; it doesn't check that the internet is
     * reachable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Re-reads the form, builds the progress dialog used later by UserActivation, and then starts
     * registration; a RuntimeException from that start is printed and doesn't crash the screen.
     */
    private void newKeyRegularActivation() {

        customerName = nameEdit.getText().toString().trim();
        customerEmail = emailEdit.getText().toString().trim();
        customerMobile = mobileEdit.getText().toString().trim();
        newKey = newKeyEdit.getText().toString().trim();
        installationCode = installationCodeEdit.getText().toString().trim();

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);
        TextView progressbartext = progressDialog.findViewById(R.id.tv_success);
        mGoogleNow = progressDialog.findViewById(R.id.google_now);
        progressbartext.setText("Activating...");
        progressbartext.setTypeface(typeface);
        // Colours the bar from the pocket_background_colors array, keeping the stroke width of the
        // bar's current drawable.
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));
        try {
            doRegisterNewKey();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Starts the expiry check and greys out the button so it can't be pressed again until a reply
     * re-enables it.
     */
    private void doRegisterNewKey() {


        // Passes the form's current text, which is the same trimmed key only if the user typed no
        // surrounding spaces.
        checkKeyExpiry(appContext, String.valueOf(newKeyEdit.getText()));
        topupButton.setClickable(false);
        topupButton.setBackgroundColor(Color.DKGRAY);

    }

    // Asks the server for the expiry status of the new key before activating it
    private void checkKeyExpiry(final Context context, final String activation_key) {
        // Each check creates a new Volley queue bound to appContext.
        RequestQueue rq = Volley.newRequestQueue(context);
        try {
            StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                    "https://www.vendor.example/userinfomobile/KeyExpiryStatus.aspx",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                SharedPreferences settings = getSharedPreferences(MyPREFERENCES, preferenceMode);
                                SharedPreferences.Editor editor1 = settings.edit();
                                // The raw reply is saved under "Renewal" before it is interpreted,
                                // so any reply, even an error text, is stored.
                                editor1.putString("Renewal", response);
                                editor1.commit();

                                // "1" starts activation and leaves the button disabled until
                                // UserActivation finishes. "0", "Key Not Found / Invalid" and any
                                // other reply re-enable the button and show a toast.
                                if (response.equalsIgnoreCase("1")) {
                                    // THREAD_POOL_EXECUTOR lets this task run alongside other
                                    // AsyncTasks instead of waiting in the serial queue.
                                    new UserActivation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else if (response.equalsIgnoreCase("0")) {

                                    topupButton.setClickable(true);
                                    topupButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                    Toast.makeText(TopupValidityActivity.this, "License key expired." + response, Toast.LENGTH_LONG).show();
                                } else if (response.equalsIgnoreCase("Key Not Found / Invalid")) {
                                    Toast.makeText(TopupValidityActivity.this, "Enter Valid License Key." + response, Toast.LENGTH_LONG).show();
                                    topupButton.setClickable(true);
                                    topupButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                } else {
                                    topupButton.setClickable(true);
                                    topupButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                    Toast.makeText(TopupValidityActivity.this, "" + response, Toast.LENGTH_LONG).show();
                                }


                            } catch (NullPointerException ex) {

                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors are only logged, using the error's message.
                            Log.e("Log9", "" + error.getMessage());
                        }

                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("activated_key", activation_key);
                    return MyData;
                }
            };
            rq.add(mStringRequest);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, an empty key
     * gives "New key is empty.", while "M-123" (5 characters, under 12) gives "Enter correct
     * key."; a 12-character key such as "M-1234567891" passes. When all fields are filled,
     * connectivity is checked next, and only then does activation begin.
     */
    private void validateField() {
        Toast mToast;
        if (newKey.isEmpty() || newKey.length() < 12 || oldKey.isEmpty() || customerName.isEmpty()
                || customerEmail.isEmpty() || customerMobile.isEmpty() || deviceId.isEmpty() ||
                installationCode.isEmpty()) {

            if (newKey.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "New key is empty.", Toast.LENGTH_LONG);
            } else if (newKey.length() < 12) {
                mToast = Toast.makeText(getApplicationContext(), "Enter correct key.", Toast.LENGTH_LONG);
            } else if (oldKey.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "Old key is empty.", Toast.LENGTH_LONG);
            } else if (customerName.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "Name is empty.", Toast.LENGTH_LONG);
            } else if (customerEmail.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "Email is empty.", Toast.LENGTH_LONG);
            } else if (customerMobile.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "Mobile is empty.", Toast.LENGTH_LONG);
            } else if (deviceId.isEmpty()) {
                mToast = Toast.makeText(getApplicationContext(), "DeviceId is empty.", Toast.LENGTH_LONG);
            } else {
                mToast = Toast.makeText(getApplicationContext(), "Insta code is empty.", Toast.LENGTH_LONG);
            }
            mToast.show();
        } else if (!isNetworkConnected()) {
            mToast = Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG);
            mToast.show();
        } else {
            newKeyRegularActivation();
        }
    }
}
