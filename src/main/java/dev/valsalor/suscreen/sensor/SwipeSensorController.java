/*
 * Drives the screen from the proximity sensor in three modes. Each start method installs its own
 * listener on the one ProximitySensor and registers it, so the last start called decides the
 * behavior. startSwipe() only stores readings in the static lastReading for ShakeSensorController.
 * startSmartCover() locks when the sensor is covered, optionally after a delay, and wakes when it
 * is uncovered. startProximity() counts cover or uncover events and wakes or locks when the
 * configured count is reached, and timers clear partial counts. A distance of exactly 0 means
 * covered, and exactly the sensor's maximum range means uncovered. Delayed locks run
 * DelayedLockRunnable, which checks the latest reading again before locking.
 */
package dev.valsalor.suscreen.sensor;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import dev.valsalor.suscreen.sensor2.ProximitySensor;
import dev.valsalor.suscreen.screen.ScreenOffManager;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.wakelock.ScreenWaker;

import java.util.Timer;
import java.util.TimerTask;

public class SwipeSensorController {

    private Sensor sensor;
    /**
     * Static and read by ShakeSensorController; it stays -1 until startSwipe() stores a reading.
     */
    public static float lastReading = -1f;
    /**
     * The latest distance, set by the smart-cover and proximity listeners and read when a delayed
     * lock runs.
     */
    private float lastProximity = -1f;
    private int offCount = 0;
    /**
     * Counts of qualifying proximity events toward waking and toward switching off. Each is reset
     * to 0 when its action fires or when a reset timer expires.
     */
    private int onCount = 0;
    private boolean screenOn = true;
    private boolean swipeOn;
    private boolean swipeOff;
    private boolean smartCover;
    private boolean shakeRecognize;
    private ProximitySensor listener;
    private ScreenOffManager locker;
    private ScreenWaker powerScreen;
    private SensorManager sensorManager;
    private PreferenceHelper prefs;
    private Context context;
    private int swipeCountOn;
    private int swipeCountOff;
    private int smartCoverDelay;
    private int proximityDelay;

    public SwipeSensorController(Context c, boolean screenOn, ProximitySensor l, Sensor s, SensorManager sm, DevicePolicyManager dm, PowerManager pm){
        this.context = c;
        this.prefs = new PreferenceHelper(c);
        this.screenOn = screenOn;
        this.listener = l;
        this.sensor = s;
        this.sensorManager = sm;
        this.locker = new ScreenOffManager(c, dm);
        this.powerScreen = new ScreenWaker(c, pm);
        loadSettings();
    }

    public void loadSettings(){
        this.swipeOn = prefs.getBoolean2("chk_swipeOn");
        this.swipeOff = prefs.getBoolean2("chk_swipeOff");
        this.swipeCountOn = prefs.getInt2("seekBar_swipeCountOn");
        this.swipeCountOff = prefs.getInt2("seekBar_swipeCountOff");
        this.proximityDelay = prefs.getInt2("seekBar_proximityTimeOffDelay");
        this.smartCover = prefs.getBoolean2("toggle_smartCover");
        this.smartCoverDelay = prefs.getInt2("seekBar_smartCoverDelay");
        this.shakeRecognize = prefs.getBoolean2("chk_shakeRecognize");
    }

    public void startSwipe(){
        listener.setListener(new ProximitySensor.ProximityListener() {
            @Override
            public void onProximity(float distance, float sameDistance) {
                // Stores only when recognition is on; otherwise lastReading keeps its last value.
                if(shakeRecognize){
                    lastReading = distance;
                }
            }
        });
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startSmartCover(){
        listener.setListener(new ProximitySensor.ProximityListener() {
            @Override
            public void onProximity(float distance, float sameDistance) {
                lastProximity = distance;
                if (smartCover) {
                    // Only an exact 0 counts as covered.
                    if(distance == 0 && screenOn){
                        if(smartCoverDelay == 0){
                            locker.screenOff();
                        } else if(smartCoverDelay > 0){
                            Handler h = new Handler();
                            // The delay setting is in seconds; 3 gives 3000 ms, after which the
                            // lock happens only if the sensor still reads 0. Negative values do
                            // nothing.
                            h.postDelayed(new DelayedLockRunnable(),smartCoverDelay * 1000);
                        }
                    }
                    // Wakes only on a reading equal to the maximum range; readings in between are
                    // ignored.
                    if(!screenOn && lastProximity == sensor.getMaximumRange()){
                        powerScreen.wakeScreen();
                    }
                }
            }
        });
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void startProximity(){
        listener.setListener(new ProximitySensor.ProximityListener() {
            @Override
            public void onProximity(float distance, float sameDistance) {
                lastProximity = distance;
                // With no delay set, both directions are counted.
                if (proximityDelay == 0) {
                    if (swipeOn) {
                        // Without swipe-off, waking counts uncover events. With swipe-off it
                        // counts cover events instead, and screenOn keeps them apart from the off
                        // counter.
                        if (!swipeOff) {
                            if (!screenOn && (distance == sensor.getMaximumRange())) {
                                ++onCount;
                            }
                        } else {
                            if (!screenOn && distance == 0) {
                                ++onCount;
                            }
                        }
                        // Example with swipeCountOn 2: the first event makes onCount 1 and starts
                        // a 2000 ms reset timer, and a second event before it expires reaches 2
                        // and wakes the screen.
                        if (onCount == swipeCountOn) {
                            if (!screenOn) {
                                powerScreen.wakeScreen();
                                onCount = 0;
                            }
                        } else if (onCount > 0) {
                            // Each reading that leaves a partial count starts another Timer, and
                            // its reset clears the count whenever it fires.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    onCount = 0;
                                }
                            }, swipeCountOn * 1000);
                        }
                    }
                    // Counts cover events while the screen is on, in the same way as the wake
                    // counter.
                    if (swipeOff) {
                        if (distance == 0 && screenOn) {
                            ++offCount;
                        }
                        if (offCount == swipeCountOff) {
                            if (screenOn) {
                                locker.screenOff();
                                offCount = 0;
                            }
                        } else if (offCount > 0) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    offCount = 0;
                                }
                            }, swipeCountOff * 1000);
                        }
                    }
                } else if(proximityDelay > 0){
                        if(swipeOn) {
                            if (!swipeOff) {
                                if (!screenOn && (distance == sensor.getMaximumRange())) {
                                    ++onCount;
                                }
                            } else {
                                if (!screenOn && distance == 0) {
                                    ++onCount;
                                }
                            }
                            if (onCount == swipeCountOn) {
                                if (!screenOn) {
                                    powerScreen.wakeScreen();
                                    onCount = 0;
                                }
                            } else if (onCount > 0) {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        onCount = 0;
                                    }
                                }, swipeCountOn * 1000);
                            }
                        }
                        if(swipeOff){
                            if(screenOn){
                                Handler h = new Handler();
                                // Every reading while the screen is on schedules a check.
                                // proximityDelay is in half-seconds here: 4 gives 2000 ms.
                                h.postDelayed(new DelayedLockRunnable(), proximityDelay * 500);
                            }
                        }
                    }
                }
        });
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop(){
        try
        {
            // A null manager is skipped, and any exception from unregistering is ignored.
            if(sensorManager != null){
                sensorManager.unregisterListener(listener);
            }
        } catch (Exception e){}
    }

    // Locks only if the sensor is still covered when the delay has passed
    class DelayedLockRunnable implements Runnable{
        @Override
        public void run() {
            // Uses the latest reading at run time, not the one that scheduled the check, so
            // uncovering before the delay ends cancels the lock.
            if(lastProximity == 0){locker.screenOff();}
        }
    }
}
