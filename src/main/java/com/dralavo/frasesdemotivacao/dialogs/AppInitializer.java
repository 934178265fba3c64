/*
 * Decides once per install, from a flag in the default shared preferences, whether to launch the
 * tutorial activity.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dralavo.frasesdemotivacao.TutorialActivity;

/**
 * Opens the tutorial on the first main screen of an install, and never again.
 */
public class AppInitializer {

    private static String tutorialShownKey = "TUTORIAL_SHOWN";

    public static void initialize(Activity activity) {
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(tutorialShownKey, false)) {
            // The flag is stored with commit before the tutorial starts, so it is kept even if the
            // tutorial is left early, and every later call skips it.
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putBoolean(tutorialShownKey, true)
                    .commit();
            activity.startActivity(new Intent(activity, TutorialActivity.class));
        }
    }
}
