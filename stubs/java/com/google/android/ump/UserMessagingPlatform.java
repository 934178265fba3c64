/*
 * Stand-in for Google's User Messaging Platform (consent SDK), which no registry here serves.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The stand-in's form takes the user's consent at once when it is required.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getStatus() == ConsentInformation.REQUIRED) {
            information.setStatus(ConsentInformation.OBTAINED);
        }
        // Calls the listener at once, with a null error and without showing any form. The library
        // shows its form and calls the listener only after the user dismisses it.
        listener.onConsentFormDismissed(null);
    }
}
