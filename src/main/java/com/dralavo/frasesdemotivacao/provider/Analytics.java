/*
 * Sends named app events to Firebase Analytics. Each name maps onto one of three standard event
 * types, and the name travels as the content type along with an optional value. Failures are
 * printed and swallowed, so logging never throws into the caller.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static void setup(Activity activity) {
    }

    public static void logEvent(Activity activity, String eventName) {
        logEventFull(activity, eventName, null);
    }

    public static void logEventWithValue(Activity activity, String eventName, int value) {
        // The int is sent as its decimal string, so 7 becomes "7".
        logEventFull(activity, eventName, "" + value);
    }

    public static void logEventFull(Activity activity, String eventName, String value) {
        try {
            String eventType;
            // Opens from a notification or widget count as app opens. Sharing targets and the
            // save, more and app-link actions count as shares. Any other name becomes a view.
            if (eventName.equals("Open from Notification") || eventName.equals("Open from Widget")) {
                eventType = FirebaseAnalytics.Event.APP_OPEN;
            } else if (eventName.equals("Facebook") || eventName.equals("Google+") || eventName.equals("Whatsapp") || eventName.equals("Instagram") || eventName.equals("Twitter")
                    || eventName.equals("Save") || eventName.equals("More") || eventName.equals("App from menu") || eventName.equals("App from about")) {
                eventType = FirebaseAnalytics.Event.SHARE;
            } else {
                eventType = FirebaseAnalytics.Event.VIEW_ITEM;
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);

            // Only logEventWithValue passes a value; logEvent passes null, so its bundle has no
            // value key.
            if (value != null) {
                bundle.putString("value", value);
            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.logEvent(eventType, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
