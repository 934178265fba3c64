/*
 * Returns a new ad request with default settings on each call.
 */
package lib.common.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request of every banner and interstitial.
 */
public class AdRequestFactory {

    public static AdRequest create(Context context) {
        return new AdRequest.Builder().build();
    }
}
