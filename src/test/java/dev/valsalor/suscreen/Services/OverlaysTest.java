/*
 * Tests of the overlay windows that SuperService adds, using the helpers from SuperServiceTest for
 * settings, the main looper clock and the keyguard. Each test starts the service, finds its one
 * window through the shadowed WindowManager and sends it MotionEvents directly. Outside taps drive
 * the screen-wide double tap, and downs and ups on the top strip drive the swipe and the double
 * tap. A relayout followed by a hand-dispatched layout callback drives the full-screen detector.
 * The instrumented packages let overlay code read Robolectric's clock, so idle moves the times it
 * compares.
 */
package dev.valsalor.suscreen.Services;

import static dev.valsalor.suscreen.Services.SuperServiceTest.LAUNCHER;
import static dev.valsalor.suscreen.Services.SuperServiceTest.app;
import static dev.valsalor.suscreen.Services.SuperServiceTest.idle;
import static dev.valsalor.suscreen.Services.SuperServiceTest.locked;
import static dev.valsalor.suscreen.Services.SuperServiceTest.registerLauncher;
import static dev.valsalor.suscreen.Services.SuperServiceTest.set;
import static dev.valsalor.suscreen.Services.SuperServiceTest.start;
import static dev.valsalor.suscreen.Services.SuperServiceTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import dev.valsalor.suscreen.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The overlays SuperService puts on the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"dev.valsalor.suscreen.sensor2", "dev.valsalor.suscreen.overlay"})
public class OverlaysTest {

    /** The one overlay window SuperService added. */
    static View overlay() {
        // The shadow records each view added to the window manager.
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Fails unless exactly one window was added, so a test that turns on two overlays breaks
        // here.
        assertEquals(1, views.size());
        return views.get(0);
    }

    static void touch(View v, int action, float y, long time) {
        // The down time and x are left at 0; only the action, y and event time matter to the
        // gestures tested.
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 0f, y, 0));
    }

    /** A tap outside the 1x1 overlay, which the phone reports to it as ACTION_OUTSIDE. */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_OUTSIDE, 0f, SystemClock.uptimeMillis());
    }

    @Test
    public void doubleTapWithinTheSpeedLocksOnTheLauncherOrThisAppOnly() {
        set("toggle_doubleTapScreenOff", true, "seekBar_doubleTapOffSpeed", 300);
        // Home resolves to LAUNCHER, so a window change to that package can be recognised as the
        // home screen.
        registerLauncher();
        SuperAccessibilityService accessibility = Robolectric.buildService(SuperAccessibilityService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(LAUNCHER);
        // Reports a window change to the launcher, which puts it in front before the service
        // starts.
        accessibility.onAccessibilityEvent(event);
        start(true);
        View view = overlay();
        idle(1000);
        // Taps 400 ms apart are slower than the speed of 300, so the second tap does not lock; the
        // third comes 250 ms after the second and does.
        tap(view);
        idle(400);
        tap(view);
        assertFalse(locked());
        idle(250);
        tap(view);
        assertTrue(locked());

        // Clears the shadow keyguard so the next lock can be seen.
        unlock();
        event.setPackageName("com.example.game");
        accessibility.onAccessibilityEvent(event);
        idle(1000);
        // With another app in front, two taps 100 ms apart must not lock.
        tap(view);
        idle(100);
        tap(view);
        assertFalse(locked());
        event.setPackageName(app().getPackageName());
        accessibility.onAccessibilityEvent(event);
        idle(100);
        // This tap pairs with the one from the app in front 100 ms earlier, which was kept even
        // though it did not lock, and now that this app's own package is in front it locks.
        tap(view);
        assertTrue(locked());
    }

    @Test
    public void statusBarStripSwipedDownOpensTheNotificationsAndDoubleTappedLocks() throws Exception {
        set("toggle_doubleTapStatusBar", true, "radGroup_positionCustom", 2, "seekBar_widthCustom", 150);
        // The phone's status bar service, recording what it is asked to do.
        List<String> calls = new ArrayList<>();
        // IStatusBarService is a hidden interface, so it is loaded by name.
        Class<?> statusBar = Class.forName("com.android.internal.statusbar.IStatusBarService");
        // Replaces the status bar manager's mService with a proxy that records each method name
        // and returns null, so the panel calls can be counted without a system UI.
        ReflectionHelpers.setField(app().getSystemService("statusbar"), "mService", Proxy.newProxyInstance(
                statusBar.getClassLoader(), new Class<?>[] {statusBar}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        start(true);
        View view = overlay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // Position 2 with width 150 gives a 150-pixel strip at the top left.
        assertEquals(150, params.width);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);

        View strip = view.findViewById(R.id.img_helper);
        long t = SystemClock.uptimeMillis();
        // A drag from y 2 to y 30 within 100 ms is a swipe down: it opens the notifications once
        // and does not lock.
        touch(strip, MotionEvent.ACTION_DOWN, 2f, t);
        touch(strip, MotionEvent.ACTION_UP, 30f, t + 100);
        assertEquals(List.of("expandNotificationsPanel"), calls);
        assertFalse(locked());

        t += 1000;
        // Down, up and down at the same y within 150 ms make a double tap; the lock comes on the
        // second down, and no further status bar call is made.
        touch(strip, MotionEvent.ACTION_DOWN, 5f, t);
        touch(strip, MotionEvent.ACTION_UP, 5f, t + 50);
        touch(strip, MotionEvent.ACTION_DOWN, 5f, t + 150);
        assertTrue(locked());
        assertEquals(1, calls.size());
    }

    @Test
    public void fullScreenDetectorSavesWhetherTheOverlayFillsTheScreen() {
        set("rad_settingEnableNon_fullScreen", true);
        start(true);
        // Runs posted tasks, so the detector has handled its first layout before the preference is
        // read.
        idle(0);
        View view = overlay();
        // At its first layout the overlay reads as filling the screen, so true is saved.
        assertTrue(app().getSharedPreferences("SuperSmartScreen", 0).getBoolean("isFullScreen", false));

        // The status bar shows: the system lays the overlay out below it.
        view.layout(0, 24, view.getWidth(), view.getBottom());
        // Dispatched by hand, so the detector's listener sees the new top of 24 and saves false.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(app().getSharedPreferences("SuperSmartScreen", 0).getBoolean("isFullScreen", true));
    }
}
