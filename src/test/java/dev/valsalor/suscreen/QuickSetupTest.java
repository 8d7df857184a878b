/*
 * Robolectric tests for the quick setup screen. Each test builds ActivityQuickSetup, clicks its
 * buttons and reads the intents it started from the activity's shadow. It then changes the
 * shadowed permission states and pauses and resumes the activity so the screen checks them again.
 * The admin receiver is called directly with enabled and disabled intents, and the saved
 * "DeviceAdmin" flag is read back through PreferenceHelper. The accessibility test takes the
 * detail intent it recorded, builds that screen from it and closes it with one synthetic touch.
 */
package dev.valsalor.suscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import dev.valsalor.suscreen.Dialog.DialogDetailSetup;
import dev.valsalor.suscreen.Receiver.Device_Admin;
import dev.valsalor.suscreen.Services.SuperAccessibilityService;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/** Quick setup, its admin receiver and the accessibility detail screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupTest {
    /**
     * The Robolectric application, shared with PreferenceHelper so the tests read the same
     * preferences the activity and receiver write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);

    /**
     * The status line; the tests compare it with the tv_quickSetup string (setup still pending)
     * and the tv_done string (all steps met).
     */
    private String status(ActivityQuickSetup a) {
        return ((TextView) a.findViewById(R.id.tv_quickSetup)).getText().toString();
    }

    @Test
    public void adminButtonAsksForDeviceAdminWhoseCallbacksSaveIt() {
        ActivityQuickSetup a = Robolectric.buildActivity(ActivityQuickSetup.class).setup().get();
        a.findViewById(R.id.bt_activateAdmin).performClick();
        // getNextStartedActivityForResult only returns starts made for a result, so the admin
        // button must request a result for this call to find the intent.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(app, Device_Admin.class),
                ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // onReceive is called directly, with no real broadcast, so the action on the intent alone
        // decides whether the flag is set or cleared.
        new Device_Admin().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(prefs.getBoolean2("DeviceAdmin"));
        new Device_Admin().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(prefs.getBoolean2("DeviceAdmin"));
    }

    @Test
    public void usageButtonOpensItsSettingsAndStatusReadsDoneOnceStepsAreMet() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int uid = app.getApplicationInfo().uid;
        // Usage access starts out not granted (MODE_IGNORED) so that the usage button shows.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Admin is set beforehand so that only the usage and overlay steps are pending.
        prefs.setBoolean("DeviceAdmin", true);
        ActivityController<ActivityQuickSetup> c = Robolectric.buildActivity(ActivityQuickSetup.class).setup();
        ActivityQuickSetup a = c.get();
        assertEquals(app.getString(R.string.tv_quickSetup), status(a));
        View usage = a.findViewById(R.id.bt_appUsageAccess);
        assertEquals(View.VISIBLE, usage.getVisibility());
        usage.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // While any step is pending, tapping the status must leave the screen open.
        a.findViewById(R.id.tv_quickSetup).performClick();
        assertFalse(a.isFinishing());
        View overlay = a.findViewById(R.id.bt_drawOtherApp);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        // Unlike the usage settings, which are started plainly, the overlay settings are started
        // for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // The pause and resume run onResume, where the test expects the step buttons and the
        // status to be worked out again from the new grants.
        c.pause().resume();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, usage.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bt_activateAdmin).getVisibility());
        assertEquals(app.getString(R.string.tv_done), status(a));

        // With double tap off on, the accessibility service decides.
        prefs.setBoolean("toggle_doubleTapScreenOff", true);
        // connected is a static flag that the activity reads on resume; false keeps the status
        // pending even though every other step is met.
        SuperAccessibilityService.connected = false;
        c.pause().resume();
        assertEquals(app.getString(R.string.tv_quickSetup), status(a));
        SuperAccessibilityService.connected = true;
        c.pause().resume();
        // Cleared again only after the resume, so the status stays done and the static flag does
        // not carry into later tests.
        SuperAccessibilityService.connected = false;
        assertEquals(app.getString(R.string.tv_done), status(a));
        // Once the status reads done, tapping it finishes the activity.
        a.findViewById(R.id.tv_quickSetup).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void accessibilityButtonOpensSettingsAndDetailThatClosesOnTouch() {
        // With the "Access" extra set to true, the test expects the accessibility button to be
        // visible.
        Intent start = new Intent(app, ActivityQuickSetup.class).putExtra("Access", true);
        ActivityQuickSetup a = Robolectric.buildActivity(ActivityQuickSetup.class, start).setup().get();
        View button = a.findViewById(R.id.bt_accessibilityService);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity(); // the latest first
        assertEquals(DialogDetailSetup.class.getName(), detail.getComponent().getClassName());
        // Because the most recent start is returned first, this second pop returns the
        // accessibility settings, which the button started before the detail screen.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The recorded intent is reused, so the detail screen is built just as the button launched
        // it.
        DialogDetailSetup d = Robolectric.buildActivity(DialogDetailSetup.class, detail).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), with no UP after it, is enough to finish the detail
        // screen.
        d.findViewById(R.id.tv_setupDetailAccessibility)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(d.isFinishing());
    }
}
