/*
 * Stand-in for Google Mobile Ads, which no registry here serves: every load fails with no fill,
 * reported to the listener on the main thread, so no interstitial is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never loads an ad, unlike the SDK. The failure is posted to the main looper, so the listener
     * hears of it only after loadAd returns.
     */
    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "loadAd " + adUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here, while the SDK shows a loaded ad full screen.
     */
    public void show() {
    }
}
