/*
 * Entry screen that, on the first launch only, records that the launch happened and restarts the
 * notification alarm, then opens MainActivity and finishes itself.
 */
package com.dralavo.frasesdemotivacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dralavo.frasesdemotivacao.provider.AlarmScheduler;
import com.dralavo.frasesdemotivacao.provider.Analytics;

/*
 * Entry activity that opens the main activity
 *
 * */
public class SplashActivity extends Activity {

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);

        // Finishing keeps the splash screen off the back stack, so Back from MainActivity does not
        // return here.
        SplashActivity.this.finish();
    }

    private boolean isFirstLaunch() {
        // The flag defaults to true, so a missing key counts as a first launch.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("first_execution_v3", true);
    }

    private void markFirstLaunchDone() {
        // commit writes synchronously, so the flag is stored before the alarm is restarted.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("first_execution_v3", false)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFirstLaunch()) {
            // Seta a primeira execucao como false
            markFirstLaunchDone();

            // Creates the notification alarm again
            AlarmScheduler.restartAlarm(this);
        }

        openMainActivity();
        Analytics.setup(this);
    }
}
