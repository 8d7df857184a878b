/*
 * Lets the user pick a daily off time and on time and, for pro users, registers a repeating daily
 * alarm for each. The off alarm broadcasts to TimerTurnOffServiceReceiver and the on alarm to
 * TimerTurnOnServiceReceiver. The activity and its nested TimePickerFragment share static state.
 * onClick sets exactly one of turnOffSelected or turnOnSelected before showing the picker, and the
 * fragment reads those flags to preload and then store the matching hour, minute, label and
 * preferences. The toggle saves its state and schedules or cancels both alarms. onCreate reloads
 * the stored times and, if the toggle was left on, schedules both alarms again.
 */
package dev.valsalor.suscreen;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Receiver.TimerTurnOffServiceReceiver;
import dev.valsalor.suscreen.Receiver.TimerTurnOnServiceReceiver;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

import java.util.Calendar;

public class TimePickerOnOff extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static so the static fragment can write preferences; it is assigned in onCreate, so
     * onTimeSet relies on the activity having been created first.
     */
    static PreferenceHelper prefs;
    public static TextView timerOnView, timerOffView;
    public static boolean turnOnSelected, turnOffSelected;
    /**
     * Hours run 0–23 as TimePickerDialog delivers them; these initial values are overwritten from
     * preferences in onCreate.
     */
    public static int hourOff = 0, minuteOff = 0, hourOn = 6, minuteOn = 0;
    ImageButton backButton;
    private PendingIntent offPendingIntent;
    private AlarmManager offAlarmManager;
    private PendingIntent onPendingIntent;
    private AlarmManager onAlarmManager;
    Intent iapIntent;
    ToggleButton toggleTimer;
    /**
     * Zero-pads each part to two digits and appends a trailing space. For example, hour 6 and
     * minutes 5 give "06:05 ", while 23 and 45 give "23:45 ".
     */
    public static void setTimeText(TextView tv, int hour,int minutes){
        String tvhour, tvmin;
        if(hour< 10){
            tvhour = "0"+String.valueOf(hour);
        }else{
            tvhour = String.valueOf(hour);
        }
        if(minutes< 10){
            tvmin = "0"+String.valueOf(minutes);
        }else{
            tvmin = String.valueOf(minutes);
        }
        tv.setText(tvhour+":"+tvmin+" ");
    }
    /**
     * Picker dialog that has no state of its own; it reads and writes the outer class's static
     * flags, times, labels and prefs.
     */
    public static class TimePickerFragment  extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final TimePickerDialog timePickerDialog;
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Preloads the stored time of whichever timer is being edited; with neither flag set,
            // the picker starts at the current time. The clock style follows the device's 24-hour
            // setting.
            if(turnOffSelected){
                hour = hourOff;
                minute = minuteOff;
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));
            }else if(turnOnSelected){
                hour = hourOn;
                minute = minuteOn;
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));
            }else{
                timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));
            }

            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Store the chosen time for whichever timer is being edited
            if(turnOffSelected){
                setTimeText(timerOffView,hourOfDay,minute);
                hourOff = hourOfDay;
                minuteOff =minute;
                prefs.setInt("timeHourOff", hourOff);
                prefs.setInt("timeMinuteOff", minuteOff);
            }
            if(turnOnSelected){
                setTimeText(timerOnView,hourOfDay,minute);
                hourOn = hourOfDay;
                minuteOn =minute;
                prefs.setInt("timeHourOn", hourOn);
                prefs.setInt("timeMinuteOn", minuteOn);
            }

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_timerOff:
                turnOnSelected = false;
                turnOffSelected = true;
                TimePickerFragment fr = new TimePickerFragment();
                fr.show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                // Opening a picker unchecks the toggle. If the toggle was on and the user is pro,
                // the listener then cancels both alarms and saves the timer as off, so a new time
                // only takes effect once the timer is switched on again.
                toggleTimer.setChecked(false);
                break;
            case R.id.tv_timerOn:
                turnOnSelected = true;
                turnOffSelected = false;
                TimePickerFragment fr2 = new TimePickerFragment();
                fr2.show(getSupportFragmentManager(), getResources().getString(R.string.tv_timerOn));
                toggleTimer.setChecked(false);
                break;
            case R.id.bt_timerBack:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_timer_settup);
        prefs = new PreferenceHelper(this);
        iapIntent = new Intent(TimePickerOnOff.this, IAPActivity.class);
        timerOnView = (TextView)findViewById(R.id.tv_timerOn);
        timerOffView = (TextView)findViewById(R.id.tv_timerOff);
        backButton = (ImageButton)findViewById(R.id.bt_timerBack);
        toggleTimer = (ToggleButton)findViewById(R.id.toggle_timer);
        timerOnView.setOnClickListener(this);
        timerOffView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Times stored by onTimeSet are read back before the alarms are rescheduled below, so a
        // reopened screen schedules with the last chosen values.
        hourOff = prefs.getInt2("timeHourOff");
        minuteOff = prefs.getInt2("timeMinuteOff");
        hourOn = prefs.getInt2("timeHourOn");
        minuteOn = prefs.getInt2("timeMinuteOn");
        // Nothing stored yet: default the turn-on time to 06:00
        if(hourOff == 0 && minuteOff == 0 && hourOn == 0 && minuteOn == 0){
            hourOn = 6;
        }
        // A timer left enabled is rescheduled each time this screen opens, using the stored times
        // read above.
        toggleTimer.setChecked(prefs.getBoolean2("toggle_timer"));
        if(toggleTimer.isChecked()){
            scheduleTurnOffAlarm();
            scheduleTurnOnAlarm();
        }
        // The listener is attached only after the stored toggle state has been restored, so
        // restoring it neither saves it again nor opens the purchase screen.
        toggleTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a pro user can change the timer. The new state is saved first, then both
                // alarms are scheduled or cancelled and MainActivity's static timer label is set.
                // Otherwise the toggle is forced back off and the purchase screen is started.
                if(prefs.getBoolean2(AppConstants.PRO_PURCHASED)){
                    prefs.setBoolean("toggle_timer", b);
                    if(b){

                        scheduleTurnOffAlarm();
                        scheduleTurnOnAlarm();
                        MainActivity.tvTimerDetail.setText(getResources().getString(R.string.tv_on));
                    }else{

                        cancelTurnOffAlarm();
                        cancelTurnOnAlarm();
                        MainActivity.tvTimerDetail.setText(getResources().getString(R.string.tv_off));
                    }
                }else{
                    toggleTimer.setChecked(false);
                    startActivity(iapIntent);
                }


            }
        });

        // Labels show the loaded times; when all four stored values are zero, the off label reads
        // "00:00 " and the on label "06:00 ".
        setTimeText(timerOffView,hourOff,minuteOff);
        setTimeText(timerOnView,hourOn,minuteOn);
    }

    private void scheduleTurnOffAlarm(){
        Calendar firingCal= Calendar.getInstance();
        long time1 = firingCal.getTimeInMillis();
        offAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent1 = new Intent(TimePickerOnOff.this, TimerTurnOffServiceReceiver.class);
        // Request code and flags are both 0. The off and on PendingIntents still differ because
        // their intents name different receiver classes, so scheduling one never replaces the
        // other. Rescheduling the same receiver replaces its earlier alarm.
        offPendingIntent = PendingIntent.getBroadcast(TimePickerOnOff.this, 0,
                myIntent1, 0);
        // Only the hour and minute are set; seconds and milliseconds keep their current values.
        // For example, scheduling at 22:30:45 for 23:00 targets 23:00:45 today, while 07:00
        // becomes 07:00:45 tomorrow.
        firingCal.set(Calendar.HOUR_OF_DAY, hourOff); // At the hour you wanna fire
        firingCal.set(Calendar.MINUTE, minuteOff); // Particular minute
        // The one-shot set only runs when today's firing time is still ahead; the repeating alarm
        // is then registered with the same intent, replacing it. A time already past today
        // starts tomorrow.
        if(time1 < firingCal.getTimeInMillis()) {
            offAlarmManager.set(AlarmManager.RTC, firingCal.getTimeInMillis(), offPendingIntent);
        } else {
            firingCal.add(Calendar.DATE, 1);
        }
        // Repeats every 86,400,000 ms (24 h).
        offAlarmManager.setRepeating(AlarmManager.RTC,firingCal.getTimeInMillis(),AlarmManager.INTERVAL_DAY,offPendingIntent);
    }
    /**
     * Uses the same steps as the off alarm, with hourOn/minuteOn and TimerTurnOnServiceReceiver. A
     * target equal to the present time counts as passed: scheduling at 06:00:10 for 06:00 gives a
     * firing time equal to time1, so the alarm starts tomorrow.
     */
    private void scheduleTurnOnAlarm(){
        Calendar firingCal= Calendar.getInstance();
        long time1 = firingCal.getTimeInMillis();
        onAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent2 = new Intent(TimePickerOnOff.this, TimerTurnOnServiceReceiver.class);
        onPendingIntent = PendingIntent.getBroadcast(TimePickerOnOff.this, 0,
                myIntent2, 0);
        firingCal.set(Calendar.HOUR_OF_DAY, hourOn); // At the hour you wanna fire
        firingCal.set(Calendar.MINUTE, minuteOn); // Particular minute
        if(time1 < firingCal.getTimeInMillis()) {
            onAlarmManager.set(AlarmManager.RTC, firingCal.getTimeInMillis(), onPendingIntent);
        } else {
            firingCal.add(Calendar.DATE, 1);
        }
        onAlarmManager.setRepeating(AlarmManager.RTC,firingCal.getTimeInMillis(),AlarmManager.INTERVAL_DAY,onPendingIntent);
    }
    /**
     * Cancels only when this activity instance has scheduled the off alarm; otherwise the manager
     * field is still null and nothing is cancelled.
     */
    private void cancelTurnOffAlarm() {
        if(offAlarmManager  != null){
            offAlarmManager.cancel(offPendingIntent);
        }

    }
    /**
     * Mirrors cancelTurnOffAlarm for the on alarm, acting only after scheduleTurnOnAlarm has run
     * on this instance.
     */
    private void cancelTurnOnAlarm() {
        if(onAlarmManager != null) {
            onAlarmManager.cancel(onPendingIntent);
        }
    }
}
