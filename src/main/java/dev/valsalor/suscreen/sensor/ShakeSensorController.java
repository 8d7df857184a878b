/*
 * Turns shake counts reported by the ShakeDetector into screen-off or wake actions, as set by the
 * preferences. Each reported count is compared for exact equality with the off-count and the
 * on-count settings, and the screenOn flag from the constructor decides which action may run. When
 * recognition is on, a wake-up also checks the static proximity reading kept by
 * SwipeSensorController.
 */
package dev.valsalor.suscreen.sensor;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import dev.valsalor.suscreen.sensor2.ShakeDetector;
import dev.valsalor.suscreen.screen.ScreenOffManager;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.wakelock.ScreenWaker;

public class ShakeSensorController {

    private boolean shakeOn;
    private boolean shakeOff;
    private boolean shakeRecognize;
    /**
     * These defaults are replaced by loadSettings() in the constructor.
     */
    private int shakeCountOn = 1;
    private int shakeCountOff = 1;
    private int shakeSensitivity = 1;
    private PreferenceHelper prefs;
    private Context context;
    private SensorManager sensorManager;
    private ShakeDetector listener;
    private Sensor sensor;
    private ScreenOffManager locker;
    private ScreenWaker powerScreen;
    boolean screenOn;

    public ShakeSensorController(Context c,boolean screenOn, ShakeDetector l, Sensor s, SensorManager sm, DevicePolicyManager dm, PowerManager pm) {
        this.context = c;
        this.prefs = new PreferenceHelper(c);
        this.listener = l;
        this.sensorManager = sm;
        this.sensor = s;
        this.locker = new ScreenOffManager(c,dm);
        this.powerScreen = new ScreenWaker(c,pm);
        this.screenOn = screenOn;
        loadSettings();
    }

    public void loadSettings(){
        this.shakeOn = prefs.getBoolean2("chk_shakeOn");
        this.shakeOff = prefs.getBoolean2("chk_shakeOff");
        this.shakeRecognize = prefs.getBoolean2("chk_shakeRecognize");
        this.shakeCountOn = prefs.getInt2("seekBar_shakeCountOn");
        this.shakeCountOff = prefs.getInt2("seekBar_shakeCountOff");
        this.shakeSensitivity = prefs.getInt2("seekBar_shakeSensitivity");
    }

    public void start(){
        listener.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake(int d) {
                // Exact equality, so with an off-count of 3 only the report of 3 acts; reports of
                // 2 or 4 do nothing here.
                if(d == shakeCountOff){
                    if(shakeOff){
                        if(screenOn){locker.screenOff();}
                    }
                }

                // Checked separately from the off case. If both counts are equal, screenOn alone
                // decides whether the screen is turned off or woken.
                if(d == shakeCountOn){
                    if(shakeOn){
                        if(!screenOn){
                            // With recognition on, a covered proximity sensor blocks the wake-up
                            if(shakeRecognize){
                                // The static value starts at -1 and is only updated by
                                // SwipeSensorController.startSwipe() when its recognition flag is
                                // set. Until then it counts as uncovered, so the wake-up goes
                                // ahead.
                                if(SwipeSensorController.lastReading != 0){
                                    powerScreen.wakeScreen();}
                                }
                             else {
                                powerScreen.wakeScreen();
                            }
                        }
                    }
                }
            }
        });
        // Registered at the fastest rate; stop() unregisters the same detector.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop(){
        try
        {
            if(sensorManager != null){
                sensorManager.unregisterListener(listener);
            }
        } catch (Exception e){}
    }

}
