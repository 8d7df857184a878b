/*
 * Robolectric tests that drive each feature settings screen by clicking its views and dragging its
 * seek bars, then read the "SuperSmartScreen" preferences file to check what was saved and count
 * SuperService restarts through the shadow application. Before each test "toggle_start" is set,
 * and open drains the restarts made during setup, so each later count covers only the test's own
 * actions. Pro-only controls are tried twice: first without AppConstants.PRO_KEY, expecting
 * IAPActivity to open and nothing to be saved, then with the key set, expecting the value to be
 * saved.
 */
package dev.valsalor.suscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.notification.NoticeNotifier;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/** The feature settings screens, each with the service running ("toggle_start"). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);
    /**
     * The checks read this file directly, so they rely on PreferenceHelper writing to it; values
     * set through prefs in a test are read back here.
     */
    private final SharedPreferences saved = app.getSharedPreferences("SuperSmartScreen", Context.MODE_PRIVATE);

    @Before
    public void serviceRuns() {
        // The double-tap test calls this again after building MainActivity, so the flag is set
        // when its screen opens.
        prefs.setBoolean("toggle_start", true);
    }

    private <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        // Discards the restarts made while the screen was created, and also checks that setup
        // stopped as many services as it started.
        restarts();
        return a;
    }

    private static void click(Activity a, int... ids) {
        // Clicks run in the given order, and each one sees the state the earlier ones left, so a
        // toggle flips from whatever state the screen opened with.
        for (int id : ids) a.findViewById(id).performClick();
    }

    /** Drags the bar as a person would: progress moves, then the finger lifts. */
    private static void drag(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the bar's listener, read through its
        // shadow, is called by hand; a bar with no listener would throw NullPointerException here.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** SuperService restarts (a stop, then a start) since the last call. */
    private int restarts() {
        ShadowApplication s = shadowOf(app);
        int stops = 0;
        while (s.getNextStoppedService() != null) stops++;
        int starts = s.getAllStartedServices().size();
        // Clearing the started list makes the next call count only new starts.
        s.clearStartedServices();
        // A restart is a stop plus a start, so a bare start with no stop, or a bare stop, fails
        // here. For example, seven changes give seven stops and seven starts, and the call returns
        // 7.
        assertEquals(stops, starts);
        return starts;
    }

    private String lastStarted(Activity a) {
        // Takes the next started activity off the queue; with none queued the result is null and
        // getComponent throws NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shakeSavesToggleBoxesAndCountsAndRestartsTheService() {
        ShakeSensorActivity a = open(ShakeSensorActivity.class);
        click(a, R.id.toggle_shake, R.id.chk_shakeOn, R.id.chk_shakeOff, R.id.chk_shakeRecognize);
        drag(a, R.id.seekBar_shakeCountOn, 2);
        drag(a, R.id.seekBar_shakeCountOff, 5);
        drag(a, R.id.seekBar_shakeSensitivity, 49);
        for (String key : new String[] {"toggle_shake", "chk_shakeOn", "chk_shakeOff", "chk_shakeRecognize"})
            assertTrue(key, saved.getBoolean(key, false));
        // Counts are saved as progress plus one: 2 → 3 and 5 → 6. Sensitivity is saved the same
        // way, 49 → 50, which is also what tv_shakeSensitivity shows.
        assertEquals(3, saved.getInt("seekBar_shakeCountOn", 0));
        assertEquals(6, saved.getInt("seekBar_shakeCountOff", 0));
        assertEquals(50, saved.getInt("seekBar_shakeSensitivity", 0));
        assertEquals("50", text(a, R.id.tv_shakeSensitivity));
        // One restart per change: four clicks plus three drags gives 7.
        assertEquals(7, restarts());
    }

    @Test
    public void proximityTurnsSmartCoverOffAndItsSwipeCountsAreForPro() {
        // Turned on first, so the test can see the proximity toggle turn it off.
        prefs.setBoolean("toggle_smartCover", true);
        ProximitySensorActivity a = open(ProximitySensorActivity.class);
        click(a, R.id.toggle_proximity, R.id.chk_swipeOn, R.id.chk_swipeOff);
        drag(a, R.id.seekBar_proximityTimeOffDelay, 3);
        assertTrue(saved.getBoolean("toggle_proximity", false));
        assertFalse(saved.getBoolean("toggle_smartCover", true));
        assertTrue(saved.getBoolean("chk_swipeOn", false) && saved.getBoolean("chk_swipeOff", false));
        // The delay is saved as the raw progress (3), with no plus-one as the counts have.
        assertEquals(3, saved.getInt("seekBar_proximityTimeOffDelay", -1));
        // Three clicks plus one drag gives 4 restarts.
        assertEquals(4, restarts());

        // Without PRO_KEY, the swipe count drag opens IAPActivity and resets the bar to 0. The
        // saved value stays 1, which is progress 0 plus one, and the service does not restart.
        drag(a, R.id.seekBar_swipeCountOn, 2);
        assertEquals(IAPActivity.class.getName(), lastStarted(a));
        assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBar_swipeCountOn)).getProgress());
        assertEquals(1, saved.getInt("seekBar_swipeCountOn", 0));
        assertEquals(0, restarts());

        prefs.setBoolean(AppConstants.PRO_KEY, true);
        // With PRO_KEY set, the same plus-one rule applies (2 → 3, 5 → 6), and each drag restarts
        // the service once.
        drag(a, R.id.seekBar_swipeCountOn, 2);
        drag(a, R.id.seekBar_swipeCountOff, 5);
        assertEquals(3, saved.getInt("seekBar_swipeCountOn", 0));
        assertEquals(6, saved.getInt("seekBar_swipeCountOff", 0));
        assertEquals(2, restarts());
    }

    @Test
    public void pocketSavesToggleAndBoxesAndItsTableIsForPro() {
        PocketSensorActivity a = open(PocketSensorActivity.class);
        click(a, R.id.toggle_pocket, R.id.chk_pocketOn, R.id.chk_pocketOff, R.id.chk_pocketTable);
        assertTrue(saved.getBoolean("toggle_pocket", false));
        assertTrue(saved.getBoolean("chk_pocketOn", false) && saved.getBoolean("chk_pocketOff", false));
        // The table box is pro-only, so clicking it without PRO_KEY opens IAPActivity and leaves
        // the box unchecked and unsaved.
        assertEquals(IAPActivity.class.getName(), lastStarted(a));
        assertFalse(((CompoundButton) a.findViewById(R.id.chk_pocketTable)).isChecked());
        assertFalse(saved.getBoolean("chk_pocketTable", false));
        // Only toggle_pocket, chk_pocketOn and chk_pocketOff restart the service, giving 3.
        assertEquals(3, restarts());

        prefs.setBoolean(AppConstants.PRO_KEY, true);
        click(a, R.id.chk_pocketTable);
        assertTrue(saved.getBoolean("chk_pocketTable", false));
        assertEquals(1, restarts());
    }

    @Test
    public void smartCoverTurnsProximityOffAndSavesItsDelay() {
        // Turned on first, so the test can see the smart cover toggle turn it off.
        prefs.setBoolean("toggle_proximity", true);
        SmartCoverActivity a = open(SmartCoverActivity.class);
        click(a, R.id.toggle_smartCover);
        drag(a, R.id.seekBar_smartCoverDelay, 4);
        assertTrue(saved.getBoolean("toggle_smartCover", false));
        assertFalse(saved.getBoolean("toggle_proximity", true));
        assertEquals(4, saved.getInt("seekBar_smartCoverDelay", -1));
        assertEquals("4", text(a, R.id.tv_smartCoverDelay));
        // One click plus one drag gives 2 restarts.
        assertEquals(2, restarts());
    }

    @Test
    public void doubleTapOffShowsDefaultSpeedSavesSpeedAndItsToggleAndBoxAreForPro() {
        Robolectric.buildActivity(MainActivity.class).setup(); // whose label this screen sets
        // Sets the flag again after MainActivity's setup, so it holds when this screen opens.
        serviceRuns();
        DoubleTapScreenOffActivity a = open(DoubleTapScreenOffActivity.class);
        // Speed is progress plus 100: the opening progress of 100 shows 200 and saves 200, and
        // dragging to 150 saves and shows 250.
        assertEquals(100, ((SeekBar) a.findViewById(R.id.seekBar_doubleTapOffSpeed)).getProgress());
        assertEquals("200", text(a, R.id.tv_doubleTapOffSpeed));
        assertEquals(200, saved.getInt("seekBar_doubleTapOffSpeed", 0));
        drag(a, R.id.seekBar_doubleTapOffSpeed, 150);
        assertEquals(250, saved.getInt("seekBar_doubleTapOffSpeed", 0));
        assertEquals("250", text(a, R.id.tv_doubleTapOffSpeed));
        assertEquals(1, restarts());

        click(a, R.id.chk_enableDoubleTapLockScreen);
        // Each pro-only control opens IAPActivity while PRO_KEY is unset; lastStarted takes these
        // intents off the queue one by one.
        assertEquals(IAPActivity.class.getName(), lastStarted(a));
        click(a, R.id.toggle_doubleTapScreenOff);
        assertEquals(IAPActivity.class.getName(), lastStarted(a));
        assertFalse(((CompoundButton) a.findViewById(R.id.toggle_doubleTapScreenOff)).isChecked());
        assertFalse(saved.getBoolean("toggle_doubleTapScreenOff", false));
        // Drains whatever restarts those clicks made, without checking the count.
        restarts();

        prefs.setBoolean(AppConstants.PRO_KEY, true);
        // With overlay permission granted, the toggle saves true and MainActivity's static label
        // reads "On". The next started activity is then ActivityQuickSetup, with "Access" true.
        ShadowSettings.setCanDrawOverlays(true);
        click(a, R.id.toggle_doubleTapScreenOff, R.id.chk_enableDoubleTapLockScreen);
        assertTrue(saved.getBoolean("toggle_doubleTapScreenOff", false));
        assertTrue(saved.getBoolean("chk_enableDoubleTapLockScreen", false));
        assertEquals("On", MainActivity.tvDoubleTapOffDetail.getText().toString());
        Intent setup = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityQuickSetup.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("Access", false));
        // Two clicks gave two restarts.
        assertEquals(2, restarts());
    }

    @Test
    public void doubleTapStatusBarSavesToggleWidthAndPositionCodes() {
        DoubleTapStatusBarActivity a = open(DoubleTapStatusBarActivity.class);
        SeekBar width = a.findViewById(R.id.seekBar_widthCustom);
        // The width bar opens at its maximum, and the position opens saved as rad_overStatusBar.
        assertEquals(width.getMax(), width.getProgress());
        assertTrue(saved.getBoolean("rad_overStatusBar", false));
        // Without the overlay permission it is turned back off and quick setup opens.
        click(a, R.id.toggle_doubleTapStatusBar);
        assertFalse(((CompoundButton) a.findViewById(R.id.toggle_doubleTapStatusBar)).isChecked());
        assertFalse(saved.getBoolean("toggle_doubleTapStatusBar", false));
        assertEquals(ActivityQuickSetup.class.getName(), lastStarted(a));
        ShadowSettings.setCanDrawOverlays(true);
        click(a, R.id.toggle_doubleTapStatusBar);
        assertTrue(saved.getBoolean("toggle_doubleTapStatusBar", false));
        // After both clicks the count is 1, the first click having been turned back off.
        assertEquals(1, restarts());

        int[] radios = {R.id.rad_centerCustom, R.id.rad_leftCustom, R.id.rad_rightCustom, R.id.rad_overStatusBar};
        for (int code = 1; code <= 4; code++) {
            click(a, radios[code - 1]);
            // The radio order gives codes 1, 2 and 3, and rad_overStatusBar gives 4 % 4 = 0.
            assertEquals(code % 4, saved.getInt("radGroup_positionCustom", -1));
        }
        assertFalse(saved.getBoolean("rad_rightCustom", true));
        // Changing the position leaves the width bar's progress as it was.
        assertEquals(width.getMax(), width.getProgress());
        drag(a, R.id.seekBar_widthCustom, 120);
        assertEquals(120, saved.getInt("seekBar_widthCustom", 0));
        drag(a, R.id.seekBar_widthCustom, 0);
        // A progress of 120 is saved unchanged, but a progress of 0 is saved as 150.
        assertEquals(150, saved.getInt("seekBar_widthCustom", 0));
    }

    @Test
    public void moreSettingsSavesScopeAndExtrasShowsNoticeAndVibrates() {
        MoreSettingActivity a = open(MoreSettingActivity.class);
        // The scope opens as "All". Each scope radio saves its own key true and clears the one
        // selected before it.
        assertTrue(saved.getBoolean("rad_settingEnableAll", false));
        click(a, R.id.rad_settingEnableHomeScreen);
        assertTrue(saved.getBoolean("rad_settingEnableHomeScreen", false));
        assertFalse(saved.getBoolean("rad_settingEnableAll", true));
        click(a, R.id.rad_settingEnableNon_fullScreen);
        assertTrue(saved.getBoolean("rad_settingEnableNon_fullScreen", false));
        assertFalse(saved.getBoolean("rad_settingEnableHomeScreen", true));
        click(a, R.id.rad_settingEnableAll);
        assertTrue(saved.getBoolean("rad_settingEnableAll", false));
        // Three scope clicks gave three restarts.
        assertEquals(3, restarts());

        click(a, R.id.chk_settingTurboWakelock, R.id.chk_settingVibrate, R.id.chk_settingAutoStart);
        for (String key : new String[] {"chk_settingTurboWakelock", "chk_settingVibrate", "chk_settingAutoStart"})
            assertTrue(key, saved.getBoolean(key, false));
        // With chk_settingVibrate checked, the test expects a 30 ms vibration.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The three extra boxes together gave one restart.
        assertEquals(1, restarts());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(a, R.id.chk_settingShowNotice);
        assertTrue(saved.getBoolean("chk_settingShowNotice", false));
        assertNotNull(shadowOf(nm).getNotification(NoticeNotifier.NOTIFICATION_ID));
        click(a, R.id.chk_settingShowNotice);
        assertFalse(saved.getBoolean("chk_settingShowNotice", true));
        assertEquals(0, shadowOf(nm).size());
        // The list was cleared at the last restarts() call, so these 2 are the starts made by the
        // two notice clicks; their stops are not checked.
        assertEquals(2, shadowOf(app).getAllStartedServices().size());
    }
}
