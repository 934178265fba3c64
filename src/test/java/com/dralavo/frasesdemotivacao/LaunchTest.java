/*
 * Covers the splash start and one theme helper. The first SplashActivity clears
 * first_execution_v3, schedules an alarm, starts MainActivity and finishes. A second start in the
 * same test schedules nothing. The second test passes hand-built attribute sets to a.c and checks
 * the contexts it gets back.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.theme.a.a;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchStoresFlagSchedulesAlarmAndOpensMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // The flag defaults to true when absent, so reading false proves the splash wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_execution_v3", true));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // getNextScheduledAlarm removes the alarm it returns, so null here means the second start
        // added no alarm.
        Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void themeOverlayWrapsTheContextOnce() {
        // This attribute set holds only materialThemeOverlay, pointing at the dark overlay style.
        // The later set is built empty.
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        Context wrapped = a.c(app, overlay, 0, 0);

        // The cast expects a ContextThemeWrapper whose theme resource is the overlay style named
        // in the attribute.
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        // assertSame passes only for the identical object, not an equal one, so these lines
        // require the very same Context back.
        assertSame(wrapped, a.c(wrapped, overlay, 0, 0));
        assertSame(app, a.c(app, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
