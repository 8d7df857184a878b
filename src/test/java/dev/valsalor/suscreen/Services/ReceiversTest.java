/*
 * Tests of what SuperService does beyond the sensors: its ongoing notice, the screen and boot
 * broadcasts, and the static state of SuperAccessibilityService. Settings go into the
 * "SuperSmartScreen" preferences and are read back with pref. The notice is fetched from the
 * shadow NotificationManager, and its RemoteViews are inflated so its views can be clicked as in
 * the shade. running sets what ActivityManager reports, which decides whether the notice switch
 * stops or starts the service. Broadcasts and clicks are handled on the main looper, so each is
 * followed by idle.
 */
package dev.valsalor.suscreen.Services;

import static dev.valsalor.suscreen.Services.SuperServiceTest.app;
import static dev.valsalor.suscreen.Services.SuperServiceTest.idle;
import static dev.valsalor.suscreen.Services.SuperServiceTest.restart;
import static dev.valsalor.suscreen.Services.SuperServiceTest.screen;
import static dev.valsalor.suscreen.Services.SuperServiceTest.set;
import static dev.valsalor.suscreen.Services.SuperServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.View;
import android.widget.TextView;

import dev.valsalor.suscreen.MainActivity;
import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.notification.NoticeNotifier;
import dev.valsalor.suscreen.settings.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** The notice, the broadcasts SuperService answers, and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"dev.valsalor.suscreen.sensor2", "dev.valsalor.suscreen.overlay"})
public class ReceiversTest {

    static boolean pref(String key) {
        // A missing key reads as false.
        return app().getSharedPreferences("SuperSmartScreen", 0).getBoolean(key, false);
    }

    static Notification notice() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notice with this id is posted; click and label then throw.
        return shadowOf(nm).getNotification(NoticeNotifier.NOTIFICATION_ID);
    }

    /** Taps a view of the notice as shown in the notification shade. */
    static void click(int id) {
        // Each call inflates a fresh copy of the posted notice, and performClick runs the action
        // set on that view; idle(0) lets whatever it posted run.
        notice().contentView.apply(app(), null).findViewById(id).performClick();
        idle(0);
    }

    static String label() {
        // Inflated again on each call, so the text comes from the latest notice posted.
        View shown = notice().contentView.apply(app(), null);
        return ((TextView) shown.findViewById(R.id.switch_notice)).getText().toString();
    }

    /** What ActivityManager reports about SuperService. */
    static void running(boolean yes) {
        // Only the component is filled in, since the service is told apart by its ComponentName.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), SuperService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(yes ? List.of(info) : Collections.emptyList());
    }

    @Test
    public void noticeShowsOnOffItsSwitchStartsAndStopsTheServiceAndItsBodyOpensTheApp() {
        // A static flag, reset here so an earlier test cannot affect whether the notice is shown.
        AppConstants.noticeShown = false;
        set("chk_settingShowNotice", true, "toggle_start", true);
        running(true);
        SuperService service = start(true);
        // The service goes to the foreground with the notice id when first started, and again when
        // it is destroyed and started anew.
        assertEquals(NoticeNotifier.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        service.onDestroy();
        service = start(true);
        assertEquals(NoticeNotifier.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("ON", label());
        // With the service reported running, the switch clears toggle_start and stops the service.
        click(R.id.switch_notice);
        assertFalse(pref("toggle_start"));
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        running(false);
        // With it reported stopped, the same switch sets toggle_start and starts it.
        click(R.id.switch_notice);
        assertTrue(pref("toggle_start"));
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("OFF", label());
        click(R.id.layout_Notice);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        set("chk_settingShowNotice", false);
        // A new start command with the notice turned off removes the notice and leaves the
        // foreground.
        restart(service, true);
        assertNull(notice());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void screenOffAndOnPlayTheirSoundsTakeTheTurboWakeLockAndRestartTheService() {
        set("soundOffPosition", 3, "soundOnPosition", 5, "chk_settingTurboWakelock", true);
        // ShadowMediaPlayer needs media info for a source before playing it; the provider gives
        // empty info for any source, and the listener keeps each player in creation order, so
        // index 0 is the off sound and index 1 the on sound.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // No wake lock is expected 499 ms after screen off, and the held turbo lock is expected at
        // 500 ms; position 3 plays s3.
        idle(499);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        idle(1);
        PowerManager.WakeLock turbo = ShadowPowerManager.getLatestWakeLock();
        assertTrue(turbo.isHeld());
        assertEquals(R.raw.s3, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Screen off also restarts the service with screenOn false.
        assertFalse(shadowOf(app()).getNextStartedService().getBooleanExtra("screenOn", true));

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        // Screen on releases the turbo lock, plays s5 for position 5 and restarts the service with
        // screenOn true.
        assertFalse(turbo.isHeld());
        assertEquals(R.raw.s5, players.get(1).getSourceResId());
        assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("screenOn", false));

        // Back on within the half second: no lock is left held.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(200);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The off broadcast came 700 ms before this check (200 + 500), past the 500 ms mark, so
        // any lock taken then has had its chance to be held.
        idle(500);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStartAndTheToggleOn() {
        set("toggle_start", true);
        // With auto start off, boot starts nothing even though the toggle is on.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertNull(shadowOf(app()).getNextStartedService());
        set("chk_settingAutoStart", true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // With both settings on, boot starts SuperService once.
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        set("toggle_start", false);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // Turning the toggle off again stops boot from starting it, even with auto start on.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void accessibilityServiceIsConnectedWhileBoundAndKeepsThePackageInFront() {
        ServiceController<SuperAccessibilityService> controller =
                Robolectric.buildService(SuperAccessibilityService.class).create();
        // Called by hand to mark the service as connected.
        controller.get().onServiceConnected();
        assertTrue(SuperAccessibilityService.connected);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.game");
        controller.get().onAccessibilityEvent(event);
        assertEquals("com.example.game", SuperAccessibilityService.currentPackage);
        event.setPackageName("com.android.systemui");
        controller.get().onAccessibilityEvent(event);
        // A window change from system UI must not replace the package in front.
        assertFalse(SuperAccessibilityService.currentPackage.equals("com.android.systemui"));
        // Destroying the service clears both statics: connected becomes false and currentPackage
        // becomes empty.
        controller.destroy();
        assertFalse(SuperAccessibilityService.connected);
        assertEquals("", SuperAccessibilityService.currentPackage);
    }
}
