/*
 * Loads and shows one interstitial ad at a time through a lazily created, process-wide singleton.
 * loadAd must run before showAd can show anything. showAd either shows the loaded ad or calls the
 * listener at once, so callers can always continue from the listener. Showing an ad turns
 * adsEnabled off, and only the reload timer that follows a failed load turns it back on.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lib.common.ads.AdRequestFactory;
import lib.common.ads.ConsentManager;

public class InterstitialManager {

    public interface AdClosedListener {
        void onAdClosed();
    }

    private static InterstitialManager instance = null;
    /**
     * Set by each showAd call and invoked from the ad's onAdClosed, so it is in place before a
     * shown ad can close.
     */
    private AdClosedListener closeListener;

    private boolean adsEnabled = true;
    private InterstitialAd interstitialAd = null;
    /**
     * Counts load attempts; the count is passed to the ad id lookup and logged with each ad that
     * is shown.
     */
    private int loadAttempts = 0;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }

        return instance;
    }

    private void scheduleReload(final Context context) {
        long delayInMinutes = 3;
        // Waits 180,000 ms (3 minutes); the 60,000 ms ticks do nothing.
        long delayInMillis = delayInMinutes * 60 * 1000;
        long intervalInMinutes = 1;
        long intervalInMillis = intervalInMinutes * 60 * 1000;

        CountDownTimer timer = new CountDownTimer(delayInMillis, intervalInMillis) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Ads are re-enabled before loading, because loadAd does nothing while adsEnabled
                // is false.
                adsEnabled = true;
                loadAd(context);
            }
        };

        timer.start();
    }

    public void loadAd(final Context context) {
        boolean clickedToday = DailyCheck.isSavedToday(context);

        // Loading is skipped while ads are paused after a show, whenever DailyCheck reports today
        // as saved, or while consent does not allow ads.
        if (adsEnabled && !clickedToday && ConsentManager.canRequestAds(context)) {
            try {
                loadAttempts++;

                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(AdIds.getInterstitialAdId(context, loadAttempts));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        closeListener.onAdClosed();
                        // Cleared so that showAd finds no loaded ad until loadAd creates another.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        interstitialAd = null;
                        scheduleReload(context);
                    }
                });

                AdRequest adRequest = AdRequestFactory.create(context);
                interstitialAd.loadAd(adRequest);
            } catch (Exception e) {
                Log.d("load", e.getMessage());
                interstitialAd = null;
            }
        }
    }

    public void showAd(Activity activity, final AdClosedListener listener) {
        closeListener = listener;

        if (adsEnabled && interstitialAd != null && interstitialAd.isLoaded()) {
            try {
                // Ads are disabled before showing so a second showAd call cannot show again. If
                // show throws, the listener is called below.
                adsEnabled = false;
                Analytics.logEventWithValue(activity, "Show Ads Interstitial", loadAttempts);
                interstitialAd.show();
                return;
            } catch (Exception e) {
            }
        }

        listener.onAdClosed();
    }

}
