/*
 * Long-running service that turns the screen on or off in response to shake, proximity and gravity
 * sensor events. Each start command reloads the SmartScreen preferences, holds or drops a partial
 * wake lock according to the screenOn extra, registers only the listeners the enabled options
 * need, and posts an ongoing foreground notification. Each listener gets a callback built with
 * this service, whose public wakeScreen and lockScreen carry out the actions. On destroy it
 * broadcasts a restart request to ReceiverServiceOff while the toggle is still on, then
 * unregisters its listeners and receiver and removes the notification.
 */
package dev.valsalor.suscreen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import dev.valsalor.suscreen.util.VibratorHelper;

public class ServiceSmartScreen extends Service {
    /**
     * The same id is used for notify, startForeground and cancel, so each start replaces the one
     * notification and onDestroy removes it.
     */
    private static int notificationId = 774;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Short-lived lock created by wakeScreen; each call replaces the reference with a new lock.
     */
    private PowerManager.WakeLock screenWakeLock;
    /**
     * Partial lock taken while the screen is off if chk_superWakeLock is set, and released by a
     * later start whose screenOn extra is true.
     */
    private PowerManager.WakeLock superWakeLock;
    private boolean gravityDonotFaceUp;
    private boolean gravityDonotLandscape;
    private int proximityCounter = 0;
    private String prefsName = "SmartScreen";
    private PowerManager powerManager;
    DevicePolicyManager devicePolicyManager;
    private SensorManager gravitySensorManager;
    private SensorManager shakeSensorManager;
    private SensorManager proximitySensorManager;
    private Sensor gravitySensor;
    private Sensor shakeSensor;
    Sensor proximitySensor;
    private ShakeSensorListener shakeListener;
    private GravitySensorListener gravityListener;
    private ProximitySensorListener proximityListener;
    int shakeCountOn;
    int shakeCountOff;
    private int shakeCounter = 0;
    private int proximityCount = 1;
    private int proximityCountOn = 1;
    int proximityDelay = 0;
    int proximitySmartCoverDelay = 0;
    /**
     * Option flags refreshed by loadSettings on every start command; they decide which listeners
     * onStartCommand registers.
     */
    boolean shakeOn, shakeOff, shakeDonotScreenOn, proximityOn, proximityOff, proximitySmartCover, gravityOn, gravityOff;
    private boolean proximityDonotScreenOn;
    boolean pendingFlag;
    float lastSensorValue = -1;
    private VibratorHelper vibrator;
    boolean screenOn = true;
    /**
     * Registered in onCreate for screen on and off broadcasts and unregistered in onDestroy.
     */
    ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();

