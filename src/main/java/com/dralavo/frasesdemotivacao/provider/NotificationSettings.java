/*
 * Reads notification preferences from the default shared preferences. The enable, ringtone and
 * vibrate switches all default to on when they were never saved.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralavo.frasesdemotivacao.R;

public class NotificationSettings {

    public static boolean isNotificationsEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("notifications_enable", true);
    }

    public static boolean isRingtoneEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("notifications_ringtone", true);
    }

    public static boolean isVibrateEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("notifications_vibrate", true);
    }

    /**
     * This default is used when no frequency was saved, and getFrequency parses it as an integer.
     */
    public static String getDefaultFrequency(Context context) {
        return context.getString(R.string.default_time_notification);
    }

    /**
     * The frequency is stored as a string and parsed as whole hours, so "6" gives a 6-hour alarm
     * interval. Text that is not a number throws NumberFormatException.
     */
    public static int getFrequency(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String frequency = sharedPref.getString("notifications_frequency", NotificationSettings.getDefaultFrequency(context));
        return Integer.valueOf(frequency);
    }

}
