/*
 * Stand-in for Google Mobile Ads, which no registry here serves: a banner that never fills and
 * takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs here. The SDK's AdView fetches a banner and reports to an AdListener, which this
     * stub cannot take.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd: no fill");
    }
}
