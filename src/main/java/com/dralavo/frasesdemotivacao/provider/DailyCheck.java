/*
 * Records the day the check first ran in default shared preferences and reports whether today is
 * still that day.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class DailyCheck {
    private static String justInstalledKey = "PREF_HAS_JUST_INSTALLED";

    /**
     * Year, zero-based month and day are joined with dashes, so month 0 and day 5 give "-0-5"
     * after the year.
     */
    private static String getTodayKey() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
    }

    /**
     * On the first call the stored value is empty, so today is saved and true is returned. The key
     * is written only while empty, so later calls compare against that first day: true on the same
     * day, false on any other day.
     */
    public static boolean isSavedToday(Context context) {
        String key = getTodayKey();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prefLastDay = sharedPref.getString(justInstalledKey, "");

        if (prefLastDay.isEmpty()) {
            saveToday(context, key);
        } else if (!prefLastDay.equals(key)) {
            return false;
        }

        return true;
    }

    private static void saveToday(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(justInstalledKey, key).commit();
    }

}
