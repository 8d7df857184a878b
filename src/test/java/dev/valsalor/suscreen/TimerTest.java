/*
 * Robolectric tests for the TimePickerOnOff screen and the daily alarms it schedules. Times picked
 * in its dialog are saved as hour and minute keys and shown as zero-padded labels, and the timer
 * toggle opens IAPActivity unless AppConstants.PRO_KEY is set. With PRO_KEY set and the timer on,
 * opening the screen schedules two alarms that repeat daily. Firing the off alarm while
 * SuperService is reported running stops the service and clears "toggle_start"; firing the on
 * alarm while no service runs starts it and sets that key.
 */
package dev.valsalor.suscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Receiver.TimerTurnOffServiceReceiver;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/** The timer screen, its daily alarms and their receivers. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);
    private final SharedPreferences saved = app.getSharedPreferences("SuperSmartScreen", Context.MODE_PRIVATE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private static String text(TimePickerOnOff a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the time label, sets the picker and presses OK. */
    private static void pick(TimePickerOnOff a, int label, int hour, int minute) {
        a.findViewById(label).performClick();
        // Runs queued main-looper work so the dialog opened by the click is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String hourMinute(long millis) {
        Calendar c = Calendar.getInstance();
        // Uses the default time zone; the minute is not zero-padded, so 6:45 gives "6:45", not
        // "06:45".
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    @Test
    public void pickerSavesTimesAndLabelsAndTheToggleIsForPro() {
        TimePickerOnOff a = Robolectric.buildActivity(TimePickerOnOff.class).setup().get();
        // Before any pick, the labels are zero-padded with a trailing space: "00:00 " and "06:00
        // ".
        assertEquals("00:00 ", text(a, R.id.tv_timerOff));
        assertEquals("06:00 ", text(a, R.id.tv_timerOn));
        pick(a, R.id.tv_timerOff, 22, 30);
        pick(a, R.id.tv_timerOn, 7, 5);
        assertEquals("22:30 ", text(a, R.id.tv_timerOff));
        assertEquals("07:05 ", text(a, R.id.tv_timerOn));
        assertEquals(22, saved.getInt("timeHourOff", -1));
        assertEquals(30, saved.getInt("timeMinuteOff", -1));
        assertEquals(7, saved.getInt("timeHourOn", -1));
        assertEquals(5, saved.getInt("timeMinuteOn", -1));

        a.findViewById(R.id.toggle_timer).performClick();
        assertEquals(IAPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(saved.getBoolean("toggle_timer", false));
        // Without PRO_KEY the toggle opens IAPActivity, saves nothing and schedules no alarm.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reopenedTimerSchedulesStoredTimesWhoseAlarmsStopAndStartTheService() {
        // Built first, since the timer screen sets MainActivity's static tvTimerDetail.
        Robolectric.buildActivity(MainActivity.class).setup(); // whose label this screen sets
        prefs.setBoolean(AppConstants.PRO_KEY, true);
        prefs.setBoolean("toggle_timer", true);
        prefs.setInt("timeHourOff", 23);
        prefs.setInt("timeMinuteOff", 15);
        prefs.setInt("timeHourOn", 6);
        // Stored before the screen is built, so these times are in place when it schedules alarms
        // on opening.
        prefs.setInt("timeMinuteOn", 45);
        TimePickerOnOff a = Robolectric.buildActivity(TimePickerOnOff.class).setup().get();
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm on = scheduled.get(0), off = scheduled.get(1);
        // Makes off the later of the two trigger times, whichever order the list has them in.
        if (off.triggerAtTime < on.triggerAtTime) { ScheduledAlarm t = on; on = off; off = t; }
        assertEquals("23:15", hourMinute(off.triggerAtTime));
        assertEquals("6:45", hourMinute(on.triggerAtTime));
        assertEquals(AlarmManager.INTERVAL_DAY, off.interval);
        // The off alarm's PendingIntent targets TimerTurnOffServiceReceiver.
        assertEquals(TimerTurnOffServiceReceiver.class.getName(),
                shadowOf(off.operation).getSavedIntent().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SuperService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports SuperService as running, for the receiver of the off alarm.
        shadowOf(am).setServices(Collections.singletonList(running));
        prefs.setBoolean("toggle_start", true);
        shadowOf(alarms).fireAlarm(off);
        // Delivers the broadcast sent by firing the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(saved.getBoolean("toggle_start", true));

        // Reports no running service before the on alarm fires.
        shadowOf(am).setServices(Collections.emptyList());
        shadowOf(alarms).fireAlarm(on);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(saved.getBoolean("toggle_start", false));

        // The timer opened on, so clicks go off ("Off"), then on ("On", two alarms again), then
        // off, which leaves no alarms.
        a.findViewById(R.id.toggle_timer).performClick();
        assertFalse(saved.getBoolean("toggle_timer", true));
        assertEquals("Off", MainActivity.tvTimerDetail.getText().toString());
        a.findViewById(R.id.toggle_timer).performClick();
        assertEquals("On", MainActivity.tvTimerDetail.getText().toString());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        a.findViewById(R.id.toggle_timer).performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Times already past today start tomorrow.
        pick(a, R.id.tv_timerOff, 0, 0);
        // Both times have already passed today except exactly at midnight, so the test expects
        // every alarm to be set after now.
        pick(a, R.id.tv_timerOn, 0, 1);
        a.findViewById(R.id.toggle_timer).performClick();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
