/*
 * Shows a help screen with phone and WhatsApp icons for the contact numbers in its layout, and
 * styles every label with one of two Roboto typefaces. All setup happens in onCreate: it looks up
 * the views, attaches dial listeners, then builds one device and user summary (app version,
 * Android release name, API level, model, and the name, mobile, key and e-mail from shared
 * preferences). The WhatsApp listeners URL-encode that summary into a prefilled chat link, and
 * isAppInstalled picks which WhatsApp package receives it. Pressing back leads to NPRegWizard.
 */
package com.velnevo.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velnevo.mobilesecurity.R;
import com.jaredrummler.android.device.DeviceName;

import java.net.URLEncoder;

/**
 * Each view field and typeface is assigned in onCreate after setContentView; the listeners read
 * the number views later, at click time.
 */
public class AnyHelpRegi extends AppCompatActivity {
    /**
     * Set to this activity in onCreate so that the anonymous click listeners, where this means the
     * listener, can start activities and show toasts.
     */
    Context context;

    TextView orText;
    TextView techMobile1;
    TextView techMobile2;
    TextView orText1;
    TextView techContactName;
    TextView orText2;
    TextView activeHelpMobile;
    TextView techGlobMobile;
    TextView activeHelpContactName;
    TextView activeHelpGlobMobile;
    TextView techGlobContactName;
    TextView activeHelpClickTitle;
    TextView cyberTeamTitle;
    TextView activeHelpTitle;
    TextView techHelpClickTitle;
    TextView title2;
    private Toolbar mToolbar;
    Typeface regularTypeface;
    Typeface mediumTypeface;



