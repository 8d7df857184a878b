/*
 * Sensor-driven tests of SuperService, together with the helpers that OverlaysTest and
 * ReceiversTest import. Settings are written to the "SuperSmartScreen" preferences before the
 * service starts. restart sends another start command carrying the screen state, which is how a
 * test moves between screen-on behaviour (locking) and screen-off behaviour (waking). Shadow
 * sensors are added before the service starts, and their events are pushed straight to its
 * listeners while idle moves the main looper and Robolectric's clock. A lock is read from the
 * shadow keyguard, and a wake from the latest wake lock tagged "turn screen on".
 */
package dev.valsalor.suscreen.Services;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_PROXIMITY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import dev.valsalor.suscreen.AnimActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/**
 * SuperService fed by the phone's sensors. The shake and double-tap code reads
 * System.currentTimeMillis, which Robolectric ties to its own clock in instrumented packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"dev.valsalor.suscreen.sensor2", "dev.valsalor.suscreen.overlay"})
public class SuperServiceTest {
    // The package name of the fake home app, also used in usage stats and accessibility events.
    static final String LAUNCHER = "com.example.launcher";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores settings given as key, value pairs (Boolean or Integer). */
    static void set(Object... pairs) {
        // The same preferences file that pref and the full-screen checks read.
        SharedPreferences.Editor e = app().getSharedPreferences("SuperSmartScreen", 0).edit();
        // Arguments alternate key and value: set("a", true, "b", 2) stores boolean a and int b.
        // Any value that is not a Boolean is cast to Integer, and an odd count throws.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) e.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            else e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
        }
        // commit writes synchronously, so the values are in place before the next call.
        e.commit();
    }

    static Intent screen(boolean on) {
        return new Intent(app(), SuperService.class).putExtra("screenOn", on);
    }

    static SuperService start(boolean screenOn) {
        // One start command with start id 1 after create, so the service has the screen state from
        // its first command.
        return Robolectric.buildService(SuperService.class, screen(screenOn)).create().startCommand(0, 1).get();
    }

    /** The screen turned on or off since: SuperService takes the new state as a start command. */
    static void restart(SuperService service, boolean screenOn) {
        // Called directly with start id 2, without the service controller.
        service.onStartCommand(screen(screenOn), 0, 2);
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        // With a maximum range of 5, the tests send 5 as the uncovered reading and 0 as the
        // covered one.
        shadowOf(s).setMaximumRange(5f);
        // Must come before the service starts, so that the sensor is there when the service looks
        // for it.
        shadowOf(sensors()).addSensor(s);
        return s;
    }

    static void send(Sensor s, float... values) {
        // The timestamp comes from elapsedRealtimeNanos, so each event follows the clock that idle
        // moves.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    static void idle(long ms) {
        // Runs the main looper tasks due within ms and moves the clock by ms; idle(0) runs only
        // the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static KeyguardManager keyguard() {
        return (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
    }

    static boolean locked() {
        return keyguard().isKeyguardLocked();
    }

    static void unlock() {
        shadowOf(keyguard()).setKeyguardLocked(false);
    }

    static boolean woke() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The tag check ignores wake locks taken for other reasons, such as the turbo lock in
        // ReceiversTest.
        return lock != null && lock.isHeld() && "turn screen on".equals(shadowOf(lock).getTag());
    }

    /** Installs a home app, as every phone has one. */
    static void registerLauncher() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Home";
        // The home intent resolves to LAUNCHER, so a home-screen check can find it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** n shakes of about 3 g, 200 ms apart. */
    static void shake(Sensor acc, int n) {
        for (int i = 0; i < n; i++) {
            // Waiting before each reading keeps every shake 200 ms after the one before it.
            idle(200);
            // 30 m/s² on x is about three times gravity.
            send(acc, 30f, 0f, 0f);
        }
    }

    /** The phone held still in one position long enough for the low-pass filter to settle. */
    static void hold(Sensor acc, float x, float y, float z) {
        // The same reading sent 30 times in a row, with no time passing.
        for (int i = 0; i < 30; i++) send(acc, x, y, z);
    }

    @Test
    public void shakeCountsTurnTheScreenOffAndOnAndACoveredSensorBlocksTheWake() {
        set("toggle_shake", true, "chk_shakeOn", true, "chk_shakeOff", true, "chk_shakeRecognize", true,
                "seekBar_shakeCountOff", 2, "seekBar_shakeCountOn", 3);
        // Both sensors exist, so a covered proximity sensor can block a shake from waking.
        Sensor acc = sensor(TYPE_ACCELEROMETER), prox = sensor(TYPE_PROXIMITY);
        SuperService service = start(true);
        // With an off count of 2, one shake leaves the screen unlocked and the second, 200 ms
        // later, locks it.
        shake(acc, 1);
        assertFalse(locked());
        shake(acc, 1);
        assertTrue(locked());

        restart(service, false);
        // 0 reads as covered, so three shakes, enough for an on count of 3, must not wake.
        send(prox, 0f);
        idle(1000);
        shake(acc, 3);
        assertFalse(woke());
        // Uncovered, the shakes made while covered do not count: two shakes are not enough, and
        // the third wakes.
        send(prox, 5f);
        idle(1000);
        shake(acc, 2);
        assertFalse(woke());
        shake(acc, 1);
        assertTrue(woke());
    }

    @Test
    public void proximitySwipesWakeAndLockAndAHeldCoverLocksAfterTheDelay() {
        set("toggle_proximity", true, "chk_swipeOn", true, "chk_swipeOff", true,
                "seekBar_swipeCountOn", 2, "seekBar_swipeCountOff", 2);
        Sensor prox = sensor(TYPE_PROXIMITY);
        SuperService service = start(true);
        // A java.util.Timer clears the count after swipeCount seconds; these swipes come at once.
        send(prox, 0f);
        // Covered, uncovered, covered: with an off count of 2, the lock comes on the second cover.
        send(prox, 5f);
        assertFalse(locked());
        send(prox, 0f);
        assertTrue(locked());

        restart(service, false);
        // With the screen off, the same pattern wakes on the second cover.
        send(prox, 0f);
        send(prox, 5f);
        assertFalse(woke());
        send(prox, 0f);
        assertTrue(woke());

        unlock();
        set("seekBar_proximityTimeOffDelay", 2);
        restart(service, true);
        send(prox, 0f);
        send(prox, 5f);
        // Two seconds after a cover and uncover, there is still no lock.
        idle(2000);
        assertFalse(locked());
        send(prox, 0f);
        // The test expects no lock 999 ms after the final cover and a lock at 1000 ms.
        idle(999);
        assertFalse(locked());
        idle(1);
        assertTrue(locked());
    }

    @Test
    public void smartCoverLocksAfterItsDelayAndUncoveringWakes() {
        set("toggle_smartCover", true, "seekBar_smartCoverDelay", 1);
        Sensor prox = sensor(TYPE_PROXIMITY);
        SuperService service = start(true);
        send(prox, 0f);
        // A delay setting of 1 gives one second of cover: no lock at 999 ms, a lock at 1000 ms.
        idle(999);
        assertFalse(locked());
        idle(1);
        assertTrue(locked());

        restart(service, false);
        // With the screen off, nothing wakes while the sensor stays covered; the reading of 5
        // wakes the screen right away.
        assertFalse(woke());
        send(prox, 5f);
        assertTrue(woke());
    }

    @Test
    public void pocketOutWakesInLocksAndTableModeLocksOnlyFaceDown() {
        set("toggle_pocket", true, "chk_pocketOn", true, "chk_pocketOff", true);
        Sensor acc = sensor(TYPE_ACCELEROMETER);
        SuperService service = start(false);
        // Held upright, with gravity on y, while the screen is off wakes it.
        hold(acc, 0f, 9.8f, 0f);
        assertTrue(woke());

        restart(service, true);
        hold(acc, 0f, 9.8f, 0f);
        assertFalse(locked());
        // Lying flat with gravity on +z locks, while upright does not.
        hold(acc, 0f, 0f, 9.8f);
        assertTrue(locked());

        unlock();
        set("chk_pocketTable", true);
        restart(service, true);
        hold(acc, 0f, 9.8f, 0f);
        hold(acc, 0f, 0f, 9.8f);
        // With table mode on, lying face up on +z no longer locks.
        assertFalse(locked());
        hold(acc, 0f, 9.8f, 0f);
        hold(acc, 0f, 0f, -9.8f);
        // Face down, with gravity on -z, locks.
        assertTrue(locked());
    }

    @Test
    public void screenOffHonoursItsScopeAndVibrates() {
        set("toggle_smartCover", true, "chk_settingVibrate", true);
        registerLauncher();
        Sensor prox = sensor(TYPE_PROXIMITY);
        SuperService service = start(true);
        send(prox, 0f);
        assertTrue(locked());
        // With the vibrate setting on, the lock comes with a 30 ms vibration.
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        unlock();
        set("rad_settingEnableHomeScreen", true);
        restart(service, true);
        // Usage stats show another app as the last one used, so the home-screen scope blocks the
        // lock.
        inFront("com.example.game", 1000);
        send(prox, 0f);
        assertFalse(locked());
        // The launcher, last used at 2000 and so more recently than the game at 1000, is in front,
        // so the lock goes ahead.
        inFront(LAUNCHER, 2000);
        send(prox, 0f);
        assertTrue(locked());

        unlock();
        set("rad_settingEnableHomeScreen", false, "rad_settingEnableNon_fullScreen", true, "isFullScreen", true);
        // Full screen blocks the lock under this scope.
        restart(service, true);
        send(prox, 0f);
        assertFalse(locked());
        set("isFullScreen", false);
        // isFullScreen is read at lock time, so changing it to false allows the lock without a
        // restart.
        send(prox, 0f);
        assertTrue(locked());
    }

    /** The phone's usage stats show this package as the last one used. */
    static void inFront(String pkg, long lastUsed) {
        // Daily stats that span all time, so any query range includes them.
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
    }

    @Test
    public void screenOffWithAnAnimationPlaysItThenLocks() {
        set("toggle_smartCover", true, "animPosition", 3, "seekBar_animOffSpeed", 100);
        Sensor prox = sensor(TYPE_PROXIMITY);
        start(true);
        send(prox, 0f);
        // With an animation set, a cover first starts AnimActivity instead of locking at once.
        Intent anim = shadowOf(app()).getNextStartedActivity();
        assertEquals(AnimActivity.class.getName(), anim.getComponent().getClassName());
        assertFalse(locked());
        // Building the activity starts the animation; the lock is expected only after idle runs
        // the delayed work that follows it.
        Robolectric.buildActivity(AnimActivity.class, anim).setup();
        assertFalse(locked());
        idle(1000);
        assertTrue(locked());
    }
}
