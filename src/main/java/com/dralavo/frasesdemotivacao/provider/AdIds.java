/*
 * Supplies the interstitial ad unit id, read from a string resource, to the interstitial ad
 * loader.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.Context;

import com.dralavo.frasesdemotivacao.R;

public class AdIds {

    public static String getInterstitialAdId(Context context, int loadTries) {
        return context.getString(R.string.admob_id_interstitial);
    }

}
