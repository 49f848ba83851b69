/*
 * Tests the upgrade and premium screens' links and navigation under Robolectric. click presses a
 * view and returns the next started intent, and assertOpened checks the target screen and that the
 * source is finishing. assertLinkOnlyWhenOnline checks that a link opens while online. It then
 * goes offline and expects no started intent and a toast.
 */
package com.velnevo.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velnevo.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAndPremiumTest {

    private static void goOffline() {
        // A null active network makes the app see no connection, and this state lasts for the rest
        // of the test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> screen, Intent intent, Activity from) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static void assertLinkOnlyWhenOnline(Activity activity, int id, String link) {
        Intent view = click(activity, id);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(link));
        // The online check comes first because nothing in the helper goes back online.
        goOffline();
        assertNull(click(activity, id));
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proceedOpensTheCheckoutOnlyWhenOnline() {
        assertLinkOnlyWhenOnline(Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get(),
                R.id.txt_proceed, "https://vendor.example/checkout?cart=");
    }

    @Test
    public void upgradeLeadsToPremiumOrMainOrBack() {
        // Each path finishes the activity, so every case builds a fresh one.
        UpgradeToPremiumActivity upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        assertOpened(PremiumMobSecActivity.class, click(upgrade, R.id.txt_license_key), upgrade);

        upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        upgrade.onBackPressed();
        assertOpened(MainActivity.class, shadowOf(upgrade).getNextStartedActivity(), upgrade);

        upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        // The back arrow finishes the screen without starting another, unlike system back, which
        // opens MainActivity.
        assertNull(click(upgrade, R.id.imageView_backArrow));
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void downloadLinkOpensOnlyWhenOnline() {
        assertLinkOnlyWhenOnline(Robolectric.buildActivity(PremiumMobSecActivity.class).setup().get(),
                R.id.txt_download_link, "https://antivirus-vendor.example/androidappdownload");
    }

    @Test
    public void premiumBackPathsReturnToUpgrade() {
        PremiumMobSecActivity premium = Robolectric.buildActivity(PremiumMobSecActivity.class).setup().get();
        // On the premium screen, the arrow and system back both lead to the upgrade screen.
        assertOpened(UpgradeToPremiumActivity.class, click(premium, R.id.imageView_backArrow), premium);

        premium = Robolectric.buildActivity(PremiumMobSecActivity.class).setup().get();
        premium.onBackPressed();
        assertOpened(UpgradeToPremiumActivity.class, shadowOf(premium).getNextStartedActivity(), premium);
    }
}
