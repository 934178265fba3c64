package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchStoresFlagSchedulesAlarmAndOpensMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_execution_v3", true));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenListsAllMessagesAndCategories() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        RecyclerView list = main.findViewById(R.id.recyclerViewMessages);
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
