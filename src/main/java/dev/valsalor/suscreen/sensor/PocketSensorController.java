/*
 * Turns filtered accelerometer values into screen actions controlled by three preferences. A y
 * value above 1 counts as upright, and the covered flag remembers whether the last value was
 * upright. Waking therefore happens only on the change to upright, and switching off only on the
 * change away from it. The screenOn flag comes from the constructor and decides which of the two
 * actions may fire. start() registers the listener at the fastest rate, and stop() unregisters it.
 */
package dev.valsalor.suscreen.sensor;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import dev.valsalor.suscreen.sensor2.LowPassAccelerometer;
import dev.valsalor.suscreen.screen.ScreenOffManager;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.wakelock.ScreenWaker;

public class PocketSensorController {

    /**
     * Only the constructor sets this; nothing in this class changes it afterward.
     */
    private boolean screenOn = true;
    private Sensor sensor;
    private SensorManager sensorManager;
    private ScreenOffManager locker;
    private ScreenWaker powerScreen;
    private LowPassAccelerometer motionSource;
    /**
     * Set after every value. Because of it, a long run of upright readings wakes the screen once,
     * not once per reading.
     */
    private boolean covered = false;
    private PreferenceHelper prefs;
    private boolean pocketOnEnabled;
    private boolean pocketOffEnabled;
    private boolean pocketTableEnabled;
    private Context ctx;

    public PocketSensorController(Context c, boolean screenOn, LowPassAccelerometer m, Sensor s, SensorManager sm, DevicePolicyManager dm, PowerManager pm){
        this.ctx = c;
        this.prefs = new PreferenceHelper(c);
        this.screenOn = screenOn;
        this.motionSource = m;
        this.sensor = s;
        this.sensorManager = sm;
        this.locker = new ScreenOffManager(c, dm);
        this.powerScreen = new ScreenWaker(c,pm);
        loadSettings();
    }

    /**
     * Reads the preferences once; later preference changes take effect only when this is called
     * again.
     */
    public void loadSettings(){
        this.pocketOnEnabled = this.prefs.getBoolean2("chk_pocketOn");
        this.pocketOffEnabled = this.prefs.getBoolean2("chk_pocketOff");
        this.pocketTableEnabled = this.prefs.getBoolean2("chk_pocketTable");
    }

    public void start(){
        motionSource.setListener(new LowPassAccelerometer.ValuesListener() {
            @Override
            public void onValues(float x, float y, float z) {
                // y above 1 is read as upright; waking needs the pocket-on setting and the screen
                // off (screenOn false).
                if (y > 1f) {
                    if (pocketOnEnabled) {
                        if (!covered) {
                            if (!screenOn) {
                                powerScreen.wakeScreen();
                            }
                        }
                    }
                    covered = true;
                } else {
                    // Switching off needs a previous upright reading and x below 1. With the table
                    // option on, z must also be negative. Example: x=0.3, y=0.5, z=-9 straight
                    // after an upright reading turns the screen off, while z=9 does nothing.
                    if (pocketOffEnabled) {
                        if (covered) {
                            if (x < 1f) {
                                if (pocketTableEnabled) {
                                    if (z < 0) {
                                        if (screenOn) {
                                            locker.screenOff();
                                        }
                                    }
                                } else {
                                    if (screenOn) {
                                        locker.screenOff();
                                    }
                                }
                            }
                        }
                    }
                    covered = false;
                }
            }
        });
        // The filter must already have its listener from setListener above before events reach it.
        sensorManager.registerListener(motionSource, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop(){
        // A null manager is skipped, and any exception from unregistering is ignored.
        try
        {
            if(sensorManager != null) {
                sensorManager.unregisterListener(motionSource);
            }
        } catch (Exception e){}
    }
}