    @Override
    public void onBackPressed() {

        // Back does more than pop this screen: it starts NPRegWizard explicitly and then finishes
        // this activity, so the help screen is not left on the stack beneath the wizard.
        Intent intent=new Intent(this,NPRegWizard.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_help);

        context=this;

        mToolbar = findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // calls must stay in this order.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // Both typefaces are created once here and shared by all the labels below.
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ImageView imageView_logo= findViewById(R.id.imageView_logo);

        imageView_logo.setVisibility(View.VISIBLE);
        TextView titletoolbar= findViewById(R.id.custom_title);
        titletoolbar.setTypeface(mediumTypeface);
        activeHelpTitle= findViewById(R.id.tvTitle_activ_help);
        activeHelpTitle.setTypeface(mediumTypeface);

        activeHelpClickTitle= findViewById(R.id.tvTitle_activ_help_click);
        activeHelpClickTitle.setTypeface(regularTypeface);


        cyberTeamTitle = findViewById(R.id.tvTitle_activ_help_cyberTeam);
        cyberTeamTitle.setTypeface(regularTypeface);

        activeHelpGlobMobile = findViewById(R.id.tv_mobile_activ_help_glob);
        activeHelpGlobMobile.setTypeface(regularTypeface);

        activeHelpContactName = findViewById(R.id.tv_vikram);
        activeHelpContactName.setTypeface(regularTypeface);

        activeHelpMobile = findViewById(R.id.tv_mobile_activ_help);
        activeHelpMobile.setTypeface(regularTypeface);

        orText = findViewById(R.id.tv_or);
        orText.setTypeface(regularTypeface);

        title2 = findViewById(R.id.tvTitle2);
        title2.setTypeface(mediumTypeface);

        techHelpClickTitle= findViewById(R.id.tvTitle_tech_help_click);
        techHelpClickTitle.setTypeface(regularTypeface);

        TextView techHelpTitle = findViewById(R.id.tvTitle_tech_help_nTeam);

        techGlobMobile = findViewById(R.id.tv_mobile_tech_globle);
        techGlobMobile.setTypeface(regularTypeface);

        techGlobContactName = findViewById(R.id.tv_sagar);
        techGlobContactName.setTypeface(regularTypeface);

        techMobile1 = findViewById(R.id.tv_mobile_tech1);
        techMobile1.setTypeface(regularTypeface);

        orText1 = findViewById(R.id.tv_or1);
        orText1.setTypeface(regularTypeface);


        techContactName = findViewById(R.id.tv_sudhir);
        techContactName.setTypeface(regularTypeface);

        techMobile2 = findViewById(R.id.tv_mobile_tech2);
        techMobile2.setTypeface(regularTypeface);

        orText2= findViewById(R.id.tv_or2);
        orText2.setTypeface(regularTypeface);

        ImageView call1=findViewById(R.id.active_help_calling1);
        ImageView whatsApp1=findViewById(R.id.iv_whatsapp_activation_help);

        ImageView call2=findViewById(R.id.tv_tech_calling1);
        ImageView whatsApp2=findViewById(R.id.iv_whatsapp_tech1);

        ImageView call3=findViewById(R.id.iv_tech_calling2);
        ImageView whatsApp3=findViewById(R.id.iv_whatsapp_tech2);
        call1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call
                // itself. The number is whatever text the view shows at tap time, so the text
                // 12345 gives tel:12345.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activeHelpMobile.getText()));
                context.startActivity(i);

            }
        });
        call2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dial flow as above, reading techMobile1.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + techMobile1.getText()));
                context.startActivity(i);

            }
        });
        call3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dial flow, reading techMobile2.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + techMobile2.getText()));
                context.startActivity(i);

            }
        });

        // Map the API level to a readable Android release name; unknown levels keep the number
        String androidOS = String.valueOf(Build.VERSION.SDK_INT);
        // Two outputs: osName for display and userApiLevel as plain number text. SDK_INT 33 gives
        // "13.0(Tiramisu)" and "33". A level with no branch, such as 25, leaves both as "25".
        String userApiLevel="";
        if(  androidOS.equalsIgnoreCase("34")){

            userApiLevel="34"; androidOS="14(Upside Down Cake)";
        }
        else if( androidOS.equalsIgnoreCase("33") ){

            userApiLevel="33"; androidOS="13.0(Tiramisu)";
        }
        else if( androidOS.equalsIgnoreCase("32") ){

            userApiLevel="32"; androidOS="12.0(S)";
        }
        else if( androidOS.equalsIgnoreCase("31") ){

            // Levels 31 and 32 share the same display name, so only the API level line tells them
            // apart.
            userApiLevel="31"; androidOS="12.0(S)";
        }
        else if( androidOS.equalsIgnoreCase("30") ){

            userApiLevel="30"; androidOS="11.0(R)";
        }
        else if( androidOS.equalsIgnoreCase("29") ){

            userApiLevel="29"; androidOS="10.0(Q)";
        }
        else if( androidOS.equalsIgnoreCase("28") ){

            userApiLevel="28"; androidOS="9.0(Pie)";
        }
        else if( androidOS.equalsIgnoreCase("27") ){

            userApiLevel="27"; androidOS="8.1(Oreo)";
        }
        else if( androidOS.equalsIgnoreCase("26") ){

            userApiLevel="26"; androidOS="8.0(Oreo)";
        }
        else {
            userApiLevel = androidOS;
        }
        // These final copies are needed because androidOS and userApiLevel are reassigned above,
        // and the anonymous listeners may only capture effectively final locals.
        final String osName = androidOS;
        final String apiLevel = userApiLevel;

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its versionName for the help message.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String userModel=DeviceName.getDeviceName();
        String version = pInfo.versionName;
        // The user details are read once, when the screen is created, so a later change to these
        // preferences is not seen until onCreate runs again. A missing key yields an empty string,
        // which then shows as a blank field in the message.
        SharedPreferences helpPrefs = getBaseContext().getSharedPreferences("EXP_Dt", Context.MODE_PRIVATE);
        String name=helpPrefs.getString("Helpname", "");
        String email=helpPrefs.getString("Helpemail", "");
        String mobile=helpPrefs.getString("Helpmobile", "");
        String key=helpPrefs.getString("Helpkey", "");

        // Opens a WhatsApp chat with the number from techMobile1, preceded by a fixed +91, and a
        // prefilled help message that carries the device and user summary.
        whatsApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String useWhatsAppVersion="";

                // com.whatsapp.w4b is checked first, so it is the target whenever both packages
                // are installed.
                if (isAppInstalled(context,"com.whatsapp.w4b"))
                {
                    useWhatsAppVersion="com.whatsapp.w4b";
                }else{
                    if (isAppInstalled(context,"com.whatsapp"))
                    {
                        useWhatsAppVersion = "com.whatsapp";
                    }
                    else{
                        Toast.makeText(context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                    }
                }

                // The catch covers the UnsupportedEncodingException that encode declares as well
                // as any failure while building or starting the intent; both are only printed.
                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    // The phone text is appended as is, while the message passes through
                    // URLEncoder in form encoding: a comma becomes %2C, a newline %0A and a space
                    // +, so "Hi,\n" is sent as Hi%2C%0A.
                    String url = "https://api.whatsapp.com/send?phone=+91" +techMobile1.getText() + "&text=" + URLEncoder.encode("Hi,\nI want help for Samplesoft Total Mobile Security.\n\nApp Version : "+version+",\nAndroid OS : "+ osName +",\nAPI Level : "+apiLevel+",\nModel : "+userModel+",\n\nName : "+name+",\nMobile : "+mobile+",\nKey : "+key+",\nE-mail : "+email+".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    // setPackage limits the intent to the chosen WhatsApp app, so a chooser or
                    // browser does not handle the link.
                    whatsappIntent.setPackage(useWhatsAppVersion);
                    whatsappIntent.setData(Uri.parse(url));
                    // resolveActivity returns null when nothing in the chosen package can open the
                    // link. The tap then does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (whatsappIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(whatsappIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Same flow as the previous listener, but the chat goes to the number from techMobile2.
        whatsApp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String useWhatsAppVersion="";

                if (isAppInstalled(context,"com.whatsapp.w4b"))
                {
                    useWhatsAppVersion="com.whatsapp.w4b";
                }else{
                    if (isAppInstalled(context,"com.whatsapp"))
                    {
                        useWhatsAppVersion = "com.whatsapp";
                    }
                    else{
                        Toast.makeText(context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://api.whatsapp.com/send?phone=+91" +techMobile2.getText() + "&text=" + URLEncoder.encode("Hi,\nI want help for Samplesoft Total Mobile Security.\n\nApp Version : "+version+",\nAndroid OS : "+ osName +",\nAPI Level : "+apiLevel+",\nModel : "+userModel+",\n\nName : "+name+",\nMobile : "+mobile+",\nKey : "+key+",\nE-mail : "+email+".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    whatsappIntent.setPackage(useWhatsAppVersion);
                    whatsappIntent.setData(Uri.parse(url));
                    if (whatsappIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(whatsappIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        // Both icons below read activeHelpGlobMobile as it stands, with no +91 before it, and
        // start the message with the fixed #1001 line. In every other way they match the handlers
        // above.
        ImageView whatsAppIcon = findViewById(R.id.iv_whatsapp_mobile_activ_help_glob);
        ImageView whatsAppIcon2 = findViewById(R.id.iv_whatsapp_tech1_globle);
        // Despite its view id, this handler sends to activeHelpGlobMobile, the same number the
        // other icon below uses.
        whatsAppIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String useWhatsAppVersion="";

                if (isAppInstalled(context,"com.whatsapp.w4b"))
                {
                    useWhatsAppVersion="com.whatsapp.w4b";
                }else{
                    if (isAppInstalled(context,"com.whatsapp"))
                    {
                        useWhatsAppVersion = "com.whatsapp";
                    }
                    else{
                        Toast.makeText(context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://api.whatsapp.com/send?phone=" + activeHelpGlobMobile.getText() + "&text=" + URLEncoder.encode("#1001\nHi,\nI want help for Samplesoft Total Mobile Security.\n\nApp Version : "+version+",\nAndroid OS : "+ osName +",\nAPI Level : "+apiLevel+",\nModel : "+userModel+",\n\nName : "+name+",\nMobile : "+mobile+",\nKey : "+key+",\nE-mail : "+email+".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    whatsappIntent.setPackage(useWhatsAppVersion);
                    whatsappIntent.setData(Uri.parse(url));
                    if (whatsappIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(whatsappIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Identical to the handler above: same number, same message.
        whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String useWhatsAppVersion="";

                if (isAppInstalled(context,"com.whatsapp.w4b"))
                {
                    useWhatsAppVersion="com.whatsapp.w4b";
                }else{
                    if (isAppInstalled(context,"com.whatsapp"))
                    {
                        useWhatsAppVersion = "com.whatsapp";
                    }
                    else{
                        Toast.makeText(context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://api.whatsapp.com/send?phone=" + activeHelpGlobMobile.getText() + "&text=" + URLEncoder.encode("#1001\nHi,\nI want help for Samplesoft Total Mobile Security.\n\nApp Version : "+version+",\nAndroid OS : "+ osName +",\nAPI Level : "+apiLevel+",\nModel : "+userModel+",\n\nName : "+name+",\nMobile : "+mobile+",\nKey : "+key+",\nE-mail : "+email+".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    whatsappIntent.setPackage(useWhatsAppVersion);
                    whatsappIntent.setData(Uri.parse(url));
                    if (whatsappIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(whatsappIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * Returns true when the package manager knows packageName. The NameNotFoundException thrown
     * for an unknown package is the only way false is produced.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // GET_ACTIVITIES also asks for the package's activities. The returned info is
            // discarded; only whether the call throws matters here.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


}
