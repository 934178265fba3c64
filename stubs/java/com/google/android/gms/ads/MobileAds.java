/*
 * Stand-in for Google Mobile Ads, which no registry here serves: no ad ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /**
     * Only logs the ID here, while the SDK's initialize starts the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
