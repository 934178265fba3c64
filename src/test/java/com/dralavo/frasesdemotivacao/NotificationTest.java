/*
 * Checks the notification alarm from scheduling to the posted notification. AlarmScheduler
 * registers a repeating alarm, and firing it, or starting NotifyServiceProvider directly, posts
 * notification 722. Tapping that notification opens MainActivity with the message id. Boot
 * broadcasts reschedule the alarm unless notifications_enable is false, and the settings
 * preferences reschedule or cancel it. The ShadowAlarmManager kept in alarms is read with peek,
 * which leaves the alarm in place, or with get, which removes it.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.database.MainDatabaseProvider;
import com.dralavo.frasesdemotivacao.provider.AlarmScheduler;
import com.dralavo.frasesdemotivacao.provider.NotificationHelper;
import com.dralavo.frasesdemotivacao.provider.NotifyServiceProvider;

public class NotificationTest extends AppTest {

    /**
     * One hour in milliseconds. The long suffix keeps products such as 12 * hour from overflowing
     * int.
     */
    private static final long hour = 60 * 60 * 1000L;
    private ShadowAlarmManager alarms;

    @Before
    public void findAlarms() {
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Notification posted() {
        // Every path posts under this same id, so this reads the one most recently posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(722);
    }

    @Test
    public void alarmPostsARandomMessageThatOpensMain() {
        AlarmScheduler.restartAlarm(app);
        // fireAlarm delivers the alarm's PendingIntent, and idle runs the work it causes before
        // the notification is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();

        Notification notification = posted();
        assertEquals("mensagensevangelicas", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent names the message id, and the notification text must equal that message's
        // text in the database. The default of -1 makes a missing extra fail the lookup.
        int id = tap.getIntExtra(NotificationHelper.extraNotifyMessage, -1);
        assertEquals(new MainDatabaseProvider(app).getMessageById(id).getText(),
                shadowOf(notification).getContentText().toString());

        app.getSystemService(NotificationManager.class).cancelAll();
        // Starting the service directly also posts the notification, on the same channel.
        Robolectric.buildService(NotifyServiceProvider.class).create().startCommand(0, 1);
        assertEquals("mensagensevangelicas", posted().getChannelId());
    }

    @Test
    public void bootRestartsTheAlarmOnlyWhileEnabled() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With default preferences, boot schedules a repeat every six hours. Once
        // notifications_enable is false, boot leaves no alarm.
        assertEquals(6 * hour, alarms.getNextScheduledAlarm().getIntervalMs());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enable", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmFirstFiresOnTheHourAfterTheInterval() {
        // The expected hour is now plus 3. The first trigger must fall on that hour at minute 0
        // and repeat every 3 hours.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.HOUR_OF_DAY, 3);
        AlarmScheduler.scheduleAlarm(app, 3);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertEquals(3 * hour, alarm.getIntervalMs());
    }

    @Test
    public void settingsControlTheAlarm() {
        // The first header opens NotificationPreferenceFragment. Passing EXTRA_SHOW_FRAGMENT opens
        // that fragment directly, with the up arrow shown.
        PreferenceActivity headers = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(SettingsActivity.NotificationPreferenceFragment.class.getName(),
                ((PreferenceActivity.Header) headers.getListAdapter().getItem(0)).fragment);

        Intent open = new Intent(app, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                SettingsActivity.NotificationPreferenceFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        Fragment fragment = settings.getFragmentManager().getFragments().get(0);
        Preference frequency = ((PreferenceFragment) fragment).findPreference("notifications_frequency");
        Preference enable = ((PreferenceFragment) fragment).findPreference("notifications_enable");
        // On default preferences the frequency summary reads the six-hour choice.
        assertEquals("A cada 6 horas", frequency.getSummary());
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The listener is called directly, once with Boolean false and once with the String
        // "false". The test expects the Boolean to cancel the alarm and the String to leave a
        // six-hour alarm scheduled.
        enable.getOnPreferenceChangeListener().onPreferenceChange(enable, false);
        assertNull(alarms.peekNextScheduledAlarm());
        enable.getOnPreferenceChangeListener().onPreferenceChange(enable, "false");
        assertEquals(6 * hour, alarms.peekNextScheduledAlarm().getIntervalMs());

        // A new frequency updates the summary and replaces the alarm instead of adding one,
        // leaving a single alarm every 12 hours.
        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "12");
        assertEquals("A cada 12 horas", frequency.getSummary());
        assertEquals(12 * hour, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertTrue(alarms.getScheduledAlarms().size() == 1);
    }
}
