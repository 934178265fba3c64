/*
 * Hosts the app's settings as a header-based preference activity, with the notification page in a
 * nested fragment. One static listener is shared by every bound preference. It keeps each list
 * preference's summary showing the selected entry and passes notification toggle and frequency
 * changes to AlarmScheduler. The fragment binds its preferences to that listener and calls it once
 * by hand for the frequency, so the summary and the alarm match the stored value when the page
 * opens. Up navigation in both the activity and the fragment is sent to onBackPressed.
 */
package com.dralavo.frasesdemotivacao;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.dralavo.frasesdemotivacao.provider.AlarmScheduler;
import com.dralavo.frasesdemotivacao.provider.NotificationSettings;
import com.dralavo.frasesdemotivacao.provider.Analytics;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Listener that shows the selected entry of a list preference as its summary
     * and updates the notification alarm when its settings change.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
                // Returns true in every case, so the framework always stores the new value after
                // these side effects.
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();
                    if (preference instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) preference;
                        // findIndexOfValue gives -1 when the value is not among the entry values,
                        // and the summary is then set to null instead of indexing out of range.
                        // For example, with entry values {"30","60"}, a value of "60" gives index
                        // 1 and the summary shows the second entry label.
                        int index = listPreference.findIndexOfValue(stringValue);
                        preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                    }

                    final String key = preference.getKey();
                    final Context context = preference.getContext();
                    if(key.equals("notifications_enable")) {
                        // Only a value equal to Boolean.FALSE cancels the alarm; any other value,
                        // including true, restarts it.
                        boolean isDisabled = value.equals(Boolean.FALSE);
                        if(isDisabled) {
                            AlarmScheduler.cancelAlarm(context);
                        } else {
                            AlarmScheduler.restartAlarm(context);
                        }
                    } else if(key.equals("notifications_frequency")) {
                        // The frequency arrives as a string and must parse as a decimal integer,
                        // otherwise parseInt throws NumberFormatException.
                        int newFrequency = Integer.parseInt(stringValue);
                        AlarmScheduler.scheduleAlarm(preference.getContext(), newFrequency);
                    }
                    return true;
                }
            };

    /**
     * Attaches the change listener to a preference and returns the default shared preferences.
     */
    private static SharedPreferences bindPreference(Preference preference) {
        // Returning the default shared preferences lets the caller read the stored value right
        // after binding.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        return PreferenceManager.getDefaultSharedPreferences(preference.getContext());
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // This activity may launch only these two fragment class names; it refuses any other name.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Returns true if the device has an extra-large screen.
     */
    private static boolean isLargeScreen(Context context) {
        // Masking screenLayout gives the size class, and because XLARGE is the largest size
        // constant, >= holds only for extra-large screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        Analytics.setup(this);
    }

    @Override
    public boolean onIsMultiPane() {
        // Headers and content sit side by side only on extra-large screens; other screens show
        // them one at a time.
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home id is the action bar's Up arrow, enabled in setupActionBar.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, so Up is enabled
        // only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * This fragment shows notification preferences only.
     */
    @TargetApi(11)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);

            // This preference gets no initial call, so its summary and the alarm change only when
            // the user flips it.
            bindPreference(findPreference("notifications_enable"));

            Preference prefFrequency = findPreference("notifications_frequency");
            SharedPreferences prefs = bindPreference(prefFrequency);
            // Passes the stored frequency, or the NotificationSettings default when none is
            // stored, straight into the listener so the summary appears on open. This also goes
            // through scheduleAlarm each time the fragment is created.
            preferenceChangeListener.onPreferenceChange(prefFrequency,
                    prefs.getString(prefFrequency.getKey(),
                            NotificationSettings.getDefaultFrequency(prefFrequency.getContext()))
            );

            bindPreference(findPreference("notifications_ringtone"));
            bindPreference(findPreference("notifications_vibrate"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                // The fragment handles Up itself by asking its host activity to go back.
                getActivity().onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
