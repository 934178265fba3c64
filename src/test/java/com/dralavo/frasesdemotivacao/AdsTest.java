/*
 * Checks ad consent, interstitial loading and analytics logging by reading the log lines that
 * Robolectric captures for each tag, because that logging is the only visible effect of the ad and
 * analytics calls here. Each test runs on the fresh application that AppTest prepares. The logged
 * helper turns a tag into a running count, so a step's effect shows as the count rising from one
 * expected value to the next.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.frasesdemotivacao.provider.DailyCheck;
import com.dralavo.frasesdemotivacao.provider.InterstitialManager;

import lib.common.ads.ConsentManager;

public class AdsTest extends AppTest {

    /**
     * Counts every line captured under the tag since the test began. Counts add up, so an expected
     * 2 includes the line that was already there at 1.
     */
    private static int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void consentIsAskedAtStartAndAgainFromTheDrawer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MenuItem consent = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ads_consent);

        // On a first start no consent has been given, so the form is required and the drawer item
        // is visible. Exactly one AdView line has been logged by the time setup finishes.
        assertTrue(ConsentManager.isConsentFormRequired(app));
        assertTrue(consent.isVisible());
        assertEquals(1, logged("AdView"));

        // After resetConsent the form is no longer required, yet the test expects the drawer
        // action to keep the item visible and to log a second AdView line.
        ConsentManager.resetConsent(app);
        assertFalse(ConsentManager.isConsentFormRequired(app));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ads_consent, 0);
        assertTrue(consent.isVisible());
        assertEquals(2, logged("AdView"));
    }

    @Test
    public void interstitialSkipsTheInstallDayThenRetriesAfterNoFill() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InterstitialManager ads = InterstitialManager.getInstance();
        // Right after install isSavedToday is true and loadAd logs no InterstitialAd line, so
        // nothing is requested on that day.
        ads.loadAd(app);
        assertEquals(0, logged("InterstitialAd"));
        assertTrue(DailyCheck.isSavedToday(app));

        // Overwriting PREF_HAS_JUST_INSTALLED with a different value makes isSavedToday false.
        // Even so, loadAd still logs nothing until requestConsent has been called on an activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_HAS_JUST_INSTALLED", "199901").commit();
        assertFalse(DailyCheck.isSavedToday(app));
        ads.loadAd(app);
        assertEquals(0, logged("InterstitialAd"));
        new ConsentManager().requestConsent(activity, canRequestAds -> { });
        ads.loadAd(app);
        // Running the main looper lets the request finish. Its first log line carries the
        // interstitial unit id read from resources.
        idle();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains(app.getString(R.string.admob_id_interstitial)));
        // Moving the clock forward three minutes gives a second InterstitialAd line, which is the
        // retry after no ad was filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(2, logged("InterstitialAd"));

        // The one-element array lets the lambda set a flag. The flag is already true when showAd
        // returns, so the close callback ran at once.
        boolean[] closed = {false};
        ads.showAd(activity, () -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void analyticsEventsReachFirebaseWithTheirType() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each call maps its label to a Firebase event. A share label becomes a share event with
        // content_type. The notification label becomes app_open. A call with a value becomes
        // view_item with that value.
        Analytics.logEvent(activity, "Whatsapp");
        Analytics.logEvent(activity, "Open from Notification");
        Analytics.logEventWithValue(activity, "Show Ads Interstitial", 2);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(events.get(0).msg.startsWith("share ") && events.get(0).msg.contains("content_type=Whatsapp"));
        assertTrue(events.get(1).msg.startsWith("app_open "));
        assertTrue(events.get(2).msg.startsWith("view_item ") && events.get(2).msg.contains("value=2"));
    }
}
