/*
 * Runs the app's background features from saved preferences. onCreate registers the screen on/off
 * receiver, shows the double-tap and status-bar overlays and the full-screen detector when they
 * are enabled, and prepares the sensors and listeners. Each onStartCommand, sent on start and on
 * each screen change the receiver reports, refreshes the foreground notice, reloads the feature
 * toggles and starts a controller for each enabled sensor feature with the latest screen state.
 * onDestroy undoes this, using the static AppConstants flags and the last loaded toggles to decide
 * what to stop.
 */
package dev.valsalor.suscreen.Services;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.Receiver.ScreenOnOffReceiver;
import dev.valsalor.suscreen.sensor2.LowPassAccelerometer;
import dev.valsalor.suscreen.sensor2.ProximitySensor;
import dev.valsalor.suscreen.sensor2.ShakeDetector;
import dev.valsalor.suscreen.notification.NoticeNotifier;
import dev.valsalor.suscreen.overlay.DoubleTapOverlay;
import dev.valsalor.suscreen.overlay.StatusBarOverlay;
import dev.valsalor.suscreen.screen.FullScreenDetector;
import dev.valsalor.suscreen.sensor.PocketSensorController;
import dev.valsalor.suscreen.sensor.ShakeSensorController;
import dev.valsalor.suscreen.sensor.SwipeSensorController;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class SuperService extends Service{

    /**
     * Feature switches copied from preferences by loadToggles on each start command; onDestroy
     * uses their last values to pick which controllers to stop.
     */
    public boolean startEnabled,shakeEnabled,proximityEnabled,pocketEnabled,smartCoverEnabled=false;
    public boolean doubleTapScreenOffEnabled, doubleTapLockEnabled, statusBarTapEnabled, nonFullScreenEnabled, noticeEnabled;
    /**
     * The 200 default is replaced from preferences in applyDoubleTapScreenOff before any overlay
     * uses it.
     */
    public int doubleTapOffSpeed = 200,widthCustom,positionCustom;
    boolean shakeRecognizeEnabled;

    /**
     * All three managers come from the same sensor service; accelerometer and pocketSensor are
     * both the default accelerometer, each paired with its own listener.
     */
    public Sensor accelerometer, proximitySensor,pocketSensor;
    public SensorManager sensorManager, proximitySensorManager,pocketSensorManager;
    public ShakeSensorController shakeHandler;
    public SwipeSensorController gestureHandler;
    public PocketSensorController pocketHandler;

    public StatusBarOverlay statusBarTapHelper;
    public DoubleTapOverlay doubleTapScreenOffHelper;
    public ProximitySensor proximityListener;
    public NoticeNotifier noticeHelper;
    public FullScreenDetector nonFullScreenHelper;
    public ShakeDetector shakeListener;
    public LowPassAccelerometer pocketListener;

    public ImageView helperImage;
    public View helperView;
    public PowerManager powerManager;
    public DevicePolicyManager devicePolicy;
    public PreferenceHelper prefs;
    public WindowManager windowManager;
    public LayoutInflater inflater;

    /**
     * One receiver instance lives as long as the service, so its screen state and wake lock carry
     * over between broadcasts; it is registered in onCreate and unregistered in onDestroy.
     */
    private ScreenOnOffReceiver screenReceiver = new ScreenOnOffReceiver();
    /**
     * Takes the "screenOn" extra of each start intent; a start intent without the extra yields
     * true.
     */
    private boolean screenOn = true;


    /**
     * Reads the double-tap settings and, when the feature is enabled, shows a DoubleTapOverlay
     * built around a newly inflated helper view. It then sets the static flag that onDestroy
     * checks before hiding the overlay. The view is inflated even when the feature is off.
     */
    public void applyDoubleTapScreenOff() {
        doubleTapScreenOffEnabled = prefs.getBoolean2("toggle_doubleTapScreenOff");
        doubleTapLockEnabled = prefs.getBoolean2("chk_enableDoubleTapLockScreen");
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) this.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
        helperView = inflater.inflate(R.layout.layout_double_tap_helper, null);
        doubleTapOffSpeed=prefs.getInt2("seekBar_doubleTapOffSpeed");
        if (doubleTapScreenOffEnabled) {
            doubleTapScreenOffHelper = new DoubleTapOverlay(getApplicationContext()
                    , doubleTapLockEnabled,doubleTapOffSpeed,windowManager, helperView, devicePolicy);
            doubleTapScreenOffHelper.show();
            AppConstants.doubleTapScreenOffActive=true;
        }
    }

    /**
     * Follows the same pattern for the status bar: width and position come from preferences, and
     * because helperView is inflated again here, this overlay gets its own view and image,
     * separate from the double-tap one.
     */
    public void applyStatusBarDoubleTap() {
        statusBarTapEnabled = prefs.getBoolean2("toggle_doubleTapStatusBar");
        widthCustom=prefs.getInt2("seekBar_widthCustom");
        positionCustom=prefs.getInt2("radGroup_positionCustom");
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) this.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
        helperView = inflater.inflate(R.layout.layout_double_tap_helper, null);
        helperImage = (ImageView) helperView.findViewById(R.id.img_helper);
        if (statusBarTapEnabled) {
            statusBarTapHelper=new StatusBarOverlay(getApplicationContext()
                    ,helperImage,windowManager, helperView, widthCustom,positionCustom, devicePolicy);
            statusBarTapHelper.show();
            AppConstants.statusBarTapActive=true;
        }
    }

    /**
     * The static flag set here is what tells onDestroy to stop the detector.
     */
    public void applyNonFullScreen() {
        nonFullScreenEnabled = prefs.getBoolean2("rad_settingEnableNon_fullScreen");
        if (nonFullScreenEnabled) {
            nonFullScreenHelper = new FullScreenDetector(getApplicationContext());
            nonFullScreenHelper.start();
            AppConstants.nonFullScreenActive=true;
        }
    }

    /**
     * Keeps the notice in step with its setting, using the static noticeShown flag as memory
     * across calls. Turning it on shows the notification once and makes the service foreground
     * under the same notification ID; turning it off cancels it and leaves foreground. Repeated
     * calls with an unchanged setting do nothing.
     */
    public void updateNotice() {
        noticeEnabled = prefs.getBoolean2("chk_settingShowNotice");
        if (noticeEnabled) {
            if (!AppConstants.noticeShown){
                noticeHelper.show();
                startForeground(NoticeNotifier.NOTIFICATION_ID, noticeHelper.builder.build());
                AppConstants.noticeShown = true;
            }
        } else {
            if (AppConstants.noticeShown) {
                noticeHelper.cancel();
                stopForeground(true);
                AppConstants.noticeShown = false;
            }
        }
    }

    /**
     * Called on every start command, so a changed setting takes effect on the next startService
     * call.
     */
    public void loadToggles() {
        startEnabled = prefs.getBoolean2("toggle_start");
        shakeEnabled = prefs.getBoolean2("toggle_shake");
        proximityEnabled = prefs.getBoolean2("toggle_proximity");
        pocketEnabled = prefs.getBoolean2("toggle_pocket");
        smartCoverEnabled=prefs.getBoolean2("toggle_smartCover");
        shakeRecognizeEnabled = prefs.getBoolean2("chk_shakeRecognize");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        prefs = new PreferenceHelper(getApplicationContext());
        noticeHelper = new NoticeNotifier(getApplicationContext());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, not ones
        // declared in the manifest, which is why registration happens here.
        registerReceiver(screenReceiver, filter);
        applyDoubleTapScreenOff();
        applyStatusBarDoubleTap();
        applyNonFullScreen();
        shakeListener = new ShakeDetector();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximityListener = new ProximitySensor();
        proximitySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = proximitySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        pocketListener = new LowPassAccelerometer();
        pocketSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pocketSensor = pocketSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Teardown mirrors the start-up paths: overlays and the detector are keyed on the AppConstants
     * flags, and sensor controllers on the toggles last read by loadToggles.
     */
    @Override
    public void onDestroy() {
        if (AppConstants.doubleTapScreenOffActive) {
            doubleTapScreenOffHelper.hide();
            AppConstants.doubleTapScreenOffActive=false;
        }
        if (AppConstants.statusBarTapActive) {
            statusBarTapHelper.hide();
            AppConstants.statusBarTapActive=false;
        }
        if (AppConstants.nonFullScreenActive) {
            nonFullScreenHelper.stop();
            AppConstants.nonFullScreenActive=false;
        }
        // With the notice setting on, the notification is shown again through noticeHelper instead
        // of being cancelled.
        if (noticeEnabled) {
            noticeHelper.show();
        } else {
           if (AppConstants.noticeShown){
               noticeHelper.cancel();
               stopForeground(true);
           }
        }
        // The next start shows the notice again and makes the service foreground.
        AppConstants.noticeShown = false;
        if (shakeEnabled) {
            shakeHandler.stop();
            // Shake recognition also created a swipe controller in onStartCommand, so that
            // controller is stopped here as well.
            if (shakeRecognizeEnabled) {
                gestureHandler.stop();
            }
        }
        // Proximity, smart cover and shake recognition share the gestureHandler field, so the
        // controller created last is the one stopped.
        if (proximityEnabled || smartCoverEnabled) {
            gestureHandler.stop();
        }
        if (pocketEnabled) {
            pocketHandler.stop();
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs on first start and on each later startService call, such as the ones from the screen
     * receiver. After a sticky restart the intent is null; the exception from reading it is
     * swallowed and the previous screenOn is kept.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            screenOn = intent.getBooleanExtra("screenOn", true);
        }catch(Exception e){}
        updateNotice();
        loadToggles();
        if (shakeEnabled) {
            // Shake recognition adds a swipe controller on the proximity sensor alongside the
            // shake controller.
            if (shakeRecognizeEnabled) {
                gestureHandler = new SwipeSensorController(getApplicationContext(), screenOn, proximityListener, proximitySensor, proximitySensorManager, devicePolicy,powerManager);
                gestureHandler.startSwipe();
            }
            shakeHandler = new ShakeSensorController(getApplicationContext(), screenOn, shakeListener, accelerometer, sensorManager, devicePolicy,powerManager);
            shakeHandler.start();
        }
        if (proximityEnabled) {
            gestureHandler = new SwipeSensorController(getApplicationContext(), screenOn, proximityListener, proximitySensor, proximitySensorManager, devicePolicy,powerManager);
            gestureHandler.startProximity();
        }
        if (smartCoverEnabled) {
            gestureHandler = new SwipeSensorController(getApplicationContext(), screenOn, proximityListener, proximitySensor, proximitySensorManager, devicePolicy, powerManager);
            gestureHandler.startSmartCover();
        }
        if (pocketEnabled) {
            pocketHandler = new PocketSensorController(getApplicationContext(), screenOn, pocketListener, pocketSensor, pocketSensorManager, devicePolicy,powerManager);
            pocketHandler.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and then calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }
}
