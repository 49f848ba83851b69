/*
 * Shows the premium upgrade screen and routes the user from it. The proceed button opens an
 * external checkout page in a browser, but only when a network is active. The license key button
 * opens PremiumMobSecActivity and closes this screen. The toolbar arrow and the system back button
 * lead to different places.
 */
package com.velnevo.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velnevo.mobilesecurity.R;

public class UpgradeToPremiumActivity extends AppCompatActivity {
    Typeface typeFace3;
    Context context;
    TextView txt_proceed,txt_license_key;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_premium);

        // Kept so the anonymous click listeners can pass this activity to Toast.
        context = UpgradeToPremiumActivity.this;

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title stops the action bar from showing the activity label.
        getSupportActionBar().setTitle("");

        txt_proceed = findViewById(R.id.txt_proceed);
        txt_license_key = findViewById(R.id.txt_license_key);

        ImageView imageView_backArrow = findViewById(R.id.imageView_backArrow);
        imageView_backArrow.setVisibility(View.VISIBLE);
        imageView_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txt_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The browser is launched only after the network check passes; with no active
                // network, a long toast is shown and nothing else happens.
                if(isNetworkConnected())
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/checkout?cart=64e781a7a8dc3fe7f6774bf2c229d22ec7f2b8147f7d9325254e61f1f77dab9136c15f5d67b56f27243e00be93fe9a58e9b7630277bb3d5941bc155ad7b242f647d03b0d6f88522124f2762555ab23fa&returnurl=https%3A%2F%2Fvendor.example%2Fbuynow%23mobile-products-content&src=vendor.example&app=mobileapp")));
                else
                Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG).show();

            }
        });

        txt_license_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpgradeToPremiumActivity.this, PremiumMobSecActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving
                // PremiumMobSecActivity does not return here.
                finish();
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true whenever the system reports an active network and false when it reports
        // none.
        return activeNetwork != null;
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar arrow, which only finishes, system back starts MainActivity before
        // finishing, so the user lands on the main screen whatever opened this one.
        startActivity(new Intent(UpgradeToPremiumActivity.this, MainActivity.class));
        finish();
    }
}