    private void showNotification() {
        // Tapping the notification body or its icon opens Home, while the screen-off button sends
        // a broadcast to RecieverNotice_ScreenOff.
        Intent intent = new Intent(this, Home.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notice);
        // set up button events for notification
        Intent screenOff = new Intent(this, RecieverNotice_ScreenOff.class);
        screenOff.putExtra("ScreenOff", true);
        // Request code 0 is shared with the activity intent, but broadcast and activity
        // PendingIntents never match each other, and FLAG_UPDATE_CURRENT keeps the ScreenOff extra
        // current when the intent is reused.
        PendingIntent notice_screenOff = PendingIntent.getBroadcast(this, 0, screenOff, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.bt_notice_screenOff, notice_screenOff);
        contentView.setOnClickPendingIntent(R.id.bt_image_icon, pendingIntent);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notice)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(contentView);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
        // Runs on every start command, rebuilding the notification and keeping the service in the
        // foreground under the same id.
        startForeground(notificationId, notificationBuilder.build());
    }

    // Read settings from preferences
    private void loadSettings() {
        // Keys missing from the preferences read as false or 0.
        shakeOn = getBooleanPref(prefsName, "chk_shake_on");
        shakeOff = getBooleanPref(prefsName, "chk_shake_off");
        shakeDonotScreenOn = getBooleanPref(prefsName, "chk_shake_donotScreenOn");
        proximityOn = getBooleanPref(prefsName, "chk_proximity_on");
        proximityOff = getBooleanPref(prefsName, "chk_proximity_off");
        proximityDonotScreenOn = getBooleanPref(prefsName, "chk_proximity_donotScreenOn");
        proximitySmartCover = getBooleanPref(prefsName, "chk_proximity_SmartCover");
        gravityOn = getBooleanPref(prefsName, "chk_gravity_on");
        gravityOff = getBooleanPref(prefsName, "chk_gravity_off");
        gravityDonotFaceUp = getBooleanPref(prefsName, "chk_gravity_donotFaceUp");
        gravityDonotLandscape = getBooleanPref(prefsName, "chk_gravity_donotLandscape");
        shakeCountOn = getIntPref(prefsName, "SeekBar_shake_countOn");
        shakeCountOff = getIntPref(prefsName, "SeekBar_shake_countOff");
        proximityCount = getIntPref(prefsName, "SeekBar_proximity_count");
        proximityCountOn = getIntPref(prefsName, "SeekBar_proximity_countOn");
        proximityDelay = getIntPref(prefsName, "SeekBar_proximity_delay");
        proximitySmartCoverDelay = getIntPref(prefsName, "SeekBar_proximity_SmartCover_delay");
        // Counts must be at least 1
        if (shakeCountOn == 0) shakeCountOn = 1;
        if (shakeCountOff == 0) shakeCountOff = 1;
        if (proximityCountOn == 0) proximityCountOn = 1;
        if (proximityCount == 0) proximityCount = 1;
    }

    private void startGravityListener() {
        // Each call installs a new callback holding this service before registering at the fastest
        // rate; shake and gravity use separate listeners on the same accelerometer.
        gravityListener.setCallback(new GravityCallback(this));
        gravitySensorManager.registerListener(gravityListener, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void startShakeListener() {
        shakeListener.setCallback(new ShakeCallback(this));
        shakeSensorManager.registerListener(shakeListener, shakeSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void startProximityListener() {
        proximityListener.setCallback(new ProximityCallback(this));
        proximitySensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    // Turn screen on
    public void wakeScreen() {
        try {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE
            // keeps it lit a little after the timeout; any failure is swallowed.
            screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "screen on");
            screenWakeLock.acquire(5000); // released automatically after 5 seconds
        } catch (Exception e) {}
    }

    // Get SharedPreferences Boolean
    public final boolean getBooleanPref(String prefsName, String key) {
        SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    // Get SharedPreferences Integer
    public final int getIntPref(String prefsName, String key) {
        SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    // Turn screen off by using DevicePolicyManager
    public void lockScreen() {
        try {
            // The vibration comes first, so it is felt even when lockNow then fails.
            vibrator.vibrate(50);
            // Throws a SecurityException unless this app is an active device admin, which leads to
            // the toast below.
            devicePolicyManager.lockNow();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.activate), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The three SensorManager fields hold the same system service, and each sensor is looked
        // up once here and reused on every start.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        gravitySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeSensor = shakeSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravitySensor = gravitySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximitySensor = proximitySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); //sensor register
        shakeListener = new ShakeSensorListener();
        gravityListener = new GravitySensorListener();
        proximityListener = new ProximitySensorListener();
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // receiver is registered here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filter);
        vibrator = new VibratorHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // All steps share one try block, so an exception at any step skips the steps after it,
        // while super.onDestroy still runs.
        try {
            // restart if it was not stopped by the toggle
            if (getBooleanPref(prefsName, "toggle_start")) {
                // Sent before teardown whenever toggle_start is still true, so only turning the
                // toggle off prevents the restart request.
                Intent intentServiceRestart = new Intent(ServiceSmartScreen.this, ReceiverServiceOff.class);
                intentServiceRestart.putExtra("isService", true);
                sendBroadcast(intentServiceRestart);
            }
            // destroy gravity sensor listener
            if (gravitySensorManager != null) {
                gravitySensorManager.unregisterListener(gravityListener);
            }
            // destroy shake sensor listener
            if (shakeSensorManager != null) {
                shakeSensorManager.unregisterListener(shakeListener);
            }
            // destroy proximity sensor listener
            if (proximitySensorManager != null) {
                proximitySensorManager.unregisterListener(proximityListener);
            }

            // unregister screenOn and screenOff status receiver
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
            }
            // cancel foreground notification
            stopForeground(true);
            // stopForeground(true) removes the foreground notification; cancel also clears the
            // copy posted by notify under the same id.
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        loadSettings(); // load preferences
        screenOn = true; // assume service is evoked on screenOn status
        try {
            // After a START_STICKY restart the intent is null, so this call throws and screenOn
            // keeps the true set above.
            screenOn = intent.getBooleanExtra("screenOn", true);
            // acquire and release super wake lock corresponding to screen status
            if (screenOn) {
                if (superWakeLock != null) superWakeLock.release();
            } else {
                if (getBooleanPref(prefsName, "chk_superWakeLock")) {
                    // Partial lock with no timeout, held until a later start arrives with screenOn
                    // true.
                    superWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "screen off");
                    superWakeLock.acquire();
                }
            }
        } catch (Exception e) {
        }
        // register sensor listeners for the enabled options
        if (shakeOn || shakeOff) {
            startShakeListener();
        }
        // shakeDonotScreenOn needs proximity readings too; when a proximity option is also set,
        // startProximityListener runs twice in the same start.
        if (shakeDonotScreenOn) {
            startProximityListener();
        }
        // SmartCover must depend on proximity sensor
        if (proximityOff || proximityOn || proximitySmartCover) {
            startProximityListener();
        }
        if (gravityOff || gravityOn) {
            startGravityListener();
        }
        // Called on every start, so the notification and the foreground state are rebuilt each
        // time settings reload.
        showNotification();

        // If we get killed, restart this service again
        return START_STICKY;
    }
}
