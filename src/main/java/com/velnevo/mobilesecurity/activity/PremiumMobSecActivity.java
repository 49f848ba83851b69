/*
 * Screen offering a download link for the premium app. Tapping the link opens the vendor download
 * page in an external viewer when a network is present, and otherwise shows a toast. The toolbar
 * back arrow and the system back button both start UpgradeToPremiumActivity and finish this
 * screen, so leaving always lands on that screen as a new instance.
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

public class PremiumMobSecActivity extends AppCompatActivity {

    Typeface typeFace3;
    Context context;
    TextView txt_download_link;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_mobsec);
        context = this;

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        txt_download_link = findViewById(R.id.txt_download_link);
        ImageView imageView_backArrow = findViewById(R.id.imageView_backArrow);
        imageView_backArrow.setVisibility(View.VISIBLE);
        imageView_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PremiumMobSecActivity.this, UpgradeToPremiumActivity.class);
                startActivity(intent);
                finish();
            }
        });
        txt_download_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }

    /**
     * Nothing opens without a network; the user only sees the "No internet connection!" toast.
     */
    private void startDownload()
    {

        if (isNetworkConnected()) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://antivirus-vendor.example/androidappdownload")));

        } else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Any non-null active network counts as connected; the NetworkInfo connection state is not
     * consulted.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null;
    }


    /**
     * Replaces the default back behaviour, which would only finish this screen, so back matches
     * the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PremiumMobSecActivity.this, UpgradeToPremiumActivity.class);
        startActivity(intent);

        finish();

    }
}
