/*
 * Tests the help screen's contact icons and back navigation under Robolectric, opening a fresh
 * activity in each test. click presses a view and returns the next intent the activity started, or
 * null if none was started. install registers a fake messaging-app package so intents aimed at it
 * resolve. The tests check the dial intents, the prefilled chat link and its message, which app is
 * chosen, and the fallback toast.
 */
package com.velnevo.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;
import com.velnevo.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class AnyHelpRegiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AnyHelpRegi open() {
        return Robolectric.buildActivity(AnyHelpRegi.class).setup().get();
    }

    private void install(String packageName) throws Exception {
        // The package also gets a Chat activity with a VIEW filter for https links, so a VIEW
        // intent limited to that package resolves to it.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName chat = new ComponentName(packageName, packageName + ".Chat");
        packageManager.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(chat, filter);
    }

    private static Intent click(AnyHelpRegi activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachDialIconDialsTheNumberBesideIt() {
        AnyHelpRegi activity = open();
        // Each pair is a dial icon and the text view holding its number; the dial data must be
        // tel: followed by that text.
        int[][] pairs = {{R.id.active_help_calling1, R.id.tv_mobile_activ_help},
                {R.id.tv_tech_calling1, R.id.tv_mobile_tech1}, {R.id.iv_tech_calling2, R.id.tv_mobile_tech2}};
        for (int[] pair : pairs) {
            Intent dial = click(activity, pair[0]);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + ((TextView) activity.findViewById(pair[1])).getText(), dial.getDataString());
        }
    }

    @Test
    public void whatsAppMessageCarriesTheAppDeviceAndRegistrationDetails() throws Exception {
        // commit writes synchronously, so the values are stored before the activity opens and
        // reads them.
        app.getSharedPreferences("EXP_Dt", 0).edit().putString("Helpname", "Test User")
                .putString("Helpmobile", "5550100123").putString("Helpkey", "M-KEY000000001")
                .putString("Helpemail", "user@example.com").commit();
        install("com.whatsapp");
        Intent chat = click(open(), R.id.iv_whatsapp_tech1);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        String link = chat.getDataString();
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=+915550100102&text="));
        // Six is the length of &text=, so the substring is the encoded message, which is decoded
        // as UTF-8 before it is matched.
        String text = URLDecoder.decode(link.substring(link.indexOf("&text=") + 6), "UTF-8");
        // The version and the two level-35 values come from the test build and Robolectric's SDK,
        // and the model is computed here with the same library call.
        assertTrue(text, text.contains("App Version : 1.0,\nAndroid OS : 35,\nAPI Level : 35,\nModel : "
                + DeviceName.getDeviceName() + ",\n\nName : Test User,\nMobile : 5550100123,\nKey : M-KEY000000001,"
                + "\nE-mail : user@example.com."));
    }

    @Test
    public void businessAppIsPreferredAndGlobalNumbersGoAsShown() throws Exception {
        install("com.whatsapp");
        // With both packages installed, the business package must be chosen.
        install("com.whatsapp.w4b");
        Intent chat = click(open(), R.id.iv_whatsapp_mobile_activ_help_glob);
        assertEquals("com.whatsapp.w4b", chat.getPackage());
        // %23 and %0A are an encoded # and an encoded newline, so the message opens with a
        // hash-prefixed line before the greeting.
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=+15550100199&text=%231001%0AHi"));
    }

    @Test
    public void withoutWhatsAppOnlyAToastShows() {
        // With no messaging package installed, nothing is started and a toast is shown instead.
        assertNull(click(open(), R.id.iv_whatsapp_tech2));
        assertEquals("whatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToTheRegistrationWizard() {
        AnyHelpRegi activity = open();
        activity.onBackPressed();
        assertEquals(NPRegWizard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
